// Stand-in for Minecraft's Attributes: the vanilla attributes that the mod changes.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> LUCK = attribute("luck", -1024.0);
    public static final Holder<Attribute> ARMOR = attribute("armor", 0.0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = attribute("armor_toughness", 0.0);
    public static final Holder<Attribute> WATER_MOVEMENT_EFFICIENCY = attribute("water_movement_efficiency", 0.0);

    private static Holder<Attribute> attribute(String name, double min) {
        // Minecraft caps armor at 30, toughness at 20 and water efficiency at 1, but here every
        // cap is 1024.
        return Holder.direct(new RangedAttribute("attribute.name." + name, 0.0, min, 1024.0));
    }
}
