/*
 * Tests TrowelData and GradientData persistence and arithmetic without the game host: saving into
 * and reading back from an item stack, an NBT codec round trip of a gradient, the active palette
 * after deleting an earlier one, and normalisation of section sizes. A plain stick serves as the
 * stack that carries the data.
 */
package com.valdetia.mechtrowel.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class TrowelDataTest {

    @Test
    void trowelDataSurvivesTheItemsCustomData() {
        ItemStack stack = new ItemStack(Items.STICK);
        // A stack with no saved trowel data starts with one palette named "Default".
        TrowelData data = TrowelData.getOrCreate(stack);
        assertEquals("Default", data.getActivePalette().getName());

        PaletteData second = new PaletteData("Roof");
        // The last argument is the slot position, 3, checked after reloading.
        second.getBlocks().add(new PaletteData.WeightedBlock(Blocks.OAK_STAIRS.defaultBlockState(), 100, false, 3));
        data.addPalette(second);
        data.setActivePaletteIndex(1);
        data.setBuildingMode(TrowelData.BuildingMode.WAND);
        data.setReplaceMode(true);
        data.setDamage(7);
        data.getGradientData().setSections(List.of(new GradientData.GradientSection(0, 0.5f, true), new GradientData.GradientSection(1, 0.5f, false)));
        // Changes reach the stack only through save; everything below is read back through
        // getOrCreate on the same stack.
        data.save(stack);

        TrowelData loaded = TrowelData.getOrCreate(stack);
        assertEquals(2, loaded.getPalettes().size());
        assertEquals("Roof", loaded.getActivePalette().getName());
        assertEquals(Blocks.OAK_STAIRS, loaded.getActivePalette().getBlocks().get(0).getState().getBlock());
        assertEquals(3, loaded.getActivePalette().getBlocks().get(0).getSlotPosition());
        assertEquals(TrowelData.BuildingMode.WAND, loaded.getBuildingMode());
        assertTrue(loaded.isReplaceMode());
        assertEquals(7, loaded.getDamage());
        assertEquals(2, loaded.getGradientData().getSections().size());
        assertTrue(loaded.getGradientData().getSections().get(0).isSmoothTransition());
    }

    @Test
    void gradientCodecRoundTripsThroughNbt() {
        GradientData gradient = new GradientData();
        // The sizes 3 and 1 total 4, so the first section decodes as 3/4.
        gradient.setSections(List.of(new GradientData.GradientSection(0, 3f, false, 0.2f, 0.1f, 4),
                new GradientData.GradientSection(2, 1f, true)));
        gradient.setAxis(GradientData.GradientAxis.VERTICAL);
        gradient.setPositionMode(GradientData.GradientPositionMode.ABSOLUTE);
        gradient.setStartPos(new BlockPos(1, -2, 3));
        gradient.setRelativeDistance(12);

        // result() is empty when encoding or parsing fails, so orElseThrow turns either failure
        // into a test error.
        Tag tag = GradientData.CODEC.encodeStart(NbtOps.INSTANCE, gradient).result().orElseThrow();
        GradientData decoded = GradientData.CODEC.parse(NbtOps.INSTANCE, tag).result().orElseThrow();

        assertEquals(GradientData.GradientAxis.VERTICAL, decoded.getAxis());
        assertEquals(GradientData.GradientPositionMode.ABSOLUTE, decoded.getPositionMode());
        assertEquals(new BlockPos(1, -2, 3), decoded.getStartPos());
        // The end position was never set and must decode as null, not as some default position.
        assertNull(decoded.getEndPos());
        assertEquals(12, decoded.getRelativeDistance());
        // the codec normalises the sizes to a total of 1
        assertEquals(0.75f, decoded.getSections().get(0).getSize(), 1e-4);
        assertEquals(4, decoded.getSections().get(0).getColorIndex());
        assertEquals(2, decoded.getSections().get(1).getPaletteIndex());
        assertTrue(decoded.getSections().get(1).isSmoothTransition());
    }

    @Test
    void deletingAPaletteBeforeTheActiveOneKeepsItActive() {
        TrowelData data = TrowelData.getOrCreate(new ItemStack(Items.STICK));
        data.addPalette(new PaletteData("Roof"));
        data.addPalette(new PaletteData("Walls"));
        // Index 1 is "Roof", since "Default" stays at 0.
        data.setActivePaletteIndex(1);

        // Removing index 0 moves "Roof" to index 0; the active index must move with it, and
        // staying at 1 would select "Walls".
        data.removePalette(0);
        assertEquals("Roof", data.getActivePalette().getName());
    }

    @Test
    void normalisingRaisesATinySectionToTheMinimumAndScalesTheRestToATotalOfOne() {
        GradientData gradient = new GradientData();
        // The sizes total 0.4, so the first one is 0.02 / 0.4 = 5% of the total before
        // normalising.
        gradient.setSections(List.of(new GradientData.GradientSection(0, 0.02f, false),
                new GradientData.GradientSection(1, 0.08f, false), new GradientData.GradientSection(2, 0.3f, false)));

        gradient.normalizeSections();
        List<GradientData.GradientSection> sections = gradient.getSections();
        assertEquals(GradientData.MIN_SECTION_SIZE, sections.get(0).getSize(), 1e-4);
        // Scaling must keep the ratio between the sections that are not raised: 0.3 / 0.08 = 3.75.
        assertEquals(0.3f / 0.08f, sections.get(2).getSize() / sections.get(1).getSize(), 1e-3);
        assertEquals(1f, sections.stream().map(GradientData.GradientSection::getSize).reduce(0f, Float::sum), 1e-4);
    }
}
