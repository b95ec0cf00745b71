package com.sollenor.ancientapples.item;

import com.sollenor.ancientapples.AncientApples;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * ITEM LOGIC: FORTUNE APPLE
 * Adds +1 to Luck and Mining Fortune.
 * Demonstrates reading the 'previous' value to increment it.
 */
public class FortuneAppleItem extends Item {
    // Luck needs a unique ID separate from Mining Fortune
    private static final Identifier LUCK_ID = AncientApples.id("luck_modifier");
    /**
     * Fortune is the counter that luck is derived from, so this ID must stay stable or the stored
     * level resets.
     */
    private static final Identifier FORTUNE_ID = AncientApples.id("fortune_modifier");

    public FortuneAppleItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof Player player) {
            // 1. Read Current Fortune Level
            double lvl = AncientApples.getModifierValue(player, AncientApples.FORTUNE_ATTRIBUTE, FORTUNE_ID) + 1.0;

            // 2. Apply Vanilla Luck (also +1)
            AncientApples.applyModifier(player, Attributes.LUCK, LUCK_ID, lvl);

            // 3. Apply Fortune
            AncientApples.applyModifier(player, AncientApples.FORTUNE_ATTRIBUTE, FORTUNE_ID, lvl);
        }
        // Non-players consume the item without any attribute change.
        return super.finishUsingItem(stack, level, entity);
    }
}
