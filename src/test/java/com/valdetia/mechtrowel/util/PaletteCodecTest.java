/*
 * Checks PaletteCodec's text share codes. A palette with a name, an icon, two weighted blocks and
 * one lock is encoded to a string starting with "MT:", accepted by isValidCode and decoded back.
 * Malformed codes must decode to null and fail validation.
 */
package com.valdetia.mechtrowel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdetia.mechtrowel.data.PaletteData;

import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class PaletteCodecTest {

    @Test
    void shareCodeRoundTripsThePalette() {
        PaletteData palette = new PaletteData("Walls");
        palette.getBlocks().add(new PaletteData.WeightedBlock(Blocks.STONE.defaultBlockState(), 70, true));
        palette.getBlocks().add(new PaletteData.WeightedBlock(Blocks.COBBLESTONE.defaultBlockState(), 30, false));
        palette.setIconBlock(Blocks.STONE.defaultBlockState());

        // The asserts after decoding cover the name, icon, entry count, second block, first
        // percentage and first lock, not every field.
        String code = PaletteCodec.encode(palette);
        assertTrue(code.startsWith("MT:"));
        assertTrue(PaletteCodec.isValidCode(code));

        PaletteData decoded = PaletteCodec.decode(code);
        assertEquals("Walls", decoded.getName());
        assertEquals(Blocks.STONE.defaultBlockState(), decoded.getIconBlock());
        assertEquals(2, decoded.getBlocks().size());
        assertEquals(Blocks.COBBLESTONE, decoded.getBlocks().get(1).getState().getBlock());
        assertEquals(70, decoded.getPercentage(0));
        assertTrue(decoded.isLocked(0));
    }

    @Test
    void badCodesAreRejected() {
        // Each bad code fails at a different step: a wrong prefix, a body that is not base64, and
        // base64 of the wrong content. All must return null rather than throw.
        assertNull(PaletteCodec.decode("XX:abcd"));
        assertNull(PaletteCodec.decode("MT:not*base64"));
        assertNull(PaletteCodec.decode("MT:aGVsbG8="));  // base64, but not gzip'd NBT
        assertFalse(PaletteCodec.isValidCode("MT:not*base64"));
    }
}
