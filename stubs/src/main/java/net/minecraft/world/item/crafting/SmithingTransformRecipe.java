// Stand-in for Minecraft's SmithingTransformRecipe (net.minecraft.world.item.crafting): template + base + addition give the
// result item carrying the base's components. An ingredient is a set of items; an empty one matches an empty slot.
package net.minecraft.world.item.crafting;

import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record SmithingTransformRecipe(Set<Item> template, Set<Item> base, Set<Item> addition, ItemStack result) {
    public boolean isTemplateIngredient(ItemStack stack) {
        return test(template, stack);
    }

    public boolean isBaseIngredient(ItemStack stack) {
        return test(base, stack);
    }

    public boolean isAdditionIngredient(ItemStack stack) {
        return test(addition, stack);
    }

    public boolean matches(ItemStack templateStack, ItemStack baseStack, ItemStack additionStack) {
        return isTemplateIngredient(templateStack) && isBaseIngredient(baseStack) && isAdditionIngredient(additionStack);
    }

    /** The result item with the base's count-independent data (its components), as the game's smithing does. */
    public ItemStack assemble(ItemStack baseStack) {
        return baseStack.transmuteCopy(result.getItem(), result.getCount());
    }

    private static boolean test(Set<Item> ingredient, ItemStack stack) {
        return ingredient.isEmpty() ? stack.isEmpty() : !stack.isEmpty() && ingredient.contains(stack.getItem());
    }
}
