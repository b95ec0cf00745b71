// Stand-in for NeoForge's LootTableLoadEvent: a loot table as it loads.
package net.neoforged.neoforge.event;

import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.Event;

public class LootTableLoadEvent extends Event {
    private final LootTable table;

    public LootTableLoadEvent(LootTable table) {
        this.table = table;
    }

    public LootTable getTable() {
        return table;
    }
}
