// Stand-in for Minecraft's MobEffects: the effects that the mod blocks.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect WITHER = new MobEffect();
    public static final MobEffect DARKNESS = new MobEffect();
}
