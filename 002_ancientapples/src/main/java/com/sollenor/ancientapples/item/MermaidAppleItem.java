/*
 * Makes eating this item stack a swim speed level and grant water breathing. Each effect is stored
 * as a modifier under its own fixed ID through the shared AncientApples helpers.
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
 * ITEM LOGIC: MERMAID'S APPLE
 * Grants Underwater Breathing and Swim Speed.
 */
public class MermaidAppleItem extends Item {
    private static final Identifier SWIM_ID = AncientApples.id("swim_speed_modifier");
    private static final Identifier WATER_ID = AncientApples.id("water_breathing_modifier");

    public MermaidAppleItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Only players gain the effects, while the parent's finishUsingItem at the end runs for
        // every entity.
        if (entity instanceof Player player) {
            // 1. Swimming Speed (Read & Increment)
            double current = AncientApples.getModifierValue(player, AncientApples.SWIM_SPEED_ATTRIBUTE, SWIM_ID) + 1.0;
            // Reading and then writing under the same SWIM_ID keeps one modifier whose value
            // counts meals: the first stores 1.0 and the second 2.0. Water breathing below is
            // written as a flat 1.0 instead.
            AncientApples.applyModifier(player, AncientApples.SWIM_SPEED_ATTRIBUTE, SWIM_ID, current);

            // 2. Water Breathing
            AncientApples.applyModifier(player, AncientApples.WATER_BREATHING_ATTRIBUTE, WATER_ID, 1.0);
        }
        return super.finishUsingItem(stack, level, entity);
    }
}
