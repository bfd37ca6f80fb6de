// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** The held hotbar slot changes from previous to new. */
public class PlayerItemHeldEvent extends PlayerEvent implements Cancellable {
    private final int previous;

    public PlayerItemHeldEvent(Player player, int previous) {
        super(player);
        this.previous = previous;
    }

    public int getPreviousSlot() {
        return previous;
    }
}
