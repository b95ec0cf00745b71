/*
 * Turns the values of custom player attributes declared in AncientApples into gameplay effects by
 * reacting to NeoForge events: extra block drops and experience, reduced or cancelled incoming
 * damage, no drowning, full air and faster swimming, calm piglins, blocked wither and darkness
 * effects, and suppressed vanilla game events. The handlers are static and only run once
 * register() has put the class on the NeoForge event bus. Each handler reads the attribute afresh
 * on every event and treats any value above zero as active. On a death respawn, the clone handler
 * copies the persistent-data tags to the new player and then calls AncientApples.restoreAttributes
 * on it.
 */
package com.sollenor.ancientapples;

import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDrownEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

// 属性事件处理器（处理自定义属性对应的事件）
public class AttributeEventHandler {

    public static void register() {
        // Registering the class object subscribes only its static @SubscribeEvent methods, so none
        // of the handlers below fire until this has been called.
        NeoForge.EVENT_BUS.register(AttributeEventHandler.class);
    }

    // A. 富有（hasFortune）- 额外掉落 + 经验提升
    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        // Only player breakers are handled; a null or non-player breaker leaves both drops and
        // experience as vanilla set them.
        if (event.getBreaker() instanceof Player player) {
            // 额外掉落逻辑
            double fortune = player.getAttributeValue(AncientApples.FORTUNE_ATTRIBUTE);
            if (fortune > 0 && isFortuneAffected(event.getState())) {
                // The attribute is truncated toward zero, so 2.7 gives bonusLevel 2, while 0.5
                // passes the check above but gives nextInt(1), which is always 0 and adds nothing.
                int bonusLevel = (int) fortune;
                for (ItemEntity drop : event.getDrops()) {
                    ItemStack stack = drop.getItem();
                    int baseCount = stack.getCount();
                    // Each dropped entity rolls on its own, so a block with several drop entities
                    // can gain a different amount on each.
                    int bonus = player.getRandom().nextInt(bonusLevel + 1); // 随机额外数量：0~bonusLevel
                    // The stack is clamped to its max size, e.g. a base of 63, a bonus of 3 and a
                    // max of 64 give 64.
                    int newCount = Math.min(baseCount + bonus, stack.getMaxStackSize());
                    if (newCount > baseCount) {
                        stack.setCount(newCount);
                    }
                }
            }

            // 经验提升
            double xpBoost = player.getAttributeValue(AncientApples.XP_BOOST_ATTRIBUTE);
            if (xpBoost > 0) {
                // Experience is scaled by 1 + 0.5 per point and truncated, e.g. 7 XP with xpBoost
                // 1 becomes 10.5, then 10.
                event.setDroppedExperience((int) (event.getDroppedExperience() * (1 + xpBoost * 0.5)));
            }
        }
    }

    /**
     * Uses the shared "c:ores" block tag, so any block in that tag counts as an ore, whichever mod
     * adds it.
     */
    private static final net.minecraft.tags.TagKey<Block> ORES_TAG =
            net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BLOCK,
                    Identifier.fromNamespaceAndPath("c", "ores"));

    // 判断方块是否受时运影响：
    // 矿物(#c:ores) + 农作物 + 园艺 + 岩层(砂砾)
    private static boolean isFortuneAffected(BlockState state) {
        // 矿物 - 使用Common标签
        if (state.is(ORES_TAG)) return true;
        // These are identity checks against single vanilla blocks, so crops and other blocks not
        // listed here get no bonus unless they carry the ore tag.
        Block b = state.getBlock();
        // 农作物
        if (b == Blocks.CARROTS) return true;
        if (b == Blocks.POTATOES) return true;
        if (b == Blocks.WHEAT) return true;
        if (b == Blocks.BEETROOTS) return true;
        // 园艺
        if (b == Blocks.NETHER_WART) return true;
        if (b == Blocks.MELON) return true;
        // 岩层
        if (b == Blocks.GLOWSTONE) return true;  // 荧石
        if (b == Blocks.GRAVEL) return true;
        return false;
    }

    // 经验提升（富有 / 掠夺）
    @SubscribeEvent
    public static void onExperienceDrop(net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent event) {
        // The attacking player is null when no player caused the death, and then the experience is
        // left unchanged.
        net.minecraft.world.entity.player.Player player = event.getAttackingPlayer();
        if (player != null) {
            double xpBoost = player.getAttributeValue(AncientApples.XP_BOOST_ATTRIBUTE);
            if (xpBoost > 0) {
                event.setDroppedExperience((int) (event.getDroppedExperience() * (1 + xpBoost * 0.5)));
            }

            // 掠夺也提升经验
            double looting = player.getAttributeValue(AncientApples.LOOTING_ATTRIBUTE);
            if (looting > 0) {
                // This multiplier applies to the value already boosted and truncated above, so the
                // two compound, e.g. 10 XP with xpBoost 1 and looting 1 becomes 15, then 19.5,
                // then 19.
                event.setDroppedExperience((int) (event.getDroppedExperience() * (1 + looting * 0.3)));
            }
        }
    }

    // B. 装甲（hasArmorPoint + hasToughnessPoint + hasResistancePoint）
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingDamage(LivingIncomingDamageEvent event) {
        // HIGH priority runs this before normal-priority listeners, so they see the reduced amount
        // or never see a cancelled hit.
        if (event.getEntity() instanceof Player player) {
            // 免疫凋零
            double witherImmunity = player.getAttributeValue(AncientApples.WITHER_IMMUNITY_ATTRIBUTE);
            if (witherImmunity > 0) {
                // 检查伤害来源是否是凋零
                if (event.getSource().is(net.minecraft.world.damagesource.DamageTypes.WITHER) ||
                    event.getSource().is(net.minecraft.world.damagesource.DamageTypes.WITHER_SKULL)) {
                    // Cancelling returns at once, so a blocked hit skips the armor reduction
                    // below; fire damage is blocked by the same wither-immunity attribute.
                    event.setCanceled(true);
                    return;
                }
                // 检查是否是火焰伤害
                if (event.getSource().is(net.minecraft.tags.DamageTypeTags.IS_FIRE)) {
                    event.setCanceled(true);
                    return;
                }
                // 检查是否是凋零相关的伤害类型
                if (event.getSource().type().msgId().contains("wither")) {
                    event.setCanceled(true);
                    return;
                }
            }

            double armorPoint = player.getAttributeValue(AncientApples.ARMOR_POINT_ATTRIBUTE);
            double toughnessPoint = player.getAttributeValue(AncientApples.TOUGHNESS_POINT_ATTRIBUTE);
            double resistance = player.getAttributeValue(AncientApples.RESISTANCE_POINT_ATTRIBUTE);

            if (armorPoint > 0 || toughnessPoint > 0 || resistance > 0) {
                float damage = event.getAmount();
                // The flat armor subtraction comes first and is clamped at zero, so small hits can
                // vanish before the percentages apply.
                damage = Math.max(0, damage - (float) armorPoint);
                // Toughness removes 1% per point, capped at 80%.
                damage *= (float) (1 - Math.min(toughnessPoint * 0.01, 0.8));
                // Resistance removes at most 10%; e.g. 10 damage with armor 2, toughness 30 and
                // resistance 1 gives 8, then 5.6, then 5.04.
                damage *= (float) (1 - 0.2 * Math.min(resistance, 0.5));
                event.setAmount(Math.max(0, damage));
            }
        }
    }

    // C. 游泳（hasWaterBreathing + hasSwimSpeed）- 水肺属性免疫溺水
    @SubscribeEvent
    public static void onDrown(LivingDrownEvent event) {
        // Only players are spared; other entities still drown.
        if (event.getEntity() instanceof Player player) {
            // 检查水肺属性
            double waterBreathing = player.getAttributeValue(AncientApples.WATER_BREATHING_ATTRIBUTE);
            if (waterBreathing > 0) {
                // 取消溺水
                event.setCanceled(true);
            }
        }
    }

    // 玩家水下恢复空气值
    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre event) {
        Player player = event.getEntity();

        // 检查水肺属性
        double waterBreathing = player.getAttributeValue(AncientApples.WATER_BREATHING_ATTRIBUTE);
        if (waterBreathing > 0) {
            // 水下恢复空气值
            if (player.isInWater() && player.getAirSupply() < player.getMaxAirSupply()) {
                // Air is refilled to the maximum on every tick in water, which together with
                // onDrown keeps the air bar full.
                player.setAirSupply(player.getMaxAirSupply());
            }
        }

        // 游泳速度提升 - 只在水中有水平移动输入时生效
        if (player.isInWater() && (player.xxa != 0 || player.zza != 0)) {
            double swimSpeed = player.getAttributeValue(AncientApples.SWIM_SPEED_ATTRIBUTE);
            var waterInst = player.getAttribute(Attributes.WATER_MOVEMENT_EFFICIENCY);
            if (swimSpeed > 0 && waterInst != null) {
                Identifier id = Identifier.fromNamespaceAndPath(AncientApples.MOD_ID, "swim_boost");
                // Removing by the same id first makes the add replace the old value instead of
                // stacking another one; e.g. swimSpeed 1 adds 0.96 to water movement efficiency.
                waterInst.removeModifier(id);
                // 游泳速度每1点增加0.96水中移动效率
                waterInst.addTransientModifier(new AttributeModifier(id, swimSpeed * 0.96,
                    AttributeModifier.Operation.ADD_VALUE));
            } else {
                // 没有游泳速度时移除修饰器
                if (waterInst != null) {
                    waterInst.removeModifier(Identifier.fromNamespaceAndPath(AncientApples.MOD_ID, "swim_boost"));
                }
            }
        }
    }

    // D. 贪婪（hasGoldBonus）- 仇恨
    @SubscribeEvent
    public static void onPiglinTarget(LivingChangeTargetEvent event) {
        if (event.getNewAboutToBeSetTarget() instanceof Player player) {
            double goldBonus = player.getAttributeValue(AncientApples.GOLD_BONUS_ATTRIBUTE);
            // Both conditions are needed: a positive gold bonus attribute and, below, the piglin
            // tag in the player's persistent data.
            if (goldBonus > 0 && (event.getEntity() instanceof Piglin || event.getEntity() instanceof PiglinBrute)) {
                // 检查玩家是否有猪灵友好标记
                if (AncientApples.hasPlayerTag(player, AncientApples.PIGLIN_TAG)) {
                    // 完全阻止Piglin的仇恨，保持友好
                    event.setNewAboutToBeSetTarget(null);
                    // Clearing the new target and cancelling the change stops the piglin from
                    // turning hostile toward this player.
                    event.setCanceled(true);
                }
            }
        }
    }

    // E. 凋零免疫（hasWitherImmunity）
    @SubscribeEvent
    public static void onWitherEffect(MobEffectEvent.Applicable event) {
        if (event.getEntity() instanceof Player player) {
            if (event.getEffectInstance().getEffect() == MobEffects.WITHER) {
                double witherImmunity = player.getAttributeValue(AncientApples.WITHER_IMMUNITY_ATTRIBUTE);
                if (witherImmunity > 0) {
                    // DO_NOT_APPLY blocks the Wither effect from being added to a player with the
                    // immunity attribute.
                    event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
                }
            }
        }
    }

    // F. 黑暗免疫（hasDarknessImmunity）
    @SubscribeEvent
    public static void onDarknessEffect(MobEffectEvent.Applicable event) {
        // This separate listener runs on the same Applicable event as onWitherEffect, and each one
        // only acts on its own effect.
        if (event.getEntity() instanceof Player player) {
            if (event.getEffectInstance().getEffect() == MobEffects.DARKNESS) {
                double darknessImmunity = player.getAttributeValue(AncientApples.DARKNESS_IMMUNITY_ATTRIBUTE);
                if (darknessImmunity > 0) {
                    event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
                }
            }
        }
    }

    // G. 潜行（hasSilentWalk）
    @SubscribeEvent
    public static void onVanillaGameEvent(net.neoforged.neoforge.event.VanillaGameEvent event) {
        // Cancels every vanilla game event that the player causes, so vibration listeners such as
        // sculk sensors never receive them.
        if (event.getCause() instanceof Player player) {
            double silentWalk = player.getAttributeValue(AncientApples.SILENT_WALK_ATTRIBUTE);
            if (silentWalk > 0) {
                // 取消玩家引发的游戏事件
                event.setCanceled(true);
            }
        }
    }

    // PlayerClone 事件（玩家死亡重生时复制数据和属性）
    @SubscribeEvent
    public static void onPlayerClone(net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone event) {
        // 只有死亡重生时才处理
        if (event.isWasDeath()) {
            // The original is the dead player and still holds the old persistent data; the new
            // player starts without it.
            net.minecraft.world.entity.player.Player oldPlayer = event.getOriginal();
            net.minecraft.world.entity.player.Player newPlayer = event.getEntity();

            // 重要：需要将旧玩家的数据复制到新玩家
            // 使用 persistentData 来存储属性级别
            int fortune = AncientApples.getPlayerTag(oldPlayer, AncientApples.FORTUNE_TAG);
            // getPlayerTag gives an int, and only positive levels are copied, so a level of zero
            // or below is simply not carried over.
            if (fortune > 0) {
                newPlayer.getPersistentData().putInt(AncientApples.FORTUNE_TAG, fortune);
            }

            int luck = AncientApples.getPlayerTag(oldPlayer, AncientApples.LUCK_TAG);
            if (luck > 0) {
                newPlayer.getPersistentData().putInt(AncientApples.LUCK_TAG, luck);
            }

            // 黑暗没有等级，只有一个布尔标记
            if (AncientApples.hasPlayerTag(oldPlayer, AncientApples.DARKNESS_TAG)) {
                // Flags are written with putBoolean and levels with putInt, and each must match
                // how AncientApples reads that tag back.
                newPlayer.getPersistentData().putBoolean(AncientApples.DARKNESS_TAG, true);
            }

            // 潜行没有等级
            if (AncientApples.hasPlayerTag(oldPlayer, AncientApples.SILENT_TAG)) {
                newPlayer.getPersistentData().putBoolean(AncientApples.SILENT_TAG, true);
            }

            int mermaid = AncientApples.getPlayerTag(oldPlayer, AncientApples.MERMAID_TAG);
            if (mermaid > 0) {
                newPlayer.getPersistentData().putInt(AncientApples.MERMAID_TAG, mermaid);
            }

            int knowledge = AncientApples.getPlayerTag(oldPlayer, AncientApples.KNOWLEDGE_TAG);
            if (knowledge > 0) {
                newPlayer.getPersistentData().putInt(AncientApples.KNOWLEDGE_TAG, knowledge);
            }

            // 知识的青金石特殊标记
            if (AncientApples.hasPlayerTag(oldPlayer, AncientApples.LAPIS_TAG)) {
                newPlayer.getPersistentData().putBoolean(AncientApples.LAPIS_TAG, true);
            }

            int greed = AncientApples.getPlayerTag(oldPlayer, AncientApples.GREED_TAG);
            if (greed > 0) {
                newPlayer.getPersistentData().putInt(AncientApples.GREED_TAG, greed);
            }

            // 贪婪的猪灵友好特殊标记
            if (AncientApples.hasPlayerTag(oldPlayer, AncientApples.PIGLIN_TAG)) {
                newPlayer.getPersistentData().putBoolean(AncientApples.PIGLIN_TAG, true);
            }

            // 免疫凋零没有等级，只有一个布尔标记
            if (AncientApples.hasPlayerTag(oldPlayer, AncientApples.WITHER_TAG)) {
                newPlayer.getPersistentData().putBoolean(AncientApples.WITHER_TAG, true);
            }

            // All tags have to be copied before restoreAttributes runs on the new player below,
            // which comes after the last copy.
            int hardening = AncientApples.getPlayerTag(oldPlayer, AncientApples.HARDENING_TAG);
            if (hardening > 0) {
                newPlayer.getPersistentData().putInt(AncientApples.HARDENING_TAG, hardening);
            }

            // 恢复属性
            AncientApples.restoreAttributes(newPlayer);
        }
    }

}
