// Stand-in for Minecraft's Blocks: the blocks that fortune affects.
package net.minecraft.world.level.block;

public class Blocks {
    /**
     * These blocks are in no tag here, unlike Minecraft's crops tag.
     */
    public static final Block CARROTS = new Block();
    public static final Block POTATOES = new Block();
    public static final Block WHEAT = new Block();
    public static final Block BEETROOTS = new Block();
    public static final Block NETHER_WART = new Block();
    public static final Block MELON = new Block();
    public static final Block GLOWSTONE = new Block();
    public static final Block GRAVEL = new Block();
}
