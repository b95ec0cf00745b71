// Stand-in for Minecraft's Item: an item type with its properties.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    public final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // This always uses one up, while Minecraft leaves a stack that isn't food or consumable
        // unchanged.
        stack.shrink(1);
        return stack;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public static class Properties {
        public Rarity rarity = Rarity.COMMON;
        public FoodProperties food;
        public ResourceKey<Item> id;

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties food(FoodProperties food) {
            this.food = food;
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }
    }
}
