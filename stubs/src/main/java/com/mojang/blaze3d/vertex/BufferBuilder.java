// Stand-in for Mojang's BufferBuilder (com.mojang.blaze3d.vertex): collects vertex positions into MeshData.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<Vector3f> positions = new ArrayList<>();

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        positions.add(new Vector3f(x, y, z));
        return this;
    }

    @Override
    public VertexConsumer setColor(float red, float green, float blue, float alpha) {
        // The colour is dropped here, whereas Minecraft writes it into the current vertex.
        return this;
    }

    @Nullable
    public MeshData build() {
        return positions.isEmpty() ? null : new MeshData(mode, format, positions);
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return mesh;
    }
}
