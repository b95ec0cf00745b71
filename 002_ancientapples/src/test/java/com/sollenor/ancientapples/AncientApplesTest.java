/*
 * Exercises the Fabric side of the apple mod: Knot.launch() loads it once, then ServerPlayers eat
 * apples and are ticked directly, so the timed effects run inside player.tick() and not through
 * posted events. Respawns go through Fabric's AFTER_RESPAWN callback, and loot changes go through
 * LootTableEvents.MODIFY, invoked by hand with an empty builder. Players on Level(false) are on
 * the server side, while Level(true) shows which tick effects are skipped on the client. Saved
 * levels are written on ticks, so the respawn test counts ticks carefully to land before or after
 * a save.
 */
package com.sollenor.ancientapples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.loader.impl.launch.knot.Knot;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class AncientApplesTest {
    @BeforeAll
    static void launch() throws ReflectiveOperationException {
        // Loads the mod once for the class; the registries and callbacks it fills are shared by
        // every test.
        Knot.launch();
    }

    /**
     * The apples are plain Item fields here, listed in registration order to match the tab's order
     * and the subList(0, 6) in the respawn test.
     */
    private static List<Item> apples() {
        return List.of(AncientApples.APPLE_OF_FORTUNATE, AncientApples.APPLE_OF_DARKNESS, AncientApples.APPLE_OF_MERMAID,
                AncientApples.APPLE_OF_KNOWLEDGE, AncientApples.APPLE_OF_GREED, AncientApples.APPLE_OF_WITHERING,
                AncientApples.APPLE_OF_HARDENING);
    }

    /**
     * Generic so the caller keeps its own player type, which lets the client test chain two eat
     * calls on one ServerPlayer.
     */
    private static <P extends Player> P eat(P player, Item apple, int times) {
        for (int i = 0; i < times; i++) {
            apple.finishUsingItem(new ItemStack(apple), player.level(), player);
        }
        return player;
    }

    private static ServerPlayer eat(Item apple, int times) {
        return eat(new ServerPlayer(new Level(false)), apple, times);
    }

    private static void tick(Player player, int times) {
        for (int i = 0; i < times; i++) {
            player.tick();
        }
    }

    @Test
    void loadingRegistersAttributesApplesAndTabAndGivesPlayersTheAttributes() {
        // Nine attributes in registration order; this side has no looting, armor_point or
        // toughness_point attribute.
        assertEquals(List.of("fortune", "silent_walk", "swim_speed", "water_breathing", "xp_boost", "gold_bonus",
                        "resistance_point", "wither_immunity", "darkness_immunity"),
                BuiltInRegistries.ATTRIBUTE.keySet().stream().map(Identifier::getPath).toList());
        ServerPlayer player = new ServerPlayer(new Level(false));
        for (Identifier id : BuiltInRegistries.ATTRIBUTE.keySet()) {
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.getValue(id);
            // Each description id is ancient_apples. plus the attribute's path, and every
            // attribute reads 0.0 on a fresh player.
            assertEquals("ancient_apples." + id.getPath(), attribute.getDescriptionId());
            assertEquals(0.0, player.getAttributeValue(() -> attribute));
        }
        List<String> names = List.of("apple_of_fortunate", "apple_of_darkness", "apple_of_mermaid", "apple_of_knowledge",
                "apple_of_greed", "apple_of_withering", "apple_of_hardening");
        // Rarities on this side: darkness and withering are epic and the other five rare.
        List<Rarity> rarities = List.of(Rarity.RARE, Rarity.EPIC, Rarity.RARE, Rarity.RARE, Rarity.RARE, Rarity.EPIC, Rarity.RARE);
        for (int i = 0; i < names.size(); i++) {
            Item apple = BuiltInRegistries.ITEM.getValue(AncientApples.id(names.get(i)));
            assertSame(apples().get(i), apple);
            assertEquals(rarities.get(i), apple.properties.rarity);
            // Each item's properties carry the same id it is registered under.
            assertEquals(AncientApples.id(names.get(i)), apple.properties.id.identifier());
            assertEquals(100.0F, apple.properties.food.saturation());
            assertTrue(apple.properties.food.canAlwaysEat());
        }
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(AncientApples.id("ancient_apples_tab"));
        assertSame(AncientApples.APPLE_OF_FORTUNATE, tab.getIconItem().getItem());
        assertEquals(apples(), tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void eatingEachAppleRaisesItsAttributes() {
        // Gains build up on one player: fortune, swim speed, xp boost and gold bonus count levels,
        // while silent walk, darkness immunity, water breathing and wither immunity stop at 1
        // after two apples.
        ServerPlayer player = eat(AncientApples.APPLE_OF_FORTUNATE, 3);
        assertEquals(3.0, player.getAttributeValue(Attributes.LUCK));
        assertEquals(3.0, player.getAttributeValue(AncientApples.FORTUNE_ATTRIBUTE));
        eat(player, AncientApples.APPLE_OF_DARKNESS, 2);
        assertEquals(1.0, player.getAttributeValue(AncientApples.SILENT_WALK_ATTRIBUTE));
        assertEquals(1.0, player.getAttributeValue(AncientApples.DARKNESS_IMMUNITY_ATTRIBUTE));
        eat(player, AncientApples.APPLE_OF_MERMAID, 2);
        assertEquals(2.0, player.getAttributeValue(AncientApples.SWIM_SPEED_ATTRIBUTE));
        assertEquals(1.0, player.getAttributeValue(AncientApples.WATER_BREATHING_ATTRIBUTE));
        eat(player, AncientApples.APPLE_OF_KNOWLEDGE, 2);
        assertEquals(2.0, player.getAttributeValue(AncientApples.XP_BOOST_ATTRIBUTE));
        eat(player, AncientApples.APPLE_OF_GREED, 2);
        assertEquals(2.0, player.getAttributeValue(AncientApples.GOLD_BONUS_ATTRIBUTE));
        eat(player, AncientApples.APPLE_OF_WITHERING, 2);
        assertEquals(1.0, player.getAttributeValue(AncientApples.WITHER_IMMUNITY_ATTRIBUTE));

        // A piglin still uses up one item of the stack but gets no fortune attribute.
        ItemStack stack = new ItemStack(AncientApples.APPLE_OF_FORTUNATE, 2);
        Piglin piglin = new Piglin(new Level(false));
        AncientApples.APPLE_OF_FORTUNATE.finishUsingItem(stack, piglin.level(), piglin);
        assertEquals(1, stack.getCount());
        assertNull(piglin.getAttribute(AncientApples.FORTUNE_ATTRIBUTE));
    }

    @Test
    void hardeningAppleAddsArmorEachLevelAndResistanceAtEvenLevels() {
        ServerPlayer player = eat(AncientApples.APPLE_OF_HARDENING, 1);
        assertEquals(2.0, player.getAttributeValue(Attributes.ARMOR));
        assertEquals(2.0, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        assertEquals(0.0, player.getAttributeValue(AncientApples.RESISTANCE_POINT_ATTRIBUTE));
        eat(player, AncientApples.APPLE_OF_HARDENING, 2);
        // Toughness also rises by 2 per level, reaching 6 after three apples, while resistance
        // grows 0.1 per two levels.
        assertEquals(6.0, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        assertEquals(0.1, player.getAttributeValue(AncientApples.RESISTANCE_POINT_ATTRIBUTE), 1e-9);
        eat(player, AncientApples.APPLE_OF_HARDENING, 1);
        assertEquals(0.2, player.getAttributeValue(AncientApples.RESISTANCE_POINT_ATTRIBUTE), 1e-9);
    }

    @Test
    void tickGivesGoldEveryMinuteFromTick1200() {
        ServerPlayer player = eat(AncientApples.APPLE_OF_GREED, 2);
        // The 1200th tick is the first payout of 2 ingots for gold_bonus 2; the next 1200 ticks
        // add two more, so payouts repeat every 1200 ticks.
        tick(player, 1199);
        assertEquals(0, player.getInventory().countItem(Items.GOLD_INGOT));
        tick(player, 1);
        assertEquals(2, player.getInventory().countItem(Items.GOLD_INGOT));
        tick(player, 1200);
        assertEquals(4, player.getInventory().countItem(Items.GOLD_INGOT));
    }

    @Test
    void tickBoostsSwimmingInWaterOnlyAndSkipsTheClientSide() {
        ServerPlayer player = eat(AncientApples.APPLE_OF_MERMAID, 2);
        // Two ticks in water raise swim efficiency to 1.92 for swim level 2, with no forward input
        // needed.
        player.wasTouchingWater = true;
        tick(player, 2);
        assertEquals(1.92, player.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY), 1e-9);
        // A single tick out of water resets the boost to 0.
        player.wasTouchingWater = false;
        tick(player, 1);
        assertEquals(0.0, player.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY));

        // A client-side player with both greed and mermaid gets neither gold nor a swim boost, so
        // this tick work runs on the server only.
        ServerPlayer client = eat(eat(new ServerPlayer(new Level(true)), AncientApples.APPLE_OF_GREED, 1), AncientApples.APPLE_OF_MERMAID, 1);
        client.wasTouchingWater = true;
        tick(client, 1200);
        assertEquals(0, client.getInventory().countItem(Items.GOLD_INGOT));
        assertEquals(0.0, client.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY));
    }

    private static ServerPlayer respawn(ServerPlayer old) {
        ServerPlayer respawned = new ServerPlayer(new Level(false));
        // The new player takes the old one's UUID before the callback runs; alive false marks a
        // respawn after death.
        respawned.setUUID(old.getUUID());
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, respawned, false);
        return respawned;
    }

    @Test
    void respawnBringsBackTheLevelsSavedEvery20Ticks() {
        // Hardening 2, then one of each of the first six apples, so fortune is 1 at this point.
        ServerPlayer old = eat(AncientApples.APPLE_OF_HARDENING, 2);
        for (Item apple : apples().subList(0, 6)) {
            eat(old, apple, 1);
        }
        // The first tick saves the levels; the second fortune apple comes after it, so fortune is
        // 2 live but 1 saved.
        tick(old, 1);
        eat(old, AncientApples.APPLE_OF_FORTUNATE, 1);
        // Nineteen more ticks, twenty in all, bring no new save, so the respawned player sees
        // fortune 1.
        tick(old, 19);
        ServerPlayer respawned = respawn(old);
        // Fortune and luck are left out here because their live and saved values differ.
        for (Attribute attribute : List.of(Attributes.ARMOR.value(), Attributes.ARMOR_TOUGHNESS.value(),
                AncientApples.SILENT_WALK_ATTRIBUTE.value(), AncientApples.SWIM_SPEED_ATTRIBUTE.value(),
                AncientApples.WATER_BREATHING_ATTRIBUTE.value(), AncientApples.XP_BOOST_ATTRIBUTE.value(),
                AncientApples.GOLD_BONUS_ATTRIBUTE.value(), AncientApples.RESISTANCE_POINT_ATTRIBUTE.value(),
                AncientApples.WITHER_IMMUNITY_ATTRIBUTE.value(), AncientApples.DARKNESS_IMMUNITY_ATTRIBUTE.value())) {
            assertEquals(old.getAttributeValue(() -> attribute), respawned.getAttributeValue(() -> attribute), 1e-9);
        }
        assertEquals(1.0, respawned.getAttributeValue(AncientApples.FORTUNE_ATTRIBUTE));
        assertEquals(1.0, respawned.getAttributeValue(Attributes.LUCK));

        // The 21st tick saves again, 20 ticks after the first, so fortune 2 comes back; a second
        // respawn with no save in between gets 0, so one respawn uses the saved levels up.
        tick(old, 1);
        assertEquals(2.0, respawn(old).getAttributeValue(AncientApples.FORTUNE_ATTRIBUTE));
        assertEquals(0.0, respawn(old).getAttributeValue(AncientApples.FORTUNE_ATTRIBUTE));

        // Armor from worn gear is not saved: only the apple's own modifier comes back.
        ServerPlayer armored = eat(AncientApples.APPLE_OF_HARDENING, 1);
        // The gear is a transient +8; after respawn the apple's 2 comes back and the gear is added
        // again by hand: 2 + 8 = 10.
        AttributeModifier gear = new AttributeModifier(Identifier.fromNamespaceAndPath("minecraft", "chestplate"), 8.0,
                AttributeModifier.Operation.ADD_VALUE);
        armored.getAttribute(Attributes.ARMOR).addTransientModifier(gear);
        tick(armored, 1);
        ServerPlayer kept = respawn(armored);
        kept.getAttribute(Attributes.ARMOR).addTransientModifier(gear);
        assertEquals(10.0, kept.getAttributeValue(Attributes.ARMOR));
    }

    // A random source whose every draw is the given value.
    private static Random at(float value) {
        return new Random() {
            @Override
            public float nextFloat() {
                // Only nextFloat is fixed; every other draw keeps Random's own behavior.
                return value;
            }
        };
    }

    @ParameterizedTest
    @CsvSource({"chests/village/village_weaponsmith, apple_of_fortunate, 0.25", "chests/ancient_city, apple_of_darkness, 0.15",
            "chests/stronghold_corridor, apple_of_knowledge, 0.65", "chests/bastion_treasure, apple_of_greed, 0.55",
            "chests/nether_bridge, apple_of_withering, 0.2", "chests/end_city_treasure, apple_of_hardening, 0.65",
            "entities/elder_guardian, apple_of_mermaid, 1.0", "chests/simple_dungeon, , 0", "entities/village_zombie, , 0"})
    void lootTablesGetOnePoolWithTheirApple(String path, String apple, float chance) {
        LootTable.Builder builder = LootTable.lootTable();
        // MODIFY gets the table's key and an empty builder, so whatever the built table holds was
        // added by the mod.
        LootTableEvents.MODIFY.invoker().modifyLootTable(
                ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("minecraft", path)), builder, null, null);
        List<Item> expected = apple == null ? List.of() : List.of(BuiltInRegistries.ITEM.getValue(AncientApples.id(apple)));
        // Building twice gives the same table for both rolls: a draw just below the chance gives
        // the apple, a draw at the chance gives nothing.
        assertEquals(expected, builder.build().getRandomItems(at(chance - 0.01F)).stream().map(ItemStack::getItem).toList());
        assertEquals(List.of(), builder.build().getRandomItems(at(chance)));
    }
}
