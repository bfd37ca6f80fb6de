// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;

/** Fired when a player's open inventory view closes, with why it closed. */
public class InventoryCloseEvent extends InventoryEvent {
    private final Reason reason;

    public InventoryCloseEvent(InventoryView transaction, Reason reason) {
        super(transaction);
        this.reason = reason;
    }

    public Player getPlayer() {
        return transaction.getPlayer();
    }

    public Reason getReason() {
        return reason;
    }

    /** PLAYER: the player closed it; PLUGIN: a plug-in did; OPEN_NEW: another inventory replaced it. */
    public enum Reason {
        PLAYER, PLUGIN, OPEN_NEW
    }
}
