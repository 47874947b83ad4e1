// Stand-in for JEI itself (the mod's runtime, ingredient list and GUI handler registry): it calls the plugins,
// lists every registered item, and drops an item dragged from that list onto a screen's ghost ingredient targets.
package mezz.jei.library.runtime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class JeiRuntime implements IJeiRuntime, IIngredientManager, IGuiHandlerRegistration {
    private final List<ItemStack> ingredients = new ArrayList<>();
    private final Map<Class<?>, IGhostIngredientHandler<?>> ghostHandlers = new LinkedHashMap<>();

    /**
     * Lists every item afresh, registers the plugin's handlers, then hands it the runtime
     * (JEI does this once the world is joined, and again on a reload).
     */
    public void callPlugin(IModPlugin plugin) {
        ingredients.clear();
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = new ItemStack(item);
            if (!stack.isEmpty()) ingredients.add(stack);
        }
        plugin.registerGuiHandlers(this);
        plugin.onRuntimeAvailable(this);
    }

    @Override
    public IIngredientManager getIngredientManager() {
        return this;
    }

    @Override
    public <V> void removeIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> removed) {
        ingredients.removeIf(stack -> removed.stream().anyMatch(r -> r instanceof ItemStack other && ItemStack.isSameItemSameComponents(stack, other)));
    }

    /** The items JEI lists. */
    public List<ItemStack> getIngredients() {
        return ingredients;
    }

    @Override
    public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
        ghostHandlers.put(guiClass, handler);
    }

    /** Drops the dragged item at (x, y) on the screen: the target whose area holds the point accepts it; false when none does. */
    @SuppressWarnings("unchecked")
    public <T extends Screen> boolean drop(T screen, ItemStack stack, int x, int y) {
        IGhostIngredientHandler<T> handler = (IGhostIngredientHandler<T>) ghostHandlers.get(screen.getClass());
        if (handler == null) {
            return false;
        }
        boolean accepted = false;
        for (IGhostIngredientHandler.Target<ItemStack> target : handler.getTargetsTyped(screen, () -> stack, true)) {
            if (target.getArea().contains(x, y)) {
                target.accept(stack);
                accepted = true;
                break;
            }
        }
        handler.onComplete();
        return accepted;
    }
}
