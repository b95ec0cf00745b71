// Stand-in for Minecraft's Entity: the state that the mod reads and the host sets.
package net.minecraft.world.entity;

import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Entity {
    public int tickCount;
    public boolean wasTouchingWater;
    public Random random = new Random();
    private final Level level;
    private final CompoundTag persistentData = new CompoundTag();
    private int airSupply = getMaxAirSupply();
    private UUID uuid = UUID.randomUUID();

    public Entity(Level level) {
        this.level = level;
    }

    public void tick() {
        // Only counts ticks here, while Minecraft's tick also updates water and fire state.
        tickCount++;
    }

    public Level level() {
        return level;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public Random getRandom() {
        return random;
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }
}
