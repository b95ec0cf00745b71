import com.sollenor.ancientapples.AncientApples;

import net.fabricmc.loader.impl.launch.knot.Knot;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// Starts the Fabric part as its loader would (run with the stubs jar as Java agent, which applies PlayerMixin),
// has one player eat the apples named on the command line, ticks that player in water and prints its attribute values.
public class Example {
    public static void main(String[] apples) throws Exception {
        // Must come first, so the items below are registered before they are looked up and ticked.
        Knot.launch();
        ServerPlayer player = new ServerPlayer(new Level(false));
        for (String apple : apples) {
            Item item = BuiltInRegistries.ITEM.getValue(AncientApples.id(apple));
            item.finishUsingItem(new ItemStack(item), player.level(), player);
        }
        // The swim boost from mermaid apples applies only while touching water, and only on a
        // server-side Level(false) like this one.
        player.wasTouchingWater = true;
        player.tick();
        for (AttributeInstance attribute : player.attributes.values()) {
            System.out.println(attribute.attribute.getDescriptionId() + " = " + attribute.getValue());
        }
    }
}
