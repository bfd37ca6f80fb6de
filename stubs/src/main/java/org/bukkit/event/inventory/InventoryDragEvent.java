// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Items spread over several slots by dragging; keys are raw slots. */
public class InventoryDragEvent extends InventoryEvent implements Cancellable {
    private final Map<Integer, ItemStack> newItems;
    private boolean cancelled;

    public InventoryDragEvent(InventoryView view, Map<Integer, ItemStack> newItems) {
        super(view);
        this.newItems = newItems;
    }

    public Player getWhoClicked() {
        return transaction.getPlayer();
    }

    public Map<Integer, ItemStack> getNewItems() {
        return newItems;
    }

    public Set<Integer> getRawSlots() {
        return newItems.keySet();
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
