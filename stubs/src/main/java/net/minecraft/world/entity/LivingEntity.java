// Stand-in for Minecraft's LivingEntity (net.minecraft.world.entity): an entity with attributes.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();

    protected LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }

    /** Gives this entity the attribute, at its default value. */
    protected void addAttribute(Holder<Attribute> attribute) {
        attributes.put(attribute, new AttributeInstance(attribute));
    }

    /** The entity's instance of the attribute, or null when it does not have it. */
    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.getValue();
    }
}
