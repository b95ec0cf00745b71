/*
 * Makes eating this item raise the player's XP boost attribute by one each time. It reads the
 * value already stored under a fixed modifier ID, adds one, and writes it back through the shared
 * AncientApples helpers, so the stored value counts how many have been eaten.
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
 * ITEM LOGIC: KNOWLEDGE APPLE
 * Raises the XP Boost attribute by 1 per eating.
 */
public class KnowledgeAppleItem extends Item {
    private static final Identifier XP_ID = AncientApples.id("xp_boost_modifier");

    public KnowledgeAppleItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Entities that are not players get no boost, but they still go through the parent's
        // finishUsingItem below.
        if (entity instanceof Player player) {
            // 1. Read current XP level
            double current = AncientApples.getModifierValue(player, AncientApples.XP_BOOST_ATTRIBUTE, XP_ID) + 1;

            // 2. Apply to Player
            AncientApples.applyModifier(player, AncientApples.XP_BOOST_ATTRIBUTE, XP_ID, current);
        }
        return super.finishUsingItem(stack, level, entity);
    }
}
