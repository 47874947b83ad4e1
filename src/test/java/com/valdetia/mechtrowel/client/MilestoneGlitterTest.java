package com.valdetia.mechtrowel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdetia.mechtrowel.GameTestBase;
import com.valdetia.mechtrowel.network.GradientMilestonePacket;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** J09's drawing: the glitter box the client draws where a gradient milestone was reached. */
class MilestoneGlitterTest extends GameTestBase {

    /** Whether a mesh drawn this frame is a box around pos, centred on it (its vertices are camera-relative). */
    private static boolean boxAround(MeshData mesh, BlockPos pos) {
        Vec3 cam = host.minecraft.gameRenderer.getMainCamera().getPosition();
        // Starting min at the largest float and max at the smallest lets the first vertex set both
        // bounds.
        Vector3f min = new Vector3f(Float.MAX_VALUE);
        Vector3f max = new Vector3f(-Float.MAX_VALUE);
        mesh.positions().forEach(p -> {
            min.min(p);
            max.max(p);
        });
        // Vertices are camera-relative, so the camera position is added back before the centre is
        // compared with the block centre (pos + 0.5). Each side must span at least 1 so the box
        // encloses the block.
        return mesh.positions().size() == 24
                && Math.abs((min.x() + max.x()) / 2 + cam.x - pos.getX() - 0.5) < 0.01
                && Math.abs((min.y() + max.y()) / 2 + cam.y - pos.getY() - 0.5) < 0.01
                && Math.abs((min.z() + max.z()) / 2 + cam.z - pos.getZ() - 0.5) < 0.01
                && max.x() - min.x() >= 1 && max.y() - min.y() >= 1 && max.z() - min.z() >= 1;
    }

    @Test
    void milestoneGlitterIsDrawnAroundItsBlockForHalfASecond() {
        BlockPos pos = origin.above();
        PacketDistributor.sendToPlayer(host.serverPlayer, new GradientMilestonePacket(pos,
                "message.mechtrowel.gradient_milestone_section_change", List.of("2")));
        // One tick so the client handles the packet before the first frame.
        host.tick();

        // Frames of one tick each: the effect ages 1/20 s before each frame is drawn and is gone once its 0.5 s are up
        int framesDrawn = 0;
        for (int frame = 0; frame < 20; frame++) {
            BufferUploader.DRAWN.clear();
            host.renderFrame(1.0f);
            if (BufferUploader.DRAWN.stream().anyMatch(mesh -> boxAround(mesh, pos))) {
                // Drawn frames must run unbroken from frame 0: a frame drawn after a gap fails
                // here.
                assertEquals(frame, framesDrawn);
                framesDrawn++;
            }
        }
        // 0.5 s is 10 steps of 1/20 s. Ageing comes before drawing, so ages 0.05 to 0.45 are drawn
        // (9 frames), and at 0.5 the effect is gone.
        assertEquals(9, framesDrawn);
    }
}
