// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit;

import java.util.Locale;
import java.util.Set;

/**
 * The materials MinecraftAlarm and the stand-in name. Blocks, non-solid blocks and items are told
 * apart by the sets below; everything not listed there is a solid block.
 */
public enum Material {
    // blocks
    AIR, STONE, GRASS_BLOCK, DIRT, COBBLESTONE, BEDROCK, SAND, GRAVEL, GLASS, OAK_LOG, OAK_PLANKS,
    OBSIDIAN, CRYING_OBSIDIAN, NETHERRACK, END_STONE, END_PORTAL_FRAME, END_PORTAL, NETHER_PORTAL,
    IRON_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK, NETHERITE_BLOCK, REDSTONE_BLOCK, LAPIS_BLOCK,
    CHEST, BARREL, ENDER_CHEST, HOPPER, FURNACE, CRAFTING_TABLE, SMITHING_TABLE, SPAWNER, TNT,
    BARRIER, LIGHT, COMMAND_BLOCK, CHAIN_COMMAND_BLOCK, REPEATING_COMMAND_BLOCK, STRUCTURE_BLOCK,
    JIGSAW, RESPAWN_ANCHOR, PLAYER_HEAD, LIME_CONCRETE, RED_CONCRETE, BLACK_STAINED_GLASS_PANE,
    GRAY_STAINED_GLASS_PANE, TORCH, SHORT_GRASS, WATER, LAVA,
    // items
    ARROW, BOOK, WRITABLE_BOOK, CLOCK, COMPASS, MAP, NAME_TAG, SPYGLASS, GRAY_DYE, LIME_DYE,
    END_CRYSTAL, FIREWORK_ROCKET, MILK_BUCKET, BUCKET, WATER_BUCKET, APPLE, GOLDEN_APPLE,
    ENCHANTED_GOLDEN_APPLE, BREAD, COOKED_BEEF, TOTEM_OF_UNDYING, ENDER_PEARL, EXPERIENCE_BOTTLE,
    STICK, IRON_INGOT, GOLD_INGOT, DIAMOND, NETHERITE_INGOT, BOW, CROSSBOW, SHIELD, MACE, ELYTRA,
    IRON_SWORD, DIAMOND_SWORD, NETHERITE_SWORD, DIAMOND_PICKAXE, NETHERITE_PICKAXE,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS,
    NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS;

    /** Materials that have no block form. */
    private static final Set<String> ITEMS = Set.of(
            "ARROW", "BOOK", "WRITABLE_BOOK", "CLOCK", "COMPASS", "MAP", "NAME_TAG", "SPYGLASS",
            "GRAY_DYE", "LIME_DYE", "END_CRYSTAL", "FIREWORK_ROCKET", "MILK_BUCKET", "BUCKET",
            "WATER_BUCKET", "APPLE", "GOLDEN_APPLE", "ENCHANTED_GOLDEN_APPLE", "BREAD", "COOKED_BEEF",
            "TOTEM_OF_UNDYING", "ENDER_PEARL", "EXPERIENCE_BOTTLE", "STICK", "IRON_INGOT", "GOLD_INGOT",
            "DIAMOND", "NETHERITE_INGOT", "BOW", "CROSSBOW", "SHIELD", "MACE", "ELYTRA");

    /** Blocks that can be walked through. */
    private static final Set<String> NON_SOLID = Set.of(
            "AIR", "END_PORTAL", "NETHER_PORTAL", "LIGHT", "TORCH", "SHORT_GRASS", "WATER", "LAVA");

    private static final Set<String> TOOL_SUFFIXES = Set.of(
            "_SWORD", "_PICKAXE", "_HELMET", "_CHESTPLATE", "_LEGGINGS", "_BOOTS");

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isItem() {
        return this != AIR && this != WATER && this != LAVA && this != END_PORTAL && this != NETHER_PORTAL;
    }

    public boolean isBlock() {
        return !ITEMS.contains(name()) && !isTool();
    }

    public boolean isSolid() {
        return isBlock() && !NON_SOLID.contains(name());
    }

    public int getMaxStackSize() {
        if (isTool() || this == BOW || this == CROSSBOW || this == SHIELD || this == MACE || this == ELYTRA
                || this == MILK_BUCKET || this == WATER_BUCKET || this == TOTEM_OF_UNDYING || this == WRITABLE_BOOK) {
            return 1;
        }
        return this == ENDER_PEARL || this == BUCKET ? 16 : 64;
    }

    private boolean isTool() {
        return name().contains("_") && TOOL_SUFFIXES.contains(name().substring(name().lastIndexOf('_')));
    }

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    /** Accepts "stone", "STONE", "minecraft:stone" and "grass block"; null when unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
