// Stand-in for Minecraft's Piglin: a mob that can target a player.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

public class Piglin extends LivingEntity {
    public Piglin(Level level) {
        super(new EntityType<>(new AttributeSupplier.Builder()), level);
    }
}
