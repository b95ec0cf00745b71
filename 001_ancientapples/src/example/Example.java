import com.sollenor.ancientapples.AncientApples;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModLoader;

// Starts the NeoForge part as its loader would, has one player eat the apples named on the command line
// and prints that player's attribute values.
public class Example {
    public static void main(String[] apples) throws Exception {
        // Must run before the lookups below, which can only find items the mod registers while it
        // loads.
        ModLoader.load(AncientApples.class);
        Player player = new Player(new Level(false));
        for (String apple : apples) {
            Item item = BuiltInRegistries.ITEM.getValue(AncientApples.modId(apple));
            item.finishUsingItem(new ItemStack(item), player.level(), player);
        }
        // Lists every attribute the player holds, the mod's own included; those start at 0 on a
        // fresh player.
        for (AttributeInstance attribute : player.attributes.values()) {
            System.out.println(attribute.attribute.getDescriptionId() + " = " + attribute.getValue());
        }
    }
}
