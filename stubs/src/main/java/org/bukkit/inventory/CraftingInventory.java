// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

/** The player's own 2x2 crafting grid with its result: the top of the view when no menu is open. */
public class CraftingInventory extends Inventory {
    public CraftingInventory(InventoryHolder holder) {
        super(holder, 5, "Crafting", InventoryType.CRAFTING);
    }
}
