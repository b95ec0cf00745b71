/*
 * Adds one extra loot pool to chest loot tables and elder guardian loot tables as they load,
 * choosing the apple and its drop chance from substrings of the table path. The method has no
 * register call here and only runs once the class is subscribed to an event bus.
 */
package com.sollenor.ancientapples;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.LootTableLoadEvent;

// 战利品表处理器
public class LootTableHandler {

    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        Identifier id = event.getTable().getLootTableId();

        // Only the path is checked and the namespace is ignored, so tables from any namespace
        // whose path matches are changed too.
        String path = id.getPath();

        // 只处理箱子战利品和远古守卫者的战利品 - 检查路径中是否包含 chests/ 或 elder_guardian
        if (!path.contains("chests/") && !path.contains("elder_guardian")) {
            return;
        }

        ItemLike item = null;
        float chance = 0.05F;

        // The first matching branch wins, in this order. A chest path that matches none leaves
        // item null and adds nothing, so the 0.05 default is never used.
        if (path.contains("village")) {
            // 村庄
            item = AncientApples.APPLE_OF_FORTUNATE.get();
            chance = 0.25F;
        } else if (path.contains("ancient_city")) {
            // 远古城市
            item = AncientApples.APPLE_OF_DARKNESS.get();
            chance = 0.15F;
        } else if (path.contains("stronghold")) {
            // 要塞
            item = AncientApples.APPLE_OF_KNOWLEDGE.get();
            chance = 0.65F;
        } else if (path.contains("bastion")) {
            // 堡垒遗迹
            item = AncientApples.APPLE_OF_GREED.get();
            chance = 0.55F;
        } else if (path.contains("nether_bridge")) {
            // 下界要塞
            item = AncientApples.APPLE_OF_WITHERING.get();
            chance = 0.2F;
        } else if (path.contains("end_city")) {
            // 末地城
            item = AncientApples.APPLE_OF_HARDENING.get();
            chance = 0.65F;
        } else if (path.contains("elder_guardian")) {
            // 远古守卫者
            item = AncientApples.APPLE_OF_MERMAID.get();
            // A chance of 1.0 makes the mermaid apple drop every time the elder guardian table is
            // rolled.
            chance = 1.0F;
        }

        if (item != null) {
            // The apple goes into a separate new pool, so the existing pools and their drops stay
            // as they were.
            event.getTable().addPool(LootPool.lootPool()
                .add(LootItem.lootTableItem(item)
                    .when(LootItemRandomChanceCondition.randomChance(chance)))
                .build());
        }
    }
}
