package com.sollenor.ancientapples.item;

import com.sollenor.ancientapples.AncientApples;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * ITEM LOGIC: DARKNESS APPLE
 * Grants Silent Walk and Darkness Immunity.
 */
public class DarknessAppleItem extends Item {
    // Each unique buff needs its own ID to prevent overwriting.
    private static final Identifier SILENT_ID = AncientApples.id("silent_modifier");
    /**
     * Both buffs are written as a fixed 1.0, so eating the apple again leaves the values where
     * they were; only the first eating changes anything.
     */
    private static final Identifier DARK_ID = AncientApples.id("darkness_immunity_modifier");

    public DarknessAppleItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Only players get the buffs; any other entity just eats the item normally.
        if (entity instanceof Player player) {
            // 1. Silent Walk
            AncientApples.applyModifier(player, AncientApples.SILENT_WALK_ATTRIBUTE, SILENT_ID, 1.0);

            // 2. Darkness Immunity
            AncientApples.applyModifier(player, AncientApples.DARKNESS_IMMUNITY_ATTRIBUTE, DARK_ID, 1.0);
        }
        // The buffs are applied before super runs, so they take effect while the stack is consumed
        // in the usual way.
        return super.finishUsingItem(stack, level, entity);
    }
}
