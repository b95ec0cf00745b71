/*
 * Sets up the mod: it registers nine custom player attributes, seven always-edible apple items, a
 * creative tab listing the apples, and a player attribute set that adds the custom attributes to
 * the vanilla ones. The static attribute and item fields start as null and are filled only in
 * onInitialize, so everything else depends on that method having run. saveLevels and restoreLevels
 * share the savedLevels map: saveLevels stores one snapshot per player UUID, and the respawn hook
 * hands that snapshot to restoreLevels, which removes it and turns each positive value into a
 * permanent ADD_VALUE modifier. A loot table hook adds at most one apple pool to chest tables
 * whose path matches, and to the elder guardian table.
 */
package com.sollenor.ancientapples;

import com.sollenor.ancientapples.item.DarknessAppleItem;
import com.sollenor.ancientapples.item.FortuneAppleItem;
import com.sollenor.ancientapples.item.GreedAppleItem;
import com.sollenor.ancientapples.item.HardeningAppleItem;
import com.sollenor.ancientapples.item.KnowledgeAppleItem;
import com.sollenor.ancientapples.item.MermaidAppleItem;
import com.sollenor.ancientapples.item.WitheringAppleItem;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

public class AncientApples implements ModInitializer {

    /**
     * Namespace for every registry id and modifier id built by id(), and for the attribute
     * description keys built in reg.
     */
    public static final String MOD_ID = "ancient_apples";

    /**
     * All nine attribute holders stay null until onInitialize assigns them, so reading them
     * earlier yields null.
     */
    public static Holder<Attribute> FORTUNE_ATTRIBUTE;
    public static Holder<Attribute> SILENT_WALK_ATTRIBUTE;
    public static Holder<Attribute> SWIM_SPEED_ATTRIBUTE;
    public static Holder<Attribute> WATER_BREATHING_ATTRIBUTE;
    public static Holder<Attribute> XP_BOOST_ATTRIBUTE;
    public static Holder<Attribute> GOLD_BONUS_ATTRIBUTE;
    public static Holder<Attribute> RESISTANCE_POINT_ATTRIBUTE;
    public static Holder<Attribute> WITHER_IMMUNITY_ATTRIBUTE;
    public static Holder<Attribute> DARKNESS_IMMUNITY_ATTRIBUTE;

    /**
     * Builds a RangedAttribute with default 0 and bounds [min, max], using a translation key made
     * from this mod's namespace and the given name. It then registers the attribute under id(name)
     * and returns the holder that later code uses for lookups and modifiers.
     */
    private static Holder<Attribute> reg(String name, double min, double max) {
        Attribute attribute = new RangedAttribute(
                Identifier.fromNamespaceAndPath(MOD_ID, name).toLanguageKey(),
                0.0D,
                min,
                max
        );
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, id(name), attribute);
    }

    /**
     * The apple items are also null until onInitialize registers them, and the creative tab icon
     * and loot hook read them afterwards.
     */
    public static Item APPLE_OF_FORTUNATE;
    public static Item APPLE_OF_DARKNESS;
    public static Item APPLE_OF_MERMAID;
    public static Item APPLE_OF_KNOWLEDGE;
    public static Item APPLE_OF_GREED;
    public static Item APPLE_OF_WITHERING;
    public static Item APPLE_OF_HARDENING;

    /**
     * The resource key is created and set on the properties before the factory runs. This way the
     * constructed item and its registry entry use the same key, and the typed instance is returned
     * so callers keep the subclass type.
     */
    private static <T extends Item> T item(String name, java.util.function.Function<Item.Properties, T> itemFactory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id(name));
        T item = itemFactory.apply(properties.setId(key));
        Registry.register(BuiltInRegistries.ITEM, key, item);
        return item;
    }

    /**
     * Every id in this class goes through here, so save keys, modifier ids and registry names all
     * share the MOD_ID namespace.
     */
    public static net.minecraft.resources.Identifier id(String name) {
        return net.minecraft.resources.Identifier.fromNamespaceAndPath(MOD_ID, name);
    }

    /**
     * Each call returns a new builder, so the items never share one. alwaysEdible lets the apple
     * be eaten even when the hunger bar is full.
     */
    static FoodProperties.Builder food() {
        return new FoodProperties.Builder().nutrition(20).saturationModifier(2.5f).alwaysEdible();
    }

    /**
     * Holds one attribute snapshot per player UUID, from saveLevels until restoreLevels removes
     * it. A concurrent map is used, so reads and writes on it need no external locking.
     */
    private static final java.util.Map<java.util.UUID, java.util.Map<String, Double>> savedLevels = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Shared per-UUID tick counter map. It is exposed only through getGoldTick.
     */
    private static final java.util.Map<java.util.UUID, Integer> goldTicks = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Returns the whole shared map and ignores the player argument, so callers must look up or
     * write entries by UUID themselves.
     */
    public static java.util.Map<java.util.UUID, Integer> getGoldTick(net.minecraft.server.level.ServerPlayer player) {
        return goldTicks;
    }

    @Override
    public void onInitialize() {
        // Attributes are registered before the player attribute builder below adds them, because
        // that builder needs their holders to be non-null.
        FORTUNE_ATTRIBUTE = reg("fortune", 0, Double.MAX_VALUE);

        SILENT_WALK_ATTRIBUTE = reg("silent_walk", 0, Double.MAX_VALUE);
        SWIM_SPEED_ATTRIBUTE = reg("swim_speed", 0, Double.MAX_VALUE);
        WATER_BREATHING_ATTRIBUTE = reg("water_breathing", 0, Double.MAX_VALUE);
        XP_BOOST_ATTRIBUTE = reg("xp_boost", 0, Double.MAX_VALUE);
        GOLD_BONUS_ATTRIBUTE = reg("gold_bonus", 0, Double.MAX_VALUE);
        RESISTANCE_POINT_ATTRIBUTE = reg("resistance_point", 0, Double.MAX_VALUE);
        WITHER_IMMUNITY_ATTRIBUTE = reg("wither_immunity", 0, Double.MAX_VALUE);
        DARKNESS_IMMUNITY_ATTRIBUTE = reg("darkness_immunity", 0, Double.MAX_VALUE);

        // Every apple uses the same food settings and differs only in its item class and rarity.
        APPLE_OF_FORTUNATE = item("apple_of_fortunate", FortuneAppleItem::new, new Item.Properties().food(food().build()).rarity(Rarity.RARE));
        APPLE_OF_DARKNESS = item("apple_of_darkness", DarknessAppleItem::new, new Item.Properties().food(food().build()).rarity(Rarity.EPIC));
        APPLE_OF_MERMAID = item("apple_of_mermaid", MermaidAppleItem::new, new Item.Properties().food(food().build()).rarity(Rarity.RARE));
        APPLE_OF_KNOWLEDGE = item("apple_of_knowledge", KnowledgeAppleItem::new, new Item.Properties().food(food().build()).rarity(Rarity.RARE));
        APPLE_OF_GREED = item("apple_of_greed", GreedAppleItem::new, new Item.Properties().food(food().build()).rarity(Rarity.RARE));
        APPLE_OF_WITHERING = item("apple_of_withering", WitheringAppleItem::new, new Item.Properties().food(food().build()).rarity(Rarity.EPIC));
        APPLE_OF_HARDENING = item("apple_of_hardening", HardeningAppleItem::new, new Item.Properties().food(food().build()).rarity(Rarity.RARE));

        // The tab's icon supplier and item list read the static item fields lazily, after the
        // registrations above have filled them.
        ResourceKey<CreativeModeTab> tabKey = ResourceKey.create(Registries.CREATIVE_MODE_TAB, id("ancient_apples_tab"));
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, tabKey, CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                .icon(() -> new ItemStack(APPLE_OF_FORTUNATE))
                .title(Component.translatable("itemGroup.ancient_apples"))
                .displayItems((params, output) -> {
                    // The order of these accept calls is the order in which the apples appear in
                    // the tab.
                    output.accept(APPLE_OF_FORTUNATE);
                    output.accept(APPLE_OF_DARKNESS);
                    output.accept(APPLE_OF_MERMAID);
                    output.accept(APPLE_OF_KNOWLEDGE);
                    output.accept(APPLE_OF_GREED);
                    output.accept(APPLE_OF_WITHERING);
                    output.accept(APPLE_OF_HARDENING);
                }).build()
        );

        {
            // The builder starts from the vanilla player attributes because registering it sets
            // the player's whole default attribute set. Each custom attribute is added with base
            // 0.0.
            var builder = net.minecraft.world.entity.player.Player.createAttributes();
            builder.add(FORTUNE_ATTRIBUTE, 0.0);
            builder.add(SILENT_WALK_ATTRIBUTE, 0.0);
            builder.add(SWIM_SPEED_ATTRIBUTE, 0.0);
            builder.add(WATER_BREATHING_ATTRIBUTE, 0.0);
            builder.add(XP_BOOST_ATTRIBUTE, 0.0);
            builder.add(GOLD_BONUS_ATTRIBUTE, 0.0);
            builder.add(RESISTANCE_POINT_ATTRIBUTE, 0.0);
            builder.add(WITHER_IMMUNITY_ATTRIBUTE, 0.0);
            builder.add(DARKNESS_IMMUNITY_ATTRIBUTE, 0.0);
            net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry.register(
                    net.minecraft.world.entity.EntityType.PLAYER, builder);
        }

        // Each respawn consumes whatever snapshot savedLevels holds for the player's UUID. Without
        // an earlier saveLevels call, nothing is restored.
        net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            restoreLevels(newPlayer);
        });

        net.fabricmc.fabric.api.loot.v3.LootTableEvents.MODIFY.register((key, tableBuilder, source, registries) -> {
            // Only the path is checked, so a matching table from any namespace is affected as
            // well.
            String path = key.identifier().getPath();
            // Only chest loot tables, whose path contains "chests/", and the elder guardian's table
            // go any further.
            if (!path.contains("chests/") && !path.contains("elder_guardian")) return;

            // The branches are tested in order and the first match wins, so a path holding two
            // keywords gets only the earlier apple. For example,
            // "chests/village/village_weaponsmith" gets the fortune apple at 0.25. A table that
            // passes the filter but matches no branch leaves appleToAdd null, so its 0.05 default
            // is never used.
            net.minecraft.world.item.Item appleToAdd = null;
            float chance = 0.05f;

            if (path.contains("village")) {
                appleToAdd = APPLE_OF_FORTUNATE;
                chance = 0.25f;
            } else if (path.contains("ancient_city")) {
                appleToAdd = APPLE_OF_DARKNESS;
                chance = 0.15f;
            } else if (path.contains("stronghold")) {
                appleToAdd = APPLE_OF_KNOWLEDGE;
                chance = 0.65f;
            } else if (path.contains("bastion")) {
                appleToAdd = APPLE_OF_GREED;
                chance = 0.55f;
            } else if (path.contains("nether_bridge")) {
                appleToAdd = APPLE_OF_WITHERING;
                chance = 0.20f;
            } else if (path.contains("end_city")) {
                appleToAdd = APPLE_OF_HARDENING;
                chance = 0.65f;
            } else if (path.contains("elder_guardian")) {
                // An elder guardian table passes the filter only through its name, and it reaches
                // this branch unless its path also holds an earlier keyword. It then drops the
                // mermaid apple every time.
                appleToAdd = APPLE_OF_MERMAID;
                chance = 1.0f;
            }

            // One new pool with a single entry is appended, and a random-chance condition gates
            // that entry. Each generated table therefore gains at most one apple and keeps all of
            // its existing pools.
            if (appleToAdd != null) {
                tableBuilder.withPool(net.minecraft.world.level.storage.loot.LootPool.lootPool()
                        .add(net.minecraft.world.level.storage.loot.entries.LootItem.lootTableItem(appleToAdd)
                                .when(net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition.randomChance(chance))));
            }
        });
    }

    /**
     * Records each attribute's current total value (for vanilla luck, armor and toughness, only
     * this mod's own modifier, so that worn gear is not saved)
     * under short keys. The keys must match the ones restoreLevels reads. A player with none of
     * these attributes leaves any earlier snapshot in place, because an empty map is never stored.
     */
    public static void saveLevels(net.minecraft.server.level.ServerPlayer player) {
        java.util.Map<String, Double> levels = new java.util.concurrent.ConcurrentHashMap<>();
        // Pairs each short save key with its holder. The keys are the exact strings restoreLevels
        // looks up.
        record Attr(String name, Holder<Attribute> attribute) {}

        for (Attr a : new Attr[]{
                new Attr("fortune", FORTUNE_ATTRIBUTE),
                new Attr("silent", SILENT_WALK_ATTRIBUTE),
                new Attr("swim", SWIM_SPEED_ATTRIBUTE),
                new Attr("wb", WATER_BREATHING_ATTRIBUTE),
                new Attr("xp", XP_BOOST_ATTRIBUTE),
                new Attr("gold", GOLD_BONUS_ATTRIBUTE),
                new Attr("resist", RESISTANCE_POINT_ATTRIBUTE),
                new Attr("wither", WITHER_IMMUNITY_ATTRIBUTE),
                new Attr("dark", DARKNESS_IMMUNITY_ATTRIBUTE)
        }) {
            // getValue is the attribute's total after every modifier, not just one modifier's
            // amount, so all sources on the custom attribute are captured together.
            var inst = player.getAttribute(a.attribute());
            if (inst != null) levels.put(a.name(), inst.getValue());
        }

        // For vanilla attributes, the save key is derived from the holder. Anything that is
        // neither armor nor toughness is saved as "luck". The modifier id is the key plus "_modifier".
        for (Holder<Attribute> a : new Holder[]{Attributes.LUCK, Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS}) {
            // For these vanilla attributes only the amount of this mod's modifier is read.
            // getModifierValue returns 0.0 when that modifier is absent, so an entry of 0.0 is
            // still stored.
            var inst = player.getAttribute(a);
            if (inst != null) {
                String name = Attributes.ARMOR.equals(a) ? "armor"
                        : Attributes.ARMOR_TOUGHNESS.equals(a) ? "toughness" : "luck";
                levels.put(name, getModifierValue(player, a, id(name + "_modifier")));
            }
        }

        if (!levels.isEmpty()) savedLevels.put(player.getUUID(), levels);
    }

    /**
     * remove makes each snapshot single-use, so a second respawn with no new save restores
     * nothing. Only values above zero are reapplied, and zero or missing entries are skipped.
     */
    public static void restoreLevels(net.minecraft.server.level.ServerPlayer player) {
        java.util.Map<String, Double> levels = savedLevels.remove(player.getUUID());
        if (levels == null) return;

        Double val;
        // A saved fortune value also sets the luck modifier. The "luck" entry below uses the same
        // modifier id, so it overrides this one when positive. For example, fortune 3 and luck 2
        // leave a luck modifier of 2, while fortune 3 and luck 0 leave 3.
        if ((val = levels.get("fortune")) != null && val > 0) {
            applyModifier(player, FORTUNE_ATTRIBUTE, id("fortune_modifier"), val);
            applyModifier(player, Attributes.LUCK, id("luck_modifier"), val);
        }
        if ((val = levels.get("silent")) != null && val > 0) applyModifier(player, SILENT_WALK_ATTRIBUTE, id("silent_modifier"), val);
        if ((val = levels.get("swim")) != null && val > 0) applyModifier(player, SWIM_SPEED_ATTRIBUTE, id("swim_speed_modifier"), val);
        if ((val = levels.get("wb")) != null && val > 0) applyModifier(player, WATER_BREATHING_ATTRIBUTE, id("water_breathing_modifier"), val);
        if ((val = levels.get("xp")) != null && val > 0) applyModifier(player, XP_BOOST_ATTRIBUTE, id("xp_boost_modifier"), val);
        if ((val = levels.get("gold")) != null && val > 0) applyModifier(player, GOLD_BONUS_ATTRIBUTE, id("gold_bonus_modifier"), val);
        // The modifier id here is "resistance_modifier", not the attribute's name. applyModifier
        // replaces only a modifier with the same id, so a different id would add a second modifier
        // instead of replacing this one.
        if ((val = levels.get("resist")) != null && val > 0) applyModifier(player, RESISTANCE_POINT_ATTRIBUTE, id("resistance_modifier"), val);
        if ((val = levels.get("wither")) != null && val > 0) applyModifier(player, WITHER_IMMUNITY_ATTRIBUTE, id("wither_immunity_modifier"), val);
        if ((val = levels.get("dark")) != null && val > 0) applyModifier(player, DARKNESS_IMMUNITY_ATTRIBUTE, id("darkness_immunity_modifier"), val);
        if ((val = levels.get("luck")) != null && val > 0) applyModifier(player, Attributes.LUCK, id("luck_modifier"), val);
        if ((val = levels.get("armor")) != null && val > 0) applyModifier(player, Attributes.ARMOR, id("armor_modifier"), val);
        if ((val = levels.get("toughness")) != null && val > 0) applyModifier(player, Attributes.ARMOR_TOUGHNESS, id("toughness_modifier"), val);
    }

    /**
     * Removing the id first makes each call replace the previous modifier instead of stacking on
     * it. ADD_VALUE adds the level to the attribute's base, and when the player lacks the
     * attribute the call does nothing.
     */
    public static void applyModifier(net.minecraft.world.entity.player.Player player, Holder<Attribute> attribute, net.minecraft.resources.Identifier id, double level) {
        var inst = player.getAttribute(attribute);
        if (inst == null) return;
        inst.removeModifier(id);
        inst.addPermanentModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                id, level, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * Returns 0.0 both when the attribute is missing and when no modifier with this id exists, so
     * those cases cannot be told apart from a modifier worth zero.
     */
    public static double getModifierValue(net.minecraft.world.entity.player.Player player, Holder<Attribute> attribute, net.minecraft.resources.Identifier id) {
        var inst = player.getAttribute(attribute);
        if (inst == null) return 0.0;
        var mod = inst.getModifier(id);
        return mod != null ? mod.amount() : 0.0;
    }
}
