// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

/** Items spread over several slots by dragging. */
public class InventoryDragEvent extends InventoryEvent implements Cancellable {
    public InventoryDragEvent(InventoryView view) {
        super(view);
    }

    public Player getWhoClicked() {
        return transaction.getPlayer();
    }
}
