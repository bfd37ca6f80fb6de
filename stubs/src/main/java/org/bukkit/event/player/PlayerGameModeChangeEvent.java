// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Fired before a player's game mode changes. */
public class PlayerGameModeChangeEvent extends PlayerEvent implements Cancellable {
    public PlayerGameModeChangeEvent(Player player) {
        super(player);
    }
}
