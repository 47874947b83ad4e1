// Stand-in for Minecraft's ModelManager (net.minecraft.client.resources.model): baked models by id, the missing model otherwise.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelManager {
    /**
     * Empty quads, unlike the game's missing model.
     */
    private final BakedModel missingModel = (state, direction, random) -> List.of();
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public BakedModel getModel(ModelResourceLocation id) {
        return models.getOrDefault(id, missingModel);
    }

    public BakedModel getMissingModel() {
        return missingModel;
    }

    // Stand-in helper: the host puts the models it has baked (additional models, say).
    public void putModel(ModelResourceLocation id, BakedModel model) {
        models.put(id, model);
    }
}
