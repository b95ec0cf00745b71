// Stand-in for Minecraft's LivingEntity: an entity with the attributes of its type.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public float xxa;
    public float zza;
    public final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();

    protected LivingEntity(EntityType<?> type, Level level) {
        super(level);
        type.attributes.values.forEach((attribute, base) ->
                attributes.put(attribute.value(), new AttributeInstance(attribute.value(), base)));
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute.value());
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }
}
