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
 * ITEM LOGIC: HARDENING APPLE
 * Increases Armor by 2 and Toughness by 2 per eating,
 * and raises Resistance by 0.1 on every second eating.
 */
public class HardeningAppleItem extends Item {
    private static final Identifier ARMOR_ID = AncientApples.id("armor_modifier");
    private static final Identifier TOUGH_ID = AncientApples.id("toughness_modifier");
    private static final Identifier RESIS_ID = AncientApples.id("resistance_modifier");

    public HardeningAppleItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof Player player) {
            // level represents how many times eaten (1, 2, 3...)
            // We want +2 Armor and +2 Toughness per eating,
            // so we apply 2.0 * level.

            // Read current level from the stored armor value
            double lvl = AncientApples.getModifierValue(player, Attributes.ARMOR, ARMOR_ID) / 2.0 + 1;

            // Apply Armor & Toughness
            AncientApples.applyModifier(player, Attributes.ARMOR, ARMOR_ID, lvl * 2.0);
            // Toughness mirrors armor, but it is never read back, so armor alone carries the
            // count.
            AncientApples.applyModifier(player, Attributes.ARMOR_TOUGHNESS, TOUGH_ID, lvl * 2.0);

            // Resistance only changes on even levels
            if ((int)lvl % 2 == 0) {
                AncientApples.applyModifier(player, AncientApples.RESISTANCE_POINT_ATTRIBUTE, RESIS_ID, (lvl / 2.0) * 0.1);
            }
        }
        return super.finishUsingItem(stack, level, entity);
    }
}
