// Stand-in for Minecraft's Inventory: the stacks a player holds.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final List<ItemStack> items = new ArrayList<>();

    public boolean add(ItemStack stack) {
        // Unlike Minecraft, never merges stacks or fails.
        return items.add(stack);
    }

    // This inventory has no slot limit, so nothing is left over to drop at the player's feet.
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
    }

    public int countItem(Item item) {
        return items.stream().filter(stack -> stack.getItem() == item).mapToInt(ItemStack::getCount).sum();
    }
}
