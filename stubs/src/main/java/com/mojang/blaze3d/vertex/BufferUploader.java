// Stand-in for Mojang's BufferUploader (com.mojang.blaze3d.vertex): draws nothing, keeps the drawn meshes in a list tests read.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferUploader {
    public static final List<MeshData> DRAWN = new ArrayList<>();

    public static void drawWithShader(MeshData mesh) {
        DRAWN.add(mesh);
    }
}
