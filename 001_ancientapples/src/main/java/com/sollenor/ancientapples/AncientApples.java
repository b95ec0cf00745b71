/*
 * Registers seven edible apple items, a creative tab that lists them, and twelve player
 * attributes, all under one mod namespace. When a player eats an apple, the item raises a counter,
 * sets a flag, or both, in the player's persistent data. It then rewrites permanent attribute
 * modifiers whose amounts are derived from that stored state. Each modifier has a fixed
 * identifier, so every write first removes the old modifier and then adds the new one, which
 * replaces the value instead of stacking it. restoreAttributes rebuilds the same modifiers on the
 * server from persistent data alone, so it and the item classes must use the same keys,
 * identifiers and formulas.
 */
package com.sollenor.ancientapples;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * NeoForge matches this value against the mod id in the mod's metadata, constructs this class once
 * at load, and passes the mod event bus to the constructor.
 */
@Mod(AncientApples.MOD_ID)
public class AncientApples {
    /**
     * Namespace for every item, tab, attribute and modifier identifier built in this class,
     * directly or through modId; changing it renames all of them at once.
     */
    public static final String MOD_ID = "ancient_apples";

    /**
     * Entries become real items only once this register is attached to the mod bus in the
     * constructor; calling get() on a DeferredItem before registration has run fails.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<net.minecraft.world.item.CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);

    /**
     * Kept private because callers reach the attributes only through the holders below; it is
     * attached to the mod bus in the constructor like the other registers.
     */
    private static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(Registries.ATTRIBUTE, MOD_ID);

    /**
     * Every apple gives 20 nutrition with saturation modifier 2.5; vanilla computes saturation as
     * nutrition × modifier × 2, here 100, capped at the food level, so one apple fills both bars.
     * alwaysEdible allows eating at full hunger, which matters because the effects come only from
     * eating. The function receives the properties built by the last supplier, after the register
     * has set the item id on them.
     */
    public static final DeferredItem<Item> APPLE_OF_FORTUNATE = ITEMS.registerItem("apple_of_fortunate",
            properties -> new FortuneAppleItem(properties
                    .rarity(Rarity.RARE)
                    .food(new FoodProperties.Builder()
                            .nutrition(20)
                            .saturationModifier(2.5F)
                            .alwaysEdible()
                            .build())),
            () -> new Item.Properties());

    /**
     * Same food values as the fortune apple; only the item class, and so the effect applied on
     * eating, differs.
     */
    public static final DeferredItem<Item> APPLE_OF_DARKNESS = ITEMS.registerItem("apple_of_darkness",
            properties -> new DarknessAppleItem(properties
                    .rarity(Rarity.RARE)
                    .food(new FoodProperties.Builder()
                            .nutrition(20)
                            .saturationModifier(2.5F)
                            .alwaysEdible()
                            .build())),
            () -> new Item.Properties());

    public static final DeferredItem<Item> APPLE_OF_MERMAID = ITEMS.registerItem("apple_of_mermaid",
            properties -> new MermaidAppleItem(properties
                    .rarity(Rarity.RARE)
                    .food(new FoodProperties.Builder()
                            .nutrition(20)
                            .saturationModifier(2.5F)
                            .alwaysEdible()
                            .build())),
            () -> new Item.Properties());

    public static final DeferredItem<Item> APPLE_OF_KNOWLEDGE = ITEMS.registerItem("apple_of_knowledge",
            properties -> new KnowledgeAppleItem(properties
                    .rarity(Rarity.RARE)
                    .food(new FoodProperties.Builder()
                            .nutrition(20)
                            .saturationModifier(2.5F)
                            .alwaysEdible()
                            .build())),
            () -> new Item.Properties());

    /**
     * Uncommon rather than rare, which changes only how the item name is coloured.
     */
    public static final DeferredItem<Item> APPLE_OF_GREED = ITEMS.registerItem("apple_of_greed",
            properties -> new GreedAppleItem(properties
                    .rarity(Rarity.UNCOMMON)
                    .food(new FoodProperties.Builder()
                            .nutrition(20)
                            .saturationModifier(2.5F)
                            .alwaysEdible()
                            .build())),
            () -> new Item.Properties());

    /**
     * No rarity call, so this apple keeps the default rarity from Item.Properties.
     */
    public static final DeferredItem<Item> APPLE_OF_WITHERING = ITEMS.registerItem("apple_of_withering",
            properties -> new WitheringAppleItem(properties
                    .food(new FoodProperties.Builder()
                            .nutrition(20)
                            .saturationModifier(2.5F)
                            .alwaysEdible()
                            .build())),
            () -> new Item.Properties());

    public static final DeferredItem<Item> APPLE_OF_HARDENING = ITEMS.registerItem("apple_of_hardening",
            properties -> new HardeningAppleItem(properties
                    .rarity(Rarity.UNCOMMON)
                    .food(new FoodProperties.Builder()
                            .nutrition(20)
                            .saturationModifier(2.5F)
                            .alwaysEdible()
                            .build())),
            () -> new Item.Properties());

    /**
     * The icon and the item list are suppliers evaluated after registration, so the DeferredItem
     * get() calls resolve there. The order of the accept calls is the order the apples appear in
     * the tab.
     */
    public static final DeferredHolder<net.minecraft.world.item.CreativeModeTab, net.minecraft.world.item.CreativeModeTab> ANCIENT_APPLES_TAB = CREATIVE_TABS.register("ancient_apples_tab", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.ancient_apples"))
            .icon(() -> new ItemStack(APPLE_OF_FORTUNATE.get()))
            .displayItems((parameters, output) -> {
                output.accept(APPLE_OF_FORTUNATE.get());
                output.accept(APPLE_OF_DARKNESS.get());
                output.accept(APPLE_OF_MERMAID.get());
                output.accept(APPLE_OF_KNOWLEDGE.get());
                output.accept(APPLE_OF_GREED.get());
                output.accept(APPLE_OF_WITHERING.get());
                output.accept(APPLE_OF_HARDENING.get());
            })
            .build());

    // Створюємо кастомні атрибути для розширеної функціональності
    public static final DeferredHolder<Attribute, Attribute> FORTUNE_ATTRIBUTE = ATTRIBUTES.register("fortune",
            () -> new RangedAttribute(MOD_ID + ":fortune", 0.0, 0.0, Double.MAX_VALUE).setSyncable(true));

    /**
     * Like the fortune attribute above, each attribute defaults to 0 with range 0 to
     * Double.MAX_VALUE, so summed modifiers are clamped at zero from below. The first argument is
     * the description key used for the display name, and setSyncable(true) lets the server send
     * the value to the client.
     */
    public static final DeferredHolder<Attribute, Attribute> LOOTING_ATTRIBUTE = ATTRIBUTES.register("looting",
            () -> new RangedAttribute(MOD_ID + ":looting", 0.0, 0.0, Double.MAX_VALUE).setSyncable(true));

    public static final DeferredHolder<Attribute, Attribute> SILENT_WALK_ATTRIBUTE = ATTRIBUTES.register("silent_walk",
            () -> new RangedAttribute(MOD_ID + ":silent_walk", 0.0, 0.0, Double.MAX_VALUE).setSyncable(true));

    public static final DeferredHolder<Attribute, Attribute> SWIM_SPEED_ATTRIBUTE = ATTRIBUTES.register("swim_speed",
            () -> new RangedAttribute(MOD_ID + ":swim_speed", 0.0, 0.0, Double.MAX_VALUE).setSyncable(true));

    public static final DeferredHolder<Attribute, Attribute> WATER_BREATHING_ATTRIBUTE = ATTRIBUTES.register("water_breathing",
            () -> new RangedAttribute(MOD_ID + ":water_breathing", 0.0, 0.0, Double.MAX_VALUE).setSyncable(true));

    public static final DeferredHolder<Attribute, Attribute> XP_BOOST_ATTRIBUTE = ATTRIBUTES.register("xp_boost",
            () -> new RangedAttribute(MOD_ID + ":xp_boost", 0.0, 0.0, Double.MAX_VALUE).setSyncable(true));

    public static final DeferredHolder<Attribute, Attribute> GOLD_BONUS_ATTRIBUTE = ATTRIBUTES.register("gold_bonus",
            () -> new RangedAttribute(MOD_ID + ":gold_bonus", 0.0, 0.0, Double.MAX_VALUE).setSyncable(true));

    public static final DeferredHolder<Attribute, Attribute> ARMOR_POINT_ATTRIBUTE = ATTRIBUTES.register("armor_point",
            () -> new RangedAttribute(MOD_ID + ":armor_point", 0.0, 0.0, Double.MAX_VALUE).setSyncable(true));

    public static final DeferredHolder<Attribute, Attribute> TOUGHNESS_POINT_ATTRIBUTE = ATTRIBUTES.register("toughness_point",
            () -> new RangedAttribute(MOD_ID + ":toughness_point", 0.0, 0.0, Double.MAX_VALUE).setSyncable(true));

    /**
     * The hardening apple and restoreAttributes write this one in steps of 0.1 for every two
     * hardening levels, so its values are fractional unlike the per-apple counts on the others.
     */
    public static final DeferredHolder<Attribute, Attribute> RESISTANCE_POINT_ATTRIBUTE = ATTRIBUTES.register("resistance_point",
            () -> new RangedAttribute(MOD_ID + ":resistance_point", 0.0, 0.0, Double.MAX_VALUE).setSyncable(true));

    public static final DeferredHolder<Attribute, Attribute> WITHER_IMMUNITY_ATTRIBUTE = ATTRIBUTES.register("wither_immunity",
            () -> new RangedAttribute(MOD_ID + ":wither_immunity", 0.0, 0.0, Double.MAX_VALUE).setSyncable(true));

    public static final DeferredHolder<Attribute, Attribute> DARKNESS_IMMUNITY_ATTRIBUTE = ATTRIBUTES.register("darkness_immunity",
            () -> new RangedAttribute(MOD_ID + ":darkness_immunity", 0.0, 0.0, Double.MAX_VALUE).setSyncable(true));

    /**
     * Keys in the player's persistent data compound. FORTUNE, LUCK, MERMAID, KNOWLEDGE, GREED and
     * HARDENING hold int levels read through getPlayerTag. DARKNESS, SILENT, WITHER, LAPIS and
     * PIGLIN hold booleans read through hasPlayerTag. restoreAttributes reads the same keys, so
     * renaming one drops any level already stored under the old name.
     */
    public static final String FORTUNE_TAG = "apple_fortune_level";
    public static final String LUCK_TAG = "apple_luck_level";

    public static final String DARKNESS_TAG = "apple_darkness_level";
    public static final String SILENT_TAG = "apple_silent_level";

    public static final String MERMAID_TAG = "apple_mermaid_level";

    public static final String KNOWLEDGE_TAG = "apple_knowledge_level";
    public static final String GREED_TAG = "apple_greed_level";
    public static final String WITHER_TAG = "apple_wither_level";
    public static final String HARDENING_TAG = "apple_hardening_level";

    public static final String LAPIS_TAG = "apple_knowledge_lapis";
    public static final String PIGLIN_TAG = "apple_greed_piglin";
    public static final String GOLD_TICK_TAG = "apple_greed_tick";

    /**
     * Order inside the constructor: the three deferred registers are attached first so their
     * entries register during the registry phase. Then the game-bus handlers are registered. The
     * two mod-bus listeners are added last, still before the attribute-modification and
     * common-setup events fire.
     */
    public AncientApples(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);
        ATTRIBUTES.register(modEventBus);

        // Registering a Class object subscribes only its static event-handler methods, not
        // instance methods.
        NeoForge.EVENT_BUS.register(LootTableHandler.class);
        NeoForge.EVENT_BUS.register(AttributeEventHandler.class);
        PlayerTickHandler.register();
        AttributeEventHandler.register();

        // Включаємо об'єднання підказок атрибутів
        NeoForgeMod.enableMergedAttributeTooltips();

        // The event type each listener receives is taken from the parameter type of the referenced
        // method.
        modEventBus.addListener(this::registerAttributes);
        modEventBus.addListener(this::setupAttributes);
    }

    // Додаємо атрибути гравцю
    public void registerAttributes(EntityAttributeModificationEvent event) {
        // Adds all twelve mod attributes to the player's attribute map at their default 0. Without
        // this, player.getAttribute returns null for them, and every apple and restoreAttributes
        // would throw a NullPointerException on the chained removeModifier call.
        event.add(EntityType.PLAYER, FORTUNE_ATTRIBUTE);
        event.add(EntityType.PLAYER, LOOTING_ATTRIBUTE);
        event.add(EntityType.PLAYER, SILENT_WALK_ATTRIBUTE);
        event.add(EntityType.PLAYER, SWIM_SPEED_ATTRIBUTE);
        event.add(EntityType.PLAYER, WATER_BREATHING_ATTRIBUTE);
        event.add(EntityType.PLAYER, XP_BOOST_ATTRIBUTE);
        event.add(EntityType.PLAYER, GOLD_BONUS_ATTRIBUTE);
        event.add(EntityType.PLAYER, ARMOR_POINT_ATTRIBUTE);
        event.add(EntityType.PLAYER, TOUGHNESS_POINT_ATTRIBUTE);
        event.add(EntityType.PLAYER, RESISTANCE_POINT_ATTRIBUTE);
        event.add(EntityType.PLAYER, WITHER_IMMUNITY_ATTRIBUTE);
        event.add(EntityType.PLAYER, DARKNESS_IMMUNITY_ATTRIBUTE);
    }

    // Позначаємо атрибути як синхронізовані
    public void setupAttributes(FMLCommonSetupEvent event) {
        // This runs at common setup, after the registries are filled, so get() resolves here; it
        // sets the same syncable flag the registration suppliers already set.
        FORTUNE_ATTRIBUTE.get().setSyncable(true);
        LOOTING_ATTRIBUTE.get().setSyncable(true);
        SILENT_WALK_ATTRIBUTE.get().setSyncable(true);
        SWIM_SPEED_ATTRIBUTE.get().setSyncable(true);
        WATER_BREATHING_ATTRIBUTE.get().setSyncable(true);
        XP_BOOST_ATTRIBUTE.get().setSyncable(true);
        GOLD_BONUS_ATTRIBUTE.get().setSyncable(true);
        ARMOR_POINT_ATTRIBUTE.get().setSyncable(true);
        TOUGHNESS_POINT_ATTRIBUTE.get().setSyncable(true);
        RESISTANCE_POINT_ATTRIBUTE.get().setSyncable(true);
        WITHER_IMMUNITY_ATTRIBUTE.get().setSyncable(true);
        DARKNESS_IMMUNITY_ATTRIBUTE.get().setSyncable(true);
    }

    /**
     * Identifiers compare by namespace and path. The modId calls in restoreAttributes therefore
     * produce ids equal to the static ones held by the apple classes, which is what lets
     * removeModifier find the modifier an apple added.
     */
    public static Identifier modId(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Each apple raises the stored fortune level by one and sets both vanilla luck and the fortune
     * attribute to exactly that level. For example, the third apple gives level 3, a luck modifier
     * of +3 and fortune +3.
     */
    public static class FortuneAppleItem extends Item {
        /**
         * Fixed modifier ids; restoreAttributes builds ids with the same paths, and the two must
         * stay equal so a restore replaces the modifier added here instead of adding a second one.
         */
        private static final Identifier LUCK_MODIFIER_ID = AncientApples.modId("luck_modifier");
        private static final Identifier FORTUNE_MODIFIER_ID = AncientApples.modId("fortune_modifier");

        public FortuneAppleItem(Properties properties) {
            super(properties);
        }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
            // Non-player entities that finish eating get only what the base item call gives.
            if (entity instanceof Player player) {
                // A missing key reads as 0, so the first apple yields level 1.
                int currentFortune = getPlayerTag(player, FORTUNE_TAG);
                int newFortuneLevel = currentFortune + 1;

                player.getPersistentData().putInt(FORTUNE_TAG, newFortuneLevel);
                // The luck level is stored under its own key with the same value;
                // restoreAttributes reads only the fortune key when rebuilding both modifiers.
                player.getPersistentData().putInt(LUCK_TAG, newFortuneLevel);

                // Remove before add: adding a modifier whose id is already present throws, while
                // removing an absent one does nothing. The pair therefore works on the first apple
                // and on every later one, replacing the amount rather than summing.
                player.getAttribute(Attributes.LUCK).removeModifier(LUCK_MODIFIER_ID);
                player.getAttribute(Attributes.LUCK).addPermanentModifier(
                        new AttributeModifier(LUCK_MODIFIER_ID, newFortuneLevel * 1.0,
                                AttributeModifier.Operation.ADD_VALUE));

                player.getAttribute(AncientApples.FORTUNE_ATTRIBUTE).removeModifier(FORTUNE_MODIFIER_ID);
                player.getAttribute(AncientApples.FORTUNE_ATTRIBUTE).addPermanentModifier(
                        new AttributeModifier(FORTUNE_MODIFIER_ID, newFortuneLevel * 1.0,
                                AttributeModifier.Operation.ADD_VALUE));
            }
            // Returns whatever the base item returns for the eaten stack, so normal food
            // consumption still applies.
            return super.finishUsingItem(stack, level, entity);
        }
    }

    /**
     * Not level-based: every apple sets both modifiers to 1.0 and both flags to true, so a second
     * apple leaves the player's state as it was.
     */
    public static class DarknessAppleItem extends Item {
        private static final Identifier SILENT_MODIFIER_ID = AncientApples.modId("silent_modifier");
        private static final Identifier DARKNESS_IMMUNITY_MODIFIER_ID = AncientApples.modId("darkness_immunity_modifier");

        public DarknessAppleItem(Properties properties) {
            super(properties);
        }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
            if (entity instanceof Player player) {
                player.getAttribute(AncientApples.SILENT_WALK_ATTRIBUTE).removeModifier(SILENT_MODIFIER_ID);
                player.getAttribute(AncientApples.SILENT_WALK_ATTRIBUTE).addPermanentModifier(
                        new AttributeModifier(SILENT_MODIFIER_ID, 1.0,
                                AttributeModifier.Operation.ADD_VALUE));

                player.getAttribute(AncientApples.DARKNESS_IMMUNITY_ATTRIBUTE).removeModifier(DARKNESS_IMMUNITY_MODIFIER_ID);
                player.getAttribute(AncientApples.DARKNESS_IMMUNITY_ATTRIBUTE).addPermanentModifier(
                        new AttributeModifier(DARKNESS_IMMUNITY_MODIFIER_ID, 1.0,
                                AttributeModifier.Operation.ADD_VALUE));

                // restoreAttributes checks only DARKNESS_TAG when rebuilding both darkness
                // modifiers; SILENT_TAG is written alongside it with the same value.
                player.getPersistentData().putBoolean(DARKNESS_TAG, true);
                player.getPersistentData().putBoolean(SILENT_TAG, true);
            }
            return super.finishUsingItem(stack, level, entity);
        }
    }

    /**
     * Swim speed grows by 1 per apple while water breathing stays fixed at 1.0. For example, after
     * three apples swim speed is +3 and water breathing is +1.
     */
    public static class MermaidAppleItem extends Item {
        private static final Identifier SWIM_SPEED_MODIFIER_ID = AncientApples.modId("swim_speed_modifier");
        private static final Identifier WATER_BREATHING_MODIFIER_ID = AncientApples.modId("water_breathing_modifier");

        public MermaidAppleItem(Properties properties) {
            super(properties);
        }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
            if (entity instanceof Player player) {
                // The counter is written back before the modifiers are rebuilt, so a later restore
                // sees the same level used here.
                int mermaidLevel = getPlayerTag(player, MERMAID_TAG) + 1;
                player.getPersistentData().putInt(MERMAID_TAG, mermaidLevel);

                player.getAttribute(AncientApples.SWIM_SPEED_ATTRIBUTE).removeModifier(SWIM_SPEED_MODIFIER_ID);
                player.getAttribute(AncientApples.SWIM_SPEED_ATTRIBUTE).addPermanentModifier(
                        new AttributeModifier(SWIM_SPEED_MODIFIER_ID, mermaidLevel * 1.0,
                                AttributeModifier.Operation.ADD_VALUE));

                player.getAttribute(AncientApples.WATER_BREATHING_ATTRIBUTE).removeModifier(WATER_BREATHING_MODIFIER_ID);
                player.getAttribute(AncientApples.WATER_BREATHING_ATTRIBUTE).addPermanentModifier(
                        new AttributeModifier(WATER_BREATHING_MODIFIER_ID, 1.0,
                                AttributeModifier.Operation.ADD_VALUE));
            }
            return super.finishUsingItem(stack, level, entity);
        }
    }

    /**
     * Raises the knowledge level by one, sets the XP boost attribute to that level, and sets a
     * lapis flag on the first apple.
     */
    public static class KnowledgeAppleItem extends Item {
        private static final Identifier XP_BOOST_MODIFIER_ID = AncientApples.modId("xp_boost_modifier");

        public KnowledgeAppleItem(Properties properties) {
            super(properties);
        }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
            if (entity instanceof Player player) {
                int knowledgeLevel = getPlayerTag(player, KNOWLEDGE_TAG) + 1;

                player.getPersistentData().putInt(KNOWLEDGE_TAG, knowledgeLevel);

                // The check only skips rewriting an existing true value; nothing in this class
                // ever sets the flag back to false.
                if (!hasPlayerTag(player, LAPIS_TAG)) {
                    player.getPersistentData().putBoolean(LAPIS_TAG, true);
                }

                player.getAttribute(AncientApples.XP_BOOST_ATTRIBUTE).removeModifier(XP_BOOST_MODIFIER_ID);
                player.getAttribute(AncientApples.XP_BOOST_ATTRIBUTE).addPermanentModifier(
                        new AttributeModifier(XP_BOOST_MODIFIER_ID, knowledgeLevel * 1.0,
                                AttributeModifier.Operation.ADD_VALUE));
            }
            return super.finishUsingItem(stack, level, entity);
        }
    }

    /**
     * Sets a piglin flag once, raises the greed level by one, and makes the gold bonus equal to
     * the level. For example, the second apple gives gold bonus +2.
     */
    public static class GreedAppleItem extends Item {
        private static final Identifier GOLD_BONUS_MODIFIER_ID = AncientApples.modId("gold_bonus_modifier");

        public GreedAppleItem(Properties properties) {
            super(properties);
        }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
            if (entity instanceof Player player) {
                if (!hasPlayerTag(player, PIGLIN_TAG)) {
                    player.getPersistentData().putBoolean(PIGLIN_TAG, true);
                }

                int greedLevel = getPlayerTag(player, GREED_TAG) + 1;
                player.getPersistentData().putInt(GREED_TAG, greedLevel);

                player.getAttribute(AncientApples.GOLD_BONUS_ATTRIBUTE).removeModifier(GOLD_BONUS_MODIFIER_ID);
                player.getAttribute(AncientApples.GOLD_BONUS_ATTRIBUTE).addPermanentModifier(
                        new AttributeModifier(GOLD_BONUS_MODIFIER_ID, greedLevel * 1.0,
                                AttributeModifier.Operation.ADD_VALUE));
            }
            return super.finishUsingItem(stack, level, entity);
        }
    }

    /**
     * Applies a fixed 1.0 wither-immunity modifier on every apple. The boolean flag it stores is
     * what lets restoreAttributes reapply the modifier later.
     */
    public static class WitheringAppleItem extends Item {
        private static final Identifier WITHER_IMMUNITY_MODIFIER_ID = AncientApples.modId("wither_immunity_modifier");

        public WitheringAppleItem(Properties properties) {
            super(properties);
        }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
            if (entity instanceof Player player) {
                player.getAttribute(AncientApples.WITHER_IMMUNITY_ATTRIBUTE).removeModifier(WITHER_IMMUNITY_MODIFIER_ID);
                player.getAttribute(AncientApples.WITHER_IMMUNITY_ATTRIBUTE).addPermanentModifier(
                        new AttributeModifier(WITHER_IMMUNITY_MODIFIER_ID, 1.0,
                                AttributeModifier.Operation.ADD_VALUE));

                if (!hasPlayerTag(player, WITHER_TAG)) {
                    player.getPersistentData().putBoolean(WITHER_TAG, true);
                }
            }
            return super.finishUsingItem(stack, level, entity);
        }
    }

    /**
     * Each apple raises the hardening level by one and sets vanilla armor and armor toughness to
     * twice that level. Every second apple also raises the resistance attribute by 0.1.
     */
    public static class HardeningAppleItem extends Item {
        private static final Identifier ARMOR_MODIFIER_ID = AncientApples.modId("armor_modifier");
        private static final Identifier TOUGHNESS_MODIFIER_ID = AncientApples.modId("toughness_modifier");
        private static final Identifier RESISTANCE_MODIFIER_ID = AncientApples.modId("resistance_modifier");
        private static final Identifier RESISTANCE_POINT_MODIFIER_ID = AncientApples.modId("resistance_point_modifier");

        public HardeningAppleItem(Properties properties) {
            super(properties);
        }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
            if (entity instanceof Player player) {
                int hardeningLevel = getPlayerTag(player, HARDENING_TAG) + 1;
                player.getPersistentData().putInt(HARDENING_TAG, hardeningLevel);

                // The first two modifiers go on the vanilla armor attributes, not on the mod's
                // armor_point and toughness_point ones. For example, level 3 gives +6 armor and +6
                // toughness.
                player.getAttribute(Attributes.ARMOR).removeModifier(ARMOR_MODIFIER_ID);
                player.getAttribute(Attributes.ARMOR).addPermanentModifier(
                        new AttributeModifier(ARMOR_MODIFIER_ID, hardeningLevel * 2.0,
                                AttributeModifier.Operation.ADD_VALUE));

                player.getAttribute(Attributes.ARMOR_TOUGHNESS).removeModifier(TOUGHNESS_MODIFIER_ID);
                player.getAttribute(Attributes.ARMOR_TOUGHNESS).addPermanentModifier(
                        new AttributeModifier(TOUGHNESS_MODIFIER_ID, hardeningLevel * 2.0,
                                AttributeModifier.Operation.ADD_VALUE));

                // Only even levels write resistance, and at an odd level the modifier from the
                // previous even level stays in place. Integer division runs before the multiply:
                // level 2 gives 1 × 0.1 = 0.1, and level 6 gives 3 × 0.1, which in floating point
                // is slightly above 0.3. Level 1 leaves no resistance modifier at all.
                if (hardeningLevel % 2 == 0) {
                    player.getAttribute(AncientApples.RESISTANCE_POINT_ATTRIBUTE).removeModifier(RESISTANCE_MODIFIER_ID);
                    player.getAttribute(AncientApples.RESISTANCE_POINT_ATTRIBUTE).addPermanentModifier(
                            new AttributeModifier(RESISTANCE_MODIFIER_ID, (hardeningLevel / 2) * 0.1,
                                    AttributeModifier.Operation.ADD_VALUE));
                }
            }
            return super.finishUsingItem(stack, level, entity);
        }
    }

    /**
     * On this CompoundTag, getInt returns an Optional; a missing key yields 0, which every level
     * calculation relies on so that the first apple becomes level 1.
     */
    public static int getPlayerTag(Player player, String tag) {
        return player.getPersistentData().getInt(tag).orElse(0);
    }

    /**
     * A missing key reads as false, so a flag that was never set makes restoreAttributes skip the
     * matching block.
     */
    public static boolean hasPlayerTag(Player player, String tag) {
        return player.getPersistentData().getBoolean(tag).orElse(false);
    }

    /**
     * Rebuilds every apple modifier from persistent data, and only on the server side. Each block
     * is skipped when its level is 0 or its flag is false, so a player who never ate an apple
     * gains nothing. The amounts match what eating wrote; for example, a stored fortune level of 4
     * restores luck +4 and fortune +4. The player's attribute map must already contain the mod
     * attributes.
     */
    public static void restoreAttributes(Player player) {
        if (!player.level().isClientSide()) {
            int fortuneLevel = getPlayerTag(player, AncientApples.FORTUNE_TAG);
            // The same remove-then-add pair as in the items makes repeated restores idempotent,
            // and the int level widens to the double amount implicitly.
            if (fortuneLevel > 0) {
                player.getAttribute(Attributes.LUCK).removeModifier(modId("luck_modifier"));
                player.getAttribute(Attributes.LUCK).addPermanentModifier(
                        new AttributeModifier(modId("luck_modifier"), fortuneLevel,
                                AttributeModifier.Operation.ADD_VALUE));

                player.getAttribute(AncientApples.FORTUNE_ATTRIBUTE).removeModifier(modId("fortune_modifier"));
                player.getAttribute(AncientApples.FORTUNE_ATTRIBUTE).addPermanentModifier(
                        new AttributeModifier(modId("fortune_modifier"), fortuneLevel,
                                AttributeModifier.Operation.ADD_VALUE));
            }

            // Only XP boost is rebuilt for knowledge; the lapis flag stays as stored and is not
            // read here.
            int knowledgeLevel = getPlayerTag(player, AncientApples.KNOWLEDGE_TAG);
            if (knowledgeLevel > 0) {
                player.getAttribute(AncientApples.XP_BOOST_ATTRIBUTE).removeModifier(modId("xp_boost_modifier"));
                player.getAttribute(AncientApples.XP_BOOST_ATTRIBUTE).addPermanentModifier(
                        new AttributeModifier(modId("xp_boost_modifier"), knowledgeLevel,
                                AttributeModifier.Operation.ADD_VALUE));
            }

            // Water breathing is restored at 1.0 whenever any mermaid level exists, matching the
            // fixed amount the apple writes.
            int mermaidLevel = getPlayerTag(player, AncientApples.MERMAID_TAG);
            if (mermaidLevel > 0) {
                player.getAttribute(AncientApples.SWIM_SPEED_ATTRIBUTE).removeModifier(modId("swim_speed_modifier"));
                player.getAttribute(AncientApples.SWIM_SPEED_ATTRIBUTE).addPermanentModifier(
                        new AttributeModifier(modId("swim_speed_modifier"), mermaidLevel * 1.0,
                                AttributeModifier.Operation.ADD_VALUE));

                player.getAttribute(AncientApples.WATER_BREATHING_ATTRIBUTE).removeModifier(modId("water_breathing_modifier"));
                player.getAttribute(AncientApples.WATER_BREATHING_ATTRIBUTE).addPermanentModifier(
                        new AttributeModifier(modId("water_breathing_modifier"), 1.0,
                                AttributeModifier.Operation.ADD_VALUE));
            }

            // Gold bonus equals the stored greed level; the piglin flag is left as stored.
            int greedLevel = getPlayerTag(player, AncientApples.GREED_TAG);
            if (greedLevel > 0) {
                player.getAttribute(AncientApples.GOLD_BONUS_ATTRIBUTE).removeModifier(modId("gold_bonus_modifier"));
                player.getAttribute(AncientApples.GOLD_BONUS_ATTRIBUTE).addPermanentModifier(
                        new AttributeModifier(modId("gold_bonus_modifier"), greedLevel,
                                AttributeModifier.Operation.ADD_VALUE));
            }

            // Armor and toughness are rebuilt at twice the stored level, the same factor the
            // hardening apple uses.
            int hardeningLevel = getPlayerTag(player, AncientApples.HARDENING_TAG);
            if (hardeningLevel > 0) {
                player.getAttribute(Attributes.ARMOR).removeModifier(modId("armor_modifier"));
                player.getAttribute(Attributes.ARMOR).addPermanentModifier(
                        new AttributeModifier(modId("armor_modifier"), hardeningLevel * 2.0,
                                AttributeModifier.Operation.ADD_VALUE));

                player.getAttribute(Attributes.ARMOR_TOUGHNESS).removeModifier(modId("toughness_modifier"));
                player.getAttribute(Attributes.ARMOR_TOUGHNESS).addPermanentModifier(
                        new AttributeModifier(modId("toughness_modifier"), hardeningLevel * 2.0,
                                AttributeModifier.Operation.ADD_VALUE));

                // The hardening apple writes resistance at even levels, and an odd level keeps the
                // value from the level before it, so restoring (level / 2) * 0.1 from level 2 on
                // equals what eating produced. For example, level 5 restores 0.2, the value last
                // written at level 4.
                if (hardeningLevel >= 2) {
                    player.getAttribute(AncientApples.RESISTANCE_POINT_ATTRIBUTE).removeModifier(modId("resistance_modifier"));
                    player.getAttribute(AncientApples.RESISTANCE_POINT_ATTRIBUTE).addPermanentModifier(
                            new AttributeModifier(modId("resistance_modifier"), (hardeningLevel / 2) * 0.1,
                                    AttributeModifier.Operation.ADD_VALUE));
                }
            }

            // Both darkness modifiers are restored at 1.0 whenever the flag is true, because the
            // apple never scales them with repeat eating.
            if (hasPlayerTag(player, AncientApples.DARKNESS_TAG)) {
                player.getAttribute(AncientApples.SILENT_WALK_ATTRIBUTE).removeModifier(modId("silent_modifier"));
                player.getAttribute(AncientApples.SILENT_WALK_ATTRIBUTE).addPermanentModifier(
                        new AttributeModifier(modId("silent_modifier"), 1.0,
                                AttributeModifier.Operation.ADD_VALUE));

                player.getAttribute(AncientApples.DARKNESS_IMMUNITY_ATTRIBUTE).removeModifier(modId("darkness_immunity_modifier"));
                player.getAttribute(AncientApples.DARKNESS_IMMUNITY_ATTRIBUTE).addPermanentModifier(
                        new AttributeModifier(modId("darkness_immunity_modifier"), 1.0,
                                AttributeModifier.Operation.ADD_VALUE));
            }

            // Wither immunity is restored at 1.0 from the boolean flag alone, since the withering
            // apple keeps no counter.
            if (hasPlayerTag(player, AncientApples.WITHER_TAG)) {
                player.getAttribute(AncientApples.WITHER_IMMUNITY_ATTRIBUTE).removeModifier(modId("wither_immunity_modifier"));
                player.getAttribute(AncientApples.WITHER_IMMUNITY_ATTRIBUTE).addPermanentModifier(
                        new AttributeModifier(modId("wither_immunity_modifier"), 1.0,
                                AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }
}
