// Stand-in for Minecraft's LootTable: pools that are rolled for the items they drop.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;

public class LootTable {
    private final Identifier id;
    private final List<LootPool> pools = new ArrayList<>();

    public LootTable(Identifier id) {
        this.id = id;
    }

    public static Builder lootTable() {
        return new Builder();
    }

    public Identifier getLootTableId() {
        return id;
    }

    public void addPool(LootPool pool) {
        pools.add(pool);
    }

    public List<ItemStack> getRandomItems(Random random) {
        List<ItemStack> items = new ArrayList<>();
        // This adds every entry whose conditions pass, while Minecraft rolls each pool, by default
        // once, and picks one weighted entry per roll.
        for (LootPool pool : pools) {
            for (LootItem entry : pool.entries()) {
                if (entry.conditions.stream().allMatch(condition -> condition.test(random))) {
                    items.add(new ItemStack(entry.item));
                }
            }
        }
        return items;
    }

    public static class Builder {
        private final LootTable table = new LootTable(null);

        public Builder withPool(LootPool.Builder pool) {
            table.addPool(pool.build());
            return this;
        }

        public LootTable build() {
            return table;
        }
    }
}
