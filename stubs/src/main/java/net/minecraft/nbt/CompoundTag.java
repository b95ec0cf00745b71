// Stand-in for Minecraft's CompoundTag: named ints and booleans.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, value);
    }

    public Optional<Integer> getInt(String key) {
        // Boolean keys read as empty here, while Minecraft reads them as 0 or 1.
        return tags.get(key) instanceof Integer value ? Optional.of(value) : Optional.empty();
    }

    public Optional<Boolean> getBoolean(String key) {
        return tags.get(key) instanceof Boolean value ? Optional.of(value) : Optional.empty();
    }
}
