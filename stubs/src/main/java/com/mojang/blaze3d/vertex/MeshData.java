// Stand-in for Mojang's MeshData (com.mojang.blaze3d.vertex): the built vertices of one buffer (positions only).
package com.mojang.blaze3d.vertex;

import java.util.List;
import org.joml.Vector3f;

public class MeshData implements AutoCloseable {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<Vector3f> positions;

    public MeshData(VertexFormat.Mode mode, VertexFormat format, List<Vector3f> positions) {
        this.mode = mode;
        this.format = format;
        this.positions = List.copyOf(positions);
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public VertexFormat format() {
        return format;
    }

    public List<Vector3f> positions() {
        return positions;
    }

    /**
     * Does nothing here, whereas Minecraft's MeshData frees its native vertex buffers on close.
     */
    @Override
    public void close() {
    }
}
