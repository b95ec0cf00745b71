/*
 * Makes eating this item give a player the wither immunity attribute by writing a fixed 1.0
 * modifier under one ID through the shared AncientApples helper.
 */
package com.sollenor.ancientapples.item;

import com.sollenor.ancientapples.AncientApples;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * ITEM LOGIC: WITHERING APPLE
 * Grants immunity to Wither effect.
 */
public class WitheringAppleItem extends Item {
    private static final Identifier WITHER_ID = AncientApples.id("wither_immunity_modifier");

    public WitheringAppleItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof Player player) {
            // The same constant 1.0 is written on every meal rather than read and incremented, so
            // eating more does not raise the stored value.
            AncientApples.applyModifier(player, AncientApples.WITHER_IMMUNITY_ATTRIBUTE, WITHER_ID, 1.0);
        }
        return super.finishUsingItem(stack, level, entity);
    }
}
