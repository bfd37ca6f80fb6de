// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/** A hopper or similar block moves an item from one inventory to another. */
public class InventoryMoveItemEvent extends Event implements Cancellable {
    private ItemStack item;

    public InventoryMoveItemEvent(ItemStack item) {
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }
}
