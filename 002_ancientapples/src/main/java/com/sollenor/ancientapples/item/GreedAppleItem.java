package com.sollenor.ancientapples.item;

import com.sollenor.ancientapples.AncientApples;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * ITEM LOGIC: GREED APPLE
 * Generates gold every minute.
 * Controlled by a tick timer inside PlayerMixin.
 */
public class GreedAppleItem extends Item {
    private static final Identifier GOLD_ID = AncientApples.id("gold_bonus_modifier");

    public GreedAppleItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof Player player) {
            // Read current gold bonus (gold per minute)
            double current = AncientApples.getModifierValue(player, AncientApples.GOLD_BONUS_ATTRIBUTE, GOLD_ID) + 1.0;

            // Apply it. The actual item generation is handled in PlayerMixin every 60s.
            AncientApples.applyModifier(player, AncientApples.GOLD_BONUS_ATTRIBUTE, GOLD_ID, current);
        }
        // The stack is consumed whether or not the eater was a player.
        return super.finishUsingItem(stack, level, entity);
    }
}
