// Stand-in for Minecraft's RecipeManager (net.minecraft.world.item.crafting): the recipes of the loaded data
// (data/<ns>/recipe/*.json), each kept only when its "neoforge:conditions" pass through the registered condition codecs.
// Only minecraft:smithing_transform recipes are read (the only kind the mod ships).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class RecipeManager {
    private final Map<ResourceLocation, SmithingTransformRecipe> recipes = new LinkedHashMap<>();

    /** Replaces the recipes with those read from {@code jsons} (recipe id -> file contents) whose conditions pass. */
    public void apply(Map<ResourceLocation, JsonElement> jsons) {
        recipes.clear();
        jsons.forEach((id, json) -> {
            JsonObject recipe = json.getAsJsonObject();
            if (!conditionsMatch(recipe)) {
                return;
            }
            String type = recipe.get("type").getAsString();
            if (!type.equals("minecraft:smithing_transform")) {
                // The game logs a recipe that fails to parse and skips it; here an unsupported
                // type, unknown item or unknown condition type throws and stops the whole load.
                throw new IllegalStateException("Recipe " + id + ": unsupported type " + type);
            }
            JsonObject result = recipe.getAsJsonObject("result");
            Item resultItem = item(result.get("id").getAsString());
            int count = result.has("count") ? result.get("count").getAsInt() : 1;
            recipes.put(id, new SmithingTransformRecipe(ingredient(recipe.get("template")), ingredient(recipe.get("base")),
                    ingredient(recipe.get("addition")), new ItemStack(resultItem, count)));
        });
    }

    public Map<ResourceLocation, SmithingTransformRecipe> getSmithingRecipes() {
        return recipes;
    }

    public Optional<SmithingTransformRecipe> getSmithingRecipeFor(ItemStack template, ItemStack base, ItemStack addition) {
        return recipes.values().stream().filter(recipe -> recipe.matches(template, base, addition)).findFirst();
    }

    private static boolean conditionsMatch(JsonObject recipe) {
        if (!recipe.has("neoforge:conditions")) {
            return true;
        }
        for (JsonElement element : recipe.getAsJsonArray("neoforge:conditions")) {
            String type = element.getAsJsonObject().get("type").getAsString();
            MapCodec<? extends ICondition> codec = NeoForgeRegistries.CONDITION_SERIALIZERS.get(ResourceLocation.parse(type));
            if (codec == null) {
                throw new IllegalStateException("Unknown condition type " + type);
            }
            ICondition condition = codec.codec().parse(JsonOps.INSTANCE, element).getOrThrow();
            // Conditions see the empty context, so one that looks at tags finds none, unlike the
            // game, which gives them the loaded tags.
            if (!condition.test(ICondition.IContext.EMPTY)) {
                return false;
            }
        }
        return true;
    }

    /** An ingredient: {"item": id}, or a list of them ([] is the empty ingredient). */
    private static Set<Item> ingredient(JsonElement json) {
        Set<Item> items = new LinkedHashSet<>();
        if (json.isJsonArray()) {
            json.getAsJsonArray().forEach(element -> items.addAll(ingredient(element)));
        } else {
            // Only item entries are read; a tag ingredient, which the game accepts, has no item
            // member and fails here.
            items.add(item(json.getAsJsonObject().get("item").getAsString()));
        }
        return items;
    }

    private static Item item(String id) {
        ResourceLocation location = ResourceLocation.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(location)) {
            throw new IllegalStateException("Unknown item " + id);
        }
        return BuiltInRegistries.ITEM.get(location);
    }
}
