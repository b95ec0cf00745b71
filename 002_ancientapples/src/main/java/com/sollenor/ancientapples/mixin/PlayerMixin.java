package com.sollenor.ancientapples.mixin;

import com.sollenor.ancientapples.AncientApples;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * PLAYER MIXIN
 * Handles server-side persistence and active ability ticking.
 */
@Mixin(Player.class)
public class PlayerMixin {

    private static final Identifier SWIM_BOOST_ID = AncientApples.id("swim_boost");

    @Inject(method = "tick", at = @At("HEAD"))
    private void onTick(CallbackInfo ci) {
        Player self = (Player) (Object) this;

        // Only run on the Server side
        if (self.level().isClientSide()) return;

        // 1. Persistence Tick (saves levels once per second)
        if (self instanceof ServerPlayer serverPlayer) {
            // tickCount % 20 runs the save once every 20 ticks, which is once per second.
            if (self.tickCount % 20 == 0) {
                AncientApples.saveLevels(serverPlayer);
            }
        }

        // 2. Greed Apple Active Tick (Gold per minute)
        double gold = self.getAttributeValue(AncientApples.GOLD_BONUS_ATTRIBUTE);
        if (gold > 0 && self instanceof ServerPlayer serverPlayer) {
            // The per-player counter lives in a map keyed by UUID, so it survives while the
            // attribute stays above zero.
            AncientApples.getGoldTick(serverPlayer)
                    .compute(serverPlayer.getUUID(), (k, v) -> {
                        // A missing entry starts at 0, so the first payout comes 1200 ticks after
                        // the bonus first becomes positive.
                        int t = (v == null ? 0 : v) + 1;
                        if (t >= 60 * 20) { // 60 seconds
                            // The cast truncates, so a bonus of 1.5 gives one ingot.
                            serverPlayer.getInventory().placeItemBackInInventory(new ItemStack(Items.GOLD_INGOT, (int) gold));
                            // Resetting to 0 restarts the 60-second count after each payout.
                            return 0;
                        }
                        return t;
                    });
        }

        //SWIMMING SPEED
        AttributeInstance waterInst = self.getAttribute(Attributes.WATER_MOVEMENT_EFFICIENCY);
        if (waterInst != null) {
            double swimLvl = self.getAttributeValue(AncientApples.SWIM_SPEED_ATTRIBUTE);

            if (swimLvl > 0 && self.isInWater()) {
                // Remove old before adding new to prevent infinite speed stacking
                waterInst.removeModifier(SWIM_BOOST_ID);

                // Each swim level adds 0.96 water movement efficiency
                waterInst.addTransientModifier(new AttributeModifier(
                        SWIM_BOOST_ID,
                        swimLvl * 0.96,
                        AttributeModifier.Operation.ADD_VALUE
                ));
            } else {
                // Remove if not in the water or ability not active
                waterInst.removeModifier(SWIM_BOOST_ID);
            }
        }
    }
}
