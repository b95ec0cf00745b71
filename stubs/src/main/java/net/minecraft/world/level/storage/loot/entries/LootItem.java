// Stand-in for Minecraft's LootItem: an item entry and the conditions it drops under.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;

public class LootItem {
    public final Item item;
    public final List<LootItemRandomChanceCondition> conditions = new ArrayList<>();

    private LootItem(Item item) {
        this.item = item;
    }

    /**
     * Returns the entry itself, unlike Minecraft, which returns a builder for it.
     */
    public static LootItem lootTableItem(ItemLike item) {
        return new LootItem(item.asItem());
    }

    public LootItem when(LootItemRandomChanceCondition condition) {
        conditions.add(condition);
        return this;
    }
}
