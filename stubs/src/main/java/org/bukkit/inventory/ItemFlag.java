// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES
}
