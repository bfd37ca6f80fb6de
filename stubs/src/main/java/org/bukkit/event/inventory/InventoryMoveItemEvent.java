// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A hopper or similar block moves an item from one inventory to another. */
public class InventoryMoveItemEvent extends Event implements Cancellable {
    private final Inventory source;
    private ItemStack item;
    private final Inventory destination;
    private final boolean didSourceInitiate;
    private boolean cancelled;

    public InventoryMoveItemEvent(Inventory source, ItemStack item, Inventory destination, boolean didSourceInitiate) {
        this.source = source;
        this.item = item;
        this.destination = destination;
        this.didSourceInitiate = didSourceInitiate;
    }

    public Inventory getSource() {
        return source;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public Inventory getDestination() {
        return destination;
    }

    public Inventory getInitiator() {
        return didSourceInitiate ? source : destination;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
