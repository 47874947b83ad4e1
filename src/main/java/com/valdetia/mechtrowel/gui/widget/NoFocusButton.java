package com.valdetia.mechtrowel.gui.widget;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Button that runs its action on click but never keeps the keyboard focus,
 * so keys typed afterwards go to the screen and its edit boxes.
 */
public class NoFocusButton extends Button {

    protected NoFocusButton(Builder builder) {
        super(builder);
    }

    /**
     * Creates a button builder whose {@code build()} makes a NoFocusButton.
     */
    public static Builder noFocusBuilder(Component message, OnPress onPress) {
        return new Builder(message, onPress) {
            @Override
            public Button build() {
                return build(NoFocusButton::new);
            }
        };
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(false);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }
}
