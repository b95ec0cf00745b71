// Stand-in for NeoForge's BlockDropsEvent: the drops and experience of a broken block.
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

/**
 * Not cancellable and has no level, position or tool, unlike NeoForge's, which extends BlockEvent
 * and can be canceled.
 */
public class BlockDropsEvent extends Event {
    private final BlockState state;
    private final List<ItemEntity> drops;
    private final Entity breaker;
    private int droppedExperience;

    public BlockDropsEvent(BlockState state, List<ItemEntity> drops, Entity breaker, int droppedExperience) {
        this.state = state;
        this.drops = drops;
        this.breaker = breaker;
        this.droppedExperience = droppedExperience;
    }

    public BlockState getState() {
        return state;
    }

    public List<ItemEntity> getDrops() {
        return drops;
    }

    public Entity getBreaker() {
        return breaker;
    }

    public int getDroppedExperience() {
        return droppedExperience;
    }

    public void setDroppedExperience(int droppedExperience) {
        this.droppedExperience = droppedExperience;
    }
}
