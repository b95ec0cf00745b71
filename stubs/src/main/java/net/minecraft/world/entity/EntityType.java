// Stand-in for Minecraft's EntityType: a kind of entity and the attributes it is given.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>(Player.createAttributes());

    public AttributeSupplier.Builder attributes;

    public EntityType(AttributeSupplier.Builder attributes) {
        this.attributes = attributes;
    }
}
