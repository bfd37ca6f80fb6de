// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit;

public enum Particle {
    DAMAGE_INDICATOR, FLAME, SOUL, SOUL_FIRE_FLAME, SMOKE, LARGE_SMOKE, CLOUD, HEART, END_ROD, PORTAL, WITCH,
    HAPPY_VILLAGER, ANGRY_VILLAGER, ENCHANT, CRIT, TOTEM_OF_UNDYING, EXPLOSION, FIREWORK, LAVA, DRAGON_BREATH
}
