/*
 * Bridges JEI's ghost-ingredient drag-and-drop to the palette screen by wrapping a
 * GhostIngredientHandler. getTargetsTyped unwraps the typed ingredient, asks the handler for plain
 * target objects, and wraps each in the matching adapter so JEI gets its Target interface. Each
 * adapter forwards getArea and accept unchanged, and any object of another type is skipped.
 */
package com.valdetia.mechtrowel.compat.jei;

import com.valdetia.mechtrowel.gui.PaletteScreen;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.renderer.Rect2i;

/**
 * Adapter for Ghost Ingredient Handler that's only loaded if JEI is present.
 * This class is separated from JeiCompat to allow safe conditional loading.
 */
public class JeiGhostIngredientHandlerAdapter implements IGhostIngredientHandler<PaletteScreen> {

    /**
     * One handler per adapter, reused for every drag; it keeps no state, so its targets are
     * rebuilt on each getTargetsTyped call.
     */
    private final GhostIngredientHandler handler;

    public JeiGhostIngredientHandlerAdapter() {
        this.handler = new GhostIngredientHandler();
    }

    @Override
    public <I> List<Target<I>> getTargetsTyped(PaletteScreen gui, ITypedIngredient<I> typedIngredient, boolean doStart) {
        List<Target<I>> jeiTargets = new ArrayList<>();

        // The raw ingredient goes in as an Object; the handler only yields targets for an
        // ItemStack of a BlockItem, so any other ingredient type gives JEI an empty list.
        I ingredient = typedIngredient.getIngredient();
        List<Object> targets = handler.getTargets(gui, ingredient, doStart);

        // Example: with four ghost slots and rename mode on, the handler returns four palette
        // targets and then one icon target, so JEI receives five adapters in that order.
        for (Object target : targets) {
            if (target instanceof GhostIngredientHandler.GhostIngredientTarget ghostTarget) {
                jeiTargets.add(new JeiTargetAdapter<>(ghostTarget));
            } else if (target instanceof GhostIngredientHandler.IconSlotTarget iconTarget) {
                jeiTargets.add(new JeiIconTargetAdapter<>(iconTarget));
            } else if (target instanceof GhostIngredientHandler.CopycatMaterialTarget materialTarget) {
                jeiTargets.add(new JeiCopycatTargetAdapter<>(materialTarget));
            } else if (target instanceof GhostIngredientHandler.FramedCamoTarget camoTarget) {
                jeiTargets.add(new JeiFramedTargetAdapter<>(camoTarget));
            }
        }

        return jeiTargets;
    }

    @Override
    public void onComplete() {
        // Forwards the end of the drag to the handler, whose onComplete currently does nothing.
        handler.onComplete();
    }

    /**
     * Adapter from our Target to JEI's Target interface for palette slots.
     */
    private static class JeiTargetAdapter<I> implements Target<I> {
        private final GhostIngredientHandler.GhostIngredientTarget target;

        public JeiTargetAdapter(GhostIngredientHandler.GhostIngredientTarget target) {
            this.target = target;
        }

        @Override
        public Rect2i getArea() {
            return target.getArea();
        }

        @Override
        public void accept(I ingredient) {
            // The generic ingredient is passed through as is; the target re-checks for a BlockItem
            // stack and ignores anything else.
            target.accept(ingredient);
        }
    }

    /**
     * Adapter from our Target to JEI's Target interface for icon slot.
     */
    private static class JeiIconTargetAdapter<I> implements Target<I> {
        private final GhostIngredientHandler.IconSlotTarget target;

        public JeiIconTargetAdapter(GhostIngredientHandler.IconSlotTarget target) {
            this.target = target;
        }

        @Override
        public Rect2i getArea() {
            return target.getArea();
        }

        @Override
        public void accept(I ingredient) {
            // Sets both the selected icon block state and the icon container's display item.
            target.accept(ingredient);
        }
    }

    /**
     * Adapter from our Target to JEI's Target interface for copycat material.
     */
    private static class JeiCopycatTargetAdapter<I> implements Target<I> {
        private final GhostIngredientHandler.CopycatMaterialTarget target;

        public JeiCopycatTargetAdapter(GhostIngredientHandler.CopycatMaterialTarget target) {
            this.target = target;
        }

        @Override
        public Rect2i getArea() {
            return target.getArea();
        }

        @Override
        public void accept(I ingredient) {
            // Invalid materials (copycat or framed blocks) are rejected with a break sound instead
            // of being applied.
            target.accept(ingredient);
        }
    }

    /**
     * Adapter from our Target to JEI's Target interface for framed camo.
     */
    private static class JeiFramedTargetAdapter<I> implements Target<I> {
        private final GhostIngredientHandler.FramedCamoTarget target;

        public JeiFramedTargetAdapter(GhostIngredientHandler.FramedCamoTarget target) {
            this.target = target;
        }

        @Override
        public Rect2i getArea() {
            return target.getArea();
        }

        @Override
        public void accept(I ingredient) {
            // The camo is stored only if the screen has a working framed config; otherwise the
            // drop has no effect.
            target.accept(ingredient);
        }
    }
}
