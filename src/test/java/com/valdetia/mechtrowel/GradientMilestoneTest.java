/*
 * Places blocks with a two-section horizontal gradient and counts the section-boundary milestone
 * messages that reach the client's action bar. It also checks that a box is drawn around the block
 * placed across the boundary. The gradient runs 10 blocks along x from origin, bricks for the
 * first half and glass for the second. Each placement goes through placeOnFloorAt, which lays a
 * stone floor, moves the player and right-clicks the floor's top face. A second crossing within
 * the cooldown must not add another message.
 */
package com.valdetia.mechtrowel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.valdetia.mechtrowel.data.GradientData;
import com.valdetia.mechtrowel.data.TrowelData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** J09: a gradient placement that crosses a section boundary tells the client, once within the cooldown. */
class GradientMilestoneTest extends GameTestBase {

    /**
     * Counted on the client player, so a match means the server's message reached the client.
     */
    long milestonesShown(String text) {
        return host.player.getDisplayedMessages().stream()
                .filter(m -> m.actionBar() && m.message().getString().equals(text)).count();
    }

    void placeOnFloorAt(BlockPos floor) {
        host.serverLevel.setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        // Standing 2.5 blocks off on the negative-z side with a 30 degree downward pitch keeps the
        // floor block in reach for the click.
        placePlayer(floor.getX() + 0.5, floor.getY() + 1, floor.getZ() - 2.5, 0, 30);
        host.useItemOn(floor, Direction.UP);
    }

    @Test
    void crossingASectionBoundaryShowsTheMilestoneOnTheClientOncePerCooldown() {
        ItemStack trowel = giveTrowel();
        TrowelData data = TrowelData.getOrCreate(trowel);
        data.getPalettes().clear();
        data.getPalettes().addAll(List.of(PlacementTest.palette("Bottom", Blocks.BRICKS), PlacementTest.palette("Top", Blocks.GLASS)));
        data.setBuildingMode(TrowelData.BuildingMode.BUILDER);
        GradientData gradient = data.getGradientData();
        // Two sections of 0.5 each over a distance of 10 put the boundary 5 blocks from origin.
        gradient.setSections(new ArrayList<>(List.of(new GradientData.GradientSection(0, 0.5f, false), new GradientData.GradientSection(1, 0.5f, false))));
        gradient.setAxis(GradientData.GradientAxis.HORIZONTAL);
        gradient.setStartPos(origin);
        gradient.setRelativeDistance(10);
        data.setGradientEnabled(true);
        data.save(trowel);
        // Slots 1 and 2 supply the blocks each section places.
        host.serverPlayer.getInventory().setItem(1, new ItemStack(Blocks.BRICKS, 5));
        host.serverPlayer.getInventory().setItem(2, new ItemStack(Blocks.GLASS, 5));
        String boundary = PlacementTest.text("message.mechtrowel.gradient_milestone_section_boundary", "Top");

        // Offset 1 lies in the first half: bricks, and no boundary crossed, so no message.
        placeOnFloorAt(origin.offset(1, 0, 0));
        assertEquals(0, milestonesShown(boundary));

        BlockPos across = origin.offset(7, 0, 0);
        // Offset 7 is past the boundary at 5, so glass is placed and the first crossing is
        // reported.
        placeOnFloorAt(across);
        assertEquals(Blocks.GLASS, host.serverLevel.getBlockState(across.above()).getBlock());
        assertEquals(1, milestonesShown(boundary));
        // Cleared so only meshes from the next frame are searched.
        BufferUploader.DRAWN.clear();
        host.renderFrame(1.0f);
        // Rendered positions are camera-relative, so the block centre is shifted by the camera
        // position before comparing.
        Vec3 centre = Vec3.atCenterOf(across.above()).subtract(host.minecraft.gameRenderer.getMainCamera().getPosition());
        // the box's first and twelfth corners are opposite ones: their midpoint is the box's centre
        assertTrue(BufferUploader.DRAWN.stream().anyMatch(mesh -> mesh.positions().size() == 24
                && new Vector3f(mesh.positions().get(0)).add(mesh.positions().get(11)).mul(0.5f)
                        .distance(new Vector3f((float) centre.x, (float) centre.y, (float) centre.z)) < 0.01f));

        // Offsets 2 then 8 cross back and forth again, but within the cooldown, so the count stays
        // at 1.
        placeOnFloorAt(origin.offset(2, 0, 0));
        placeOnFloorAt(origin.offset(8, 0, 0));
        assertEquals(1, milestonesShown(boundary));
    }
}
