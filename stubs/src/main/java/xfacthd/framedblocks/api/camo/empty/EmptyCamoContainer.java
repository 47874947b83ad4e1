// Stand-in for FramedBlocks' EmptyCamoContainer (xfacthd.framedblocks.api.camo.empty): the camo of a framed block that has none.
package xfacthd.framedblocks.api.camo.empty;

import net.minecraft.world.level.block.Blocks;
import xfacthd.framedblocks.api.camo.CamoContainer;

public final class EmptyCamoContainer extends CamoContainer {
    public static final EmptyCamoContainer EMPTY = new EmptyCamoContainer();

    private EmptyCamoContainer() {
        super(Blocks.AIR.defaultBlockState());
    }
}
