// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/** A player enters a portal; the cause follows from the worlds (the End, else the Nether). */
public class PlayerPortalEvent extends PlayerTeleportEvent {

    public PlayerPortalEvent(Player player, Location from, Location to) {
        super(player, to, isEnd(from) || isEnd(to) ? TeleportCause.END_PORTAL : TeleportCause.NETHER_PORTAL);
    }

    private static boolean isEnd(Location location) {
        return location != null && location.getWorld() != null
                && location.getWorld().getEnvironment() == World.Environment.THE_END;
    }
}
