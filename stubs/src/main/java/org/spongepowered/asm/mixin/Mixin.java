// Stand-in for Mixin's @Mixin: names the class that a mixin applies to.
package org.spongepowered.asm.mixin;

public @interface Mixin {
    Class<?>[] value();
}
