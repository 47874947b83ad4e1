// Stand-in for FramedBlocks' CamoContainer (xfacthd.framedblocks.api.camo): the camo a framed block shows.
package xfacthd.framedblocks.api.camo;

import net.minecraft.world.level.block.state.BlockState;

public class CamoContainer {
    private final BlockState content;

    public CamoContainer(BlockState content) {
        this.content = content;
    }

    public BlockState getContent() {
        return content;
    }
}
