// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
