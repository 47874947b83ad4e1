/*
 * Supplies the item's client rendering hooks as one shared instance, whose custom renderer is the
 * lazily built shared TrowelItemRenderer.
 */
package com.valdetia.mechtrowel.client.render;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * 客户端物品渲染扩展
 */
public class TrowelClientExtensions implements IClientItemExtensions {

    public static final TrowelClientExtensions INSTANCE = new TrowelClientExtensions();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private TrowelClientExtensions() {
    }

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // 返回自定义渲染器
        return TrowelItemRenderer.getInstance();
    }
}
