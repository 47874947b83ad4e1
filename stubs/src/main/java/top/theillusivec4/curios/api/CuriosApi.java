// Stand-in for Curios' CuriosApi (top.theillusivec4.curios.api): each living entity's curios inventory (its ICuriosItemHandler),
// a few equipped slots kept for the run.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class CuriosApi {
    private static final Map<LivingEntity, CuriosInventory> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {
    }

    public static synchronized Optional<CuriosInventory> getCuriosInventory(LivingEntity entity) {
        return Optional.of(INVENTORIES.computeIfAbsent(entity, e -> new CuriosInventory()));
    }

    /** Curios' ICuriosItemHandler: the entity's curio slots (belt, back, ring, necklace). */
    public static final class CuriosInventory {
        private final ItemStackHandler equipped = new ItemStackHandler(4);

        public ItemStackHandler getEquippedCurios() {
            return equipped;
        }
    }
}
