// Stand-in for Minecraft's DamageSource: a damage type with its key and tags.
package net.minecraft.world.damagesource;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public record DamageSource(ResourceKey<DamageType> key, DamageType type, List<TagKey<DamageType>> tags) {
    public boolean is(ResourceKey<DamageType> key) {
        return this.key.equals(key);
    }

    public boolean is(TagKey<DamageType> tag) {
        return tags.contains(tag);
    }
}
