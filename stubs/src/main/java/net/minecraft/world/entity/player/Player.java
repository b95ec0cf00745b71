// Stand-in for Minecraft's Player: a living entity with an inventory.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();

    public Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Minecraft's player attributes include many more, such as attack damage and movement
        // speed.
        return new AttributeSupplier.Builder()
                .add(Attributes.LUCK)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY);
    }

    @Override
    public void tick() {
        super.tick();
    }

    public Inventory getInventory() {
        return inventory;
    }
}
