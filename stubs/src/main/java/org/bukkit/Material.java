// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit;

import java.util.Locale;
import java.util.Set;

/**
 * The materials MinecraftAlarm and the stand-in name: blocks first, then the items from ARROW on;
 * a block not in NON_SOLID is solid.
 */
public enum Material {
    // blocks
    AIR, STONE, GRASS_BLOCK, COBBLESTONE, BEDROCK, SAND, GRAVEL, GLASS, OAK_PLANKS, OBSIDIAN,
    CRYING_OBSIDIAN, NETHERRACK, END_STONE, END_PORTAL_FRAME, END_PORTAL, NETHER_PORTAL, IRON_BLOCK,
    GOLD_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK, NETHERITE_BLOCK, REDSTONE_BLOCK, LAPIS_BLOCK, CHEST,
    SPAWNER, TNT, BARRIER, LIGHT, COMMAND_BLOCK, CHAIN_COMMAND_BLOCK, REPEATING_COMMAND_BLOCK,
    STRUCTURE_BLOCK, JIGSAW, RESPAWN_ANCHOR, PLAYER_HEAD, LIME_CONCRETE, RED_CONCRETE,
    BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, WATER, LAVA,
    // items
    ARROW, BOOK, WRITABLE_BOOK, CLOCK, COMPASS, MAP, NAME_TAG, SPYGLASS, GRAY_DYE, LIME_DYE,
    END_CRYSTAL, FIREWORK_ROCKET, MILK_BUCKET, GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE, COOKED_BEEF,
    ENDER_PEARL, EXPERIENCE_BOTTLE, IRON_INGOT, DIAMOND, MACE, IRON_SWORD, DIAMOND_SWORD, NETHERITE_SWORD,
    TOTEM_OF_UNDYING, BOW, CROSSBOW;

    /** Blocks that can be walked through. */
    private static final Set<String> NON_SOLID = Set.of(
            "AIR", "END_PORTAL", "NETHER_PORTAL", "LIGHT", "WATER", "LAVA");

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return ordinal() < ARROW.ordinal() && !NON_SOLID.contains(name());
    }

    public int getMaxStackSize() {
        if (name().endsWith("_SWORD") || this == MACE || this == MILK_BUCKET || this == WRITABLE_BOOK) {
            return 1;
        }
        return this == ENDER_PEARL ? 16 : 64;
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
