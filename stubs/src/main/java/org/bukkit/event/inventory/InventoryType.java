// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.inventory;

/** Kinds of inventory. */
public enum InventoryType { CHEST, CRAFTING, PLAYER }
