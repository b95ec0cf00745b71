// Stand-in for NeoForge's NeoForgeMod: the client's tooltip setting, kept as a flag.
package net.neoforged.neoforge.common;

public class NeoForgeMod {
    public static boolean mergedAttributeTooltips;

    public static void enableMergedAttributeTooltips() {
        mergedAttributeTooltips = true;
    }
}
