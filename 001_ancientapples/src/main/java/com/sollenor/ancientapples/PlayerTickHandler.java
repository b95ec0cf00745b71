/*
 * Gives gold ingots at a fixed interval to players whose persistent data holds the piglin tag,
 * counting ticks in the persistent data. Every 1200 server ticks, the counter resets and the
 * player receives ingots equal to their greed level. The counter is not among the tags that the
 * clone handler copies, so it starts over after a death.
 */
package com.sollenor.ancientapples;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;

// 玩家Tick处理器（处理定时器类型的属性）
public class PlayerTickHandler {

    public static void register() {
        NeoForge.EVENT_BUS.register(PlayerTickHandler.class);
    }

    // 贪婪：每60秒(1200tick)产出与等级相同数量的金锭
    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        net.minecraft.world.entity.player.Player player = event.getEntity();

        // Runs on the server only, so the counter goes up and the gold is given once per tick
        // rather than once on each side.
        if (player.level().isClientSide()) return;

        // 只有拥有猪灵友好标记时才生效
        if (AncientApples.hasPlayerTag(player, AncientApples.PIGLIN_TAG)) {
            // 增加tick计数器
            player.getPersistentData().putInt(AncientApples.GOLD_TICK_TAG, AncientApples.getPlayerTag(player, AncientApples.GOLD_TICK_TAG) + 1);

            // 每60秒（1200tick）给予黄金
            if (AncientApples.getPlayerTag(player, AncientApples.GOLD_TICK_TAG) >= 1200) {
                // The counter is reset before the gold is given, and the next payout comes after
                // another 1200 ticks.
                player.getPersistentData().putInt(AncientApples.GOLD_TICK_TAG, 0);

                // 获取等级
                int greedLevel = AncientApples.getPlayerTag(player, AncientApples.GREED_TAG);

                // 每次给予 等级 个金锭
                player.getInventory().placeItemBackInInventory(new ItemStack(Items.GOLD_INGOT, greedLevel));
            }
        }
    }
}
