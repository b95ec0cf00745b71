/*
 * Exercises the NeoForge side of the apple mod by loading it once through ModLoader, then feeding
 * apples to players and posting game events on NeoForge.EVENT_BUS to check how the registered
 * handlers react. Most tests build fresh players on a server-side Level(false), so attribute
 * values start at zero, while the registries filled in load() are shared by all tests. eat()
 * drives the same finishUsingItem call a finished bite makes, and post() hands back the event so
 * the fields the handlers changed can be asserted. The at() random source pins draws to a chosen
 * fraction, so bonus drops, loot chances and their edges come out the same on every run.
 */
package com.sollenor.ancientapples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDrownEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class AncientApplesTest {
    /**
     * Apples in registration order; the rarity list, the creative tab's display order and the
     * subList(0, 6) in the clone test all depend on this order.
     */
    private static final List<DeferredHolder<Item, Item>> APPLES = List.of(AncientApples.APPLE_OF_FORTUNATE,
            AncientApples.APPLE_OF_DARKNESS, AncientApples.APPLE_OF_MERMAID, AncientApples.APPLE_OF_KNOWLEDGE,
            AncientApples.APPLE_OF_GREED, AncientApples.APPLE_OF_WITHERING, AncientApples.APPLE_OF_HARDENING);
    /**
     * A plain block tagged c:ores, so the fortune handler treats it as an ore; the untagged new
     * Block() later in the same test gets no bonus.
     */
    private static final Block ORE = new Block(TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "ores")));

    @BeforeAll
    static void load() throws ReflectiveOperationException {
        // Registers the items, attributes, tab and event handlers once for the whole class; every
        // test reads these shared registries, so this must run first.
        ModLoader.load(AncientApples.class);
    }

    private static Player eat(Player player, DeferredHolder<Item, Item> apple, int times) {
        for (int i = 0; i < times; i++) {
            // Each bite is a fresh one-item stack passed through finishUsingItem, so repeated
            // calls stack the apple's effect on the same player.
            apple.get().finishUsingItem(new ItemStack(apple.get()), player.level(), player);
        }
        return player;
    }

    private static Player eat(DeferredHolder<Item, Item> apple, int times) {
        return eat(new Player(new Level(false)), apple, times);
    }

    private static <E extends Event> E post(E event) {
        // Returns the event that was posted, so callers can read the amount, drops, result or
        // cancel flag the handlers left on it.
        return NeoForge.EVENT_BUS.post(event);
    }

    private static void add(Player player, Holder<Attribute> attribute, double amount) {
        // Gives an attribute a flat permanent value under a fixed test id without eating an apple,
        // which separates what a handler reads from attributes from what eating sets.
        player.getAttribute(attribute).addPermanentModifier(new AttributeModifier(
                Identifier.fromNamespaceAndPath("test", "points"), amount, AttributeModifier.Operation.ADD_VALUE));
    }

    // A random source whose every draw sits at the given fraction of its range.
    private static Random at(float fraction) {
        return new Random() {
            @Override
            public float nextFloat() {
                return fraction;
            }

            @Override
            public int nextInt(int bound) {
                // The cast truncates, so at(0.99F).nextInt(4) gives (int) 3.96 = 3, and at(0.0F)
                // gives 0 for any bound.
                return (int) (bound * fraction);
            }
        };
    }

    @Test
    void loadingRegistersApplesAttributesTabAndPlayerAttributes() {
        // Expected rarity per apple in APPLES order: four rare, then greed uncommon, withering
        // common and hardening uncommon.
        List<Rarity> rarities = List.of(Rarity.RARE, Rarity.RARE, Rarity.RARE, Rarity.RARE, Rarity.UNCOMMON, Rarity.COMMON, Rarity.UNCOMMON);
        for (int i = 0; i < APPLES.size(); i++) {
            // Looking each apple up by its holder's id shows the holder and the item registry hold
            // the same instance.
            Item apple = BuiltInRegistries.ITEM.getValue(APPLES.get(i).getKey().identifier());
            assertSame(APPLES.get(i).get(), apple);
            assertEquals(rarities.get(i), apple.properties.rarity);
            assertEquals(20, apple.properties.food.nutrition());
            assertEquals(100.0F, apple.properties.food.saturation());
            assertTrue(apple.properties.food.canAlwaysEat());
        }
        // Attribute ids in registration order; adding, removing or reordering an attribute fails
        // this check.
        assertEquals(List.of("fortune", "looting", "silent_walk", "swim_speed", "water_breathing", "xp_boost", "gold_bonus",
                        "armor_point", "toughness_point", "resistance_point", "wither_immunity", "darkness_immunity"),
                BuiltInRegistries.ATTRIBUTE.keySet().stream().map(Identifier::getPath).toList());
        Player player = new Player(new Level(false));
        for (Identifier id : BuiltInRegistries.ATTRIBUTE.keySet()) {
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.getValue(id);
            // Every mod attribute must sync to clients and read 0.0 on a fresh player, so players
            // get all of them with a zero default.
            assertTrue(attribute.isClientSyncable());
            assertEquals(0.0, player.getAttributeValue(() -> attribute));
        }
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(AncientApples.modId("ancient_apples_tab"));
        assertSame(AncientApples.APPLE_OF_FORTUNATE.get(), tab.getIconItem().getItem());
        // The tab lists all seven apples in APPLES order, with the fortune apple as its icon.
        assertEquals(APPLES.stream().map(DeferredHolder::get).toList(), tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void eatingConsumesOneApple() {
        // Eating from a three-item stack removes one item, but the piglin, not being a player,
        // gets none of the apple's attributes, so getAttribute returns null.
        ItemStack stack = new ItemStack(AncientApples.APPLE_OF_GREED.get(), 3);
        Piglin piglin = new Piglin(new Level(false));
        AncientApples.APPLE_OF_GREED.get().finishUsingItem(stack, piglin.level(), piglin);
        assertEquals(2, stack.getCount());
        assertNull(piglin.getAttribute(AncientApples.GOLD_BONUS_ATTRIBUTE));
    }

    @Test
    void fortuneAppleRaisesLuckAndFortuneAndAddsDropsFromAffectedBlocks() {
        // Three apples add 3 to both vanilla luck and the mod's fortune attribute.
        Player player = eat(AncientApples.APPLE_OF_FORTUNATE, 3);
        assertEquals(3.0, player.getAttributeValue(Attributes.LUCK));
        assertEquals(3.0, player.getAttributeValue(AncientApples.FORTUNE_ATTRIBUTE));

        // With draws at 0.99 every nextInt(bound) up to a bound of 100 returns bound - 1, so the
        // bonus is at its largest.
        player.random = at(0.99F);
        // An ore-tagged block, a crop and gravel all get the bonus: two ingots become five, three
        // more at fortune 3.
        for (BlockState state : List.of(new BlockState(ORE), new BlockState(Blocks.WHEAT), new BlockState(Blocks.GRAVEL))) {
            BlockDropsEvent drops = post(new BlockDropsEvent(state, List.of(new ItemEntity(new ItemStack(Items.GOLD_INGOT, 2))), player, 0));
            assertEquals(5, drops.getDrops().get(0).getItem().getCount());
        }
        // A 63-ingot drop ends at 64, so the bonus stops at a full stack instead of adding all
        // three.
        BlockDropsEvent full = post(new BlockDropsEvent(new BlockState(ORE), List.of(new ItemEntity(new ItemStack(Items.GOLD_INGOT, 63))), player, 0));
        assertEquals(64, full.getDrops().get(0).getItem().getCount());
        // A block with no tag and no vanilla match gets no bonus.
        BlockDropsEvent plain = post(new BlockDropsEvent(new BlockState(new Block()), List.of(new ItemEntity(new ItemStack(Items.GOLD_INGOT, 2))), player, 0));
        assertEquals(2, plain.getDrops().get(0).getItem().getCount());
        // With every draw at zero the bonus is zero, even on an ore.
        player.random = at(0.0F);
        BlockDropsEvent none = post(new BlockDropsEvent(new BlockState(ORE), List.of(new ItemEntity(new ItemStack(Items.GOLD_INGOT, 2))), player, 0));
        assertEquals(2, none.getDrops().get(0).getItem().getCount());
    }

    @Test
    void knowledgeAppleBoostsBlockAndMobExperience() {
        Player player = eat(AncientApples.APPLE_OF_KNOWLEDGE, 1);
        assertEquals(1.0, player.getAttributeValue(AncientApples.XP_BOOST_ATTRIBUTE));
        // Block experience 7 becomes 10 when a player breaks the block, and stays 7 when the
        // breaker is null.
        assertEquals(10, post(new BlockDropsEvent(new BlockState(new Block()), List.of(), player, 7)).getDroppedExperience());
        assertEquals(7, post(new BlockDropsEvent(new BlockState(new Block()), List.of(), null, 7)).getDroppedExperience());

        Piglin piglin = new Piglin(new Level(false));
        // Mob experience 10 becomes 15 from the boost alone; adding looting 1 raises it to 19;
        // with no attacking player it stays 10.
        assertEquals(15, post(new LivingExperienceDropEvent(piglin, player, 10)).getDroppedExperience());
        add(player, AncientApples.LOOTING_ATTRIBUTE, 1.0);
        assertEquals(19, post(new LivingExperienceDropEvent(piglin, player, 10)).getDroppedExperience());
        assertEquals(10, post(new LivingExperienceDropEvent(piglin, null, 10)).getDroppedExperience());
    }

    @Test
    void hardeningAppleAddsArmorEachLevelAndResistanceAtEvenLevels() {
        // Each apple adds 2 armor and 2 toughness, but resistance_point grows only at even levels:
        // 0 after one apple, 0.1 after three, 0.2 after four.
        Player player = eat(AncientApples.APPLE_OF_HARDENING, 1);
        assertEquals(2.0, player.getAttributeValue(Attributes.ARMOR));
        assertEquals(2.0, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        assertEquals(0.0, player.getAttributeValue(AncientApples.RESISTANCE_POINT_ATTRIBUTE));
        eat(player, AncientApples.APPLE_OF_HARDENING, 2);
        assertEquals(6.0, player.getAttributeValue(Attributes.ARMOR));
        assertEquals(0.1, player.getAttributeValue(AncientApples.RESISTANCE_POINT_ATTRIBUTE), 1e-9);
        eat(player, AncientApples.APPLE_OF_HARDENING, 1);
        assertEquals(0.2, player.getAttributeValue(AncientApples.RESISTANCE_POINT_ATTRIBUTE), 1e-9);
        // At level four a generic 10-point hit comes out as 9.6.
        assertEquals(9.6F, post(new LivingIncomingDamageEvent(player, source("generic"), 10.0F)).getAmount(), 1e-5);
    }

    @SafeVarargs
    private static DamageSource source(String name, TagKey<DamageType>... tags) {
        // Builds a damage source from a vanilla type name plus optional tags; the withering checks
        // look at these names and at the fire tag.
        return new DamageSource(ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("minecraft", name)),
                new DamageType(name), List.of(tags));
    }

    @Test
    void damageLosesArmorPointsFirstThenCappedToughnessAndResistanceCuts() {
        Player player = new Player(new Level(false));
        // With no points at all the hit passes through unchanged.
        assertEquals(10.0F, post(new LivingIncomingDamageEvent(player, source("generic"), 10.0F)).getAmount());
        add(player, AncientApples.ARMOR_POINT_ATTRIBUTE, 3.0);
        add(player, AncientApples.TOUGHNESS_POINT_ATTRIBUTE, 100.0);
        add(player, AncientApples.RESISTANCE_POINT_ATTRIBUTE, 0.7);
        // Armor points come off first (10 - 3 = 7); toughness 100 then only cuts to 0.2 and
        // resistance 0.7 only to 0.9, so both cuts are capped: 7 × 0.2 × 0.9 = 1.26.
        assertEquals(7.0F * 0.2F * 0.9F, post(new LivingIncomingDamageEvent(player, source("generic"), 10.0F)).getAmount(), 1e-5);
        // A 2-point hit minus 3 armor points ends at zero, never a negative amount.
        assertEquals(0.0F, post(new LivingIncomingDamageEvent(player, source("generic"), 2.0F)).getAmount());
    }

    @Test
    void witheringAppleCancelsWitherAndFireDamageAndTheWitherEffect() {
        Player player = eat(AncientApples.APPLE_OF_WITHERING, 1);
        assertEquals(1.0, player.getAttributeValue(AncientApples.WITHER_IMMUNITY_ATTRIBUTE));
        // Wither, wither skull, wither rose and any fire-tagged source are cancelled outright for
        // the eater.
        for (DamageSource source : List.of(source("wither"), source("wither_skull"), source("in_fire", DamageTypeTags.IS_FIRE), source("wither_rose"))) {
            assertTrue(post(new LivingIncomingDamageEvent(player, source, 4.0F)).isCanceled());
        }
        // A generic hit on the eater, and a wither hit on a player who never ate, both go through.
        assertFalse(post(new LivingIncomingDamageEvent(player, source("generic"), 4.0F)).isCanceled());
        assertFalse(post(new LivingIncomingDamageEvent(new Player(new Level(false)), source("wither"), 4.0F)).isCanceled());
        // Withering blocks only the wither effect; darkness keeps the default result.
        assertEquals(MobEffectEvent.Applicable.Result.DO_NOT_APPLY, applicable(player, MobEffects.WITHER));
        assertEquals(MobEffectEvent.Applicable.Result.DEFAULT, applicable(player, MobEffects.DARKNESS));
    }

    private static MobEffectEvent.Applicable.Result applicable(LivingEntity entity, MobEffect effect) {
        // Reads back the Applicable result, which stays DEFAULT unless a handler changed it.
        return post(new MobEffectEvent.Applicable(entity, new MobEffectInstance(effect))).getResult();
    }

    @Test
    void darknessAppleSilencesThePlayerAndBlocksTheDarknessEffect() {
        // Two apples still give 1 for both flags, so these work as on/off values, not counts.
        Player player = eat(AncientApples.APPLE_OF_DARKNESS, 2);
        assertEquals(1.0, player.getAttributeValue(AncientApples.SILENT_WALK_ATTRIBUTE));
        assertEquals(1.0, player.getAttributeValue(AncientApples.DARKNESS_IMMUNITY_ATTRIBUTE));
        assertEquals(MobEffectEvent.Applicable.Result.DO_NOT_APPLY, applicable(player, MobEffects.DARKNESS));
        assertEquals(MobEffectEvent.Applicable.Result.DEFAULT, applicable(player, MobEffects.WITHER));
        // The eater's vanilla game events are cancelled, which silences them; another player's
        // events are not.
        assertTrue(post(new VanillaGameEvent(player)).isCanceled());
        assertFalse(post(new VanillaGameEvent(new Player(new Level(false)))).isCanceled());
    }

    @Test
    void mermaidAppleStopsDrowningRefillsAirAndSpeedsSwimming() {
        // Swim speed counts levels (2 after two apples) while water breathing stays at 1.
        Player player = eat(AncientApples.APPLE_OF_MERMAID, 2);
        assertEquals(2.0, player.getAttributeValue(AncientApples.SWIM_SPEED_ATTRIBUTE));
        assertEquals(1.0, player.getAttributeValue(AncientApples.WATER_BREATHING_ATTRIBUTE));
        assertTrue(post(new LivingDrownEvent(player)).isCanceled());
        assertFalse(post(new LivingDrownEvent(new Player(new Level(false)))).isCanceled());

        // Out of water the pre-tick leaves both air and swim efficiency alone.
        player.setAirSupply(10);
        post(new PlayerTickEvent.Pre(player));
        assertEquals(10, player.getAirSupply());
        assertEquals(0.0, player.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY));
        // In water air is refilled to 300, but with no forward input (zza is 0) no swim boost is
        // applied yet.
        player.wasTouchingWater = true;
        post(new PlayerTickEvent.Pre(player));
        assertEquals(300, player.getAirSupply());
        assertEquals(0.0, player.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY));
        player.zza = 1.0F;
        post(new PlayerTickEvent.Pre(player));
        post(new PlayerTickEvent.Pre(player));
        // After two ticks with forward input, efficiency reaches 1.92 for swim level 2.
        assertEquals(1.92, player.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY), 1e-9);
    }

    @Test
    void greedAppleCalmsPiglinsAndGivesGoldEveryMinute() {
        Player player = eat(AncientApples.APPLE_OF_GREED, 2);
        assertEquals(2.0, player.getAttributeValue(AncientApples.GOLD_BONUS_ATTRIBUTE));
        for (LivingEntity piglin : List.of(new Piglin(new Level(false)), new PiglinBrute(new Level(false)))) {
            // Piglins and piglin brutes that try to target the eater are cancelled and left with
            // no target.
            LivingChangeTargetEvent target = post(new LivingChangeTargetEvent(piglin, player));
            assertTrue(target.isCanceled());
            assertNull(target.getNewAboutToBeSetTarget());
        }
        // A target change by anything that is not a piglin is left alone.
        assertFalse(post(new LivingChangeTargetEvent(new Player(new Level(false)), player)).isCanceled());
        // This player has the gold_bonus value but never ate the apple and is still targeted, so
        // calming depends on what eating sets, not on this attribute.
        Player unflagged = new Player(new Level(false));
        add(unflagged, AncientApples.GOLD_BONUS_ATTRIBUTE, 2.0);
        assertFalse(post(new LivingChangeTargetEvent(new Piglin(new Level(false)), unflagged)).isCanceled());

        // The first 1199 post-ticks give nothing; the 1200th gives 2 ingots, one per gold_bonus
        // level.
        for (int tick = 1; tick < 1200; tick++) {
            post(new PlayerTickEvent.Post(player));
        }
        assertEquals(0, player.getInventory().countItem(Items.GOLD_INGOT));
        post(new PlayerTickEvent.Post(player));
        assertEquals(2, player.getInventory().countItem(Items.GOLD_INGOT));

        // On a client-side level no gold is given, even after 1200 ticks.
        Player client = eat(new Player(new Level(true)), AncientApples.APPLE_OF_GREED, 1);
        for (int tick = 0; tick < 1200; tick++) {
            post(new PlayerTickEvent.Post(client));
        }
        assertEquals(0, client.getInventory().countItem(Items.GOLD_INGOT));
    }

    @Test
    void deathCloneBringsBackTagsAndModifiers() {
        // Hardening level 3 plus one of each of the first six apples, so every apple except
        // mermaid has set something.
        Player old = eat(AncientApples.APPLE_OF_HARDENING, 3);
        for (DeferredHolder<Item, Item> apple : APPLES.subList(0, 6)) {
            eat(old, apple, 1);
        }
        // With wasDeath true every attribute value is carried over, including hardening's 0.1
        // resistance, along with the tags eating set and the hardening count of 3.
        Player respawned = post(new PlayerEvent.Clone(new Player(new Level(false)), old, true)).getEntity();
        for (Attribute attribute : old.attributes.keySet()) {
            assertEquals(old.getAttributeValue(() -> attribute), respawned.getAttributeValue(() -> attribute), 1e-9);
        }
        assertEquals(0.1, respawned.getAttributeValue(AncientApples.RESISTANCE_POINT_ATTRIBUTE), 1e-9);
        assertTrue(AncientApples.hasPlayerTag(respawned, AncientApples.PIGLIN_TAG));
        assertTrue(AncientApples.hasPlayerTag(respawned, AncientApples.LAPIS_TAG));
        assertEquals(3, AncientApples.getPlayerTag(respawned, AncientApples.HARDENING_TAG));

        // With wasDeath false the new player gets neither the hardening count nor its armor.
        Player returned = post(new PlayerEvent.Clone(new Player(new Level(false)), old, false)).getEntity();
        assertEquals(0, AncientApples.getPlayerTag(returned, AncientApples.HARDENING_TAG));
        assertEquals(0.0, returned.getAttributeValue(Attributes.ARMOR));
    }

    @ParameterizedTest
    @CsvSource({"chests/village/village_weaponsmith, apple_of_fortunate, 0.25", "chests/ancient_city, apple_of_darkness, 0.15",
            "chests/stronghold_corridor, apple_of_knowledge, 0.65", "chests/bastion_treasure, apple_of_greed, 0.55",
            "chests/nether_bridge, apple_of_withering, 0.2", "chests/end_city_treasure, apple_of_hardening, 0.65",
            "entities/elder_guardian, apple_of_mermaid, 1.0", "chests/simple_dungeon, , 0", "entities/village_zombie, , 0"})
    void lootTablesGetOnePoolWithTheirApple(String path, String apple, float chance) {
        LootTable table = post(new LootTableLoadEvent(new LootTable(Identifier.fromNamespaceAndPath("minecraft", path)))).getTable();
        List<Item> expected = apple == null ? List.of() : List.of(BuiltInRegistries.ITEM.getValue(AncientApples.modId(apple)));
        // A draw just below the chance yields the apple and a draw equal to it yields nothing, so
        // the roll succeeds only strictly below; for the apple-less rows chance is 0, so even a
        // draw of -0.01 yields nothing.
        assertEquals(expected, table.getRandomItems(at(chance - 0.01F)).stream().map(ItemStack::getItem).toList());
        assertEquals(List.of(), table.getRandomItems(at(chance)));
    }
}
