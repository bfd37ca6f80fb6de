// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit;

import org.bukkit.entity.Player;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    /** The online player of this UUID, or null. */
    default Player getPlayer() { return Bukkit.getPlayer(getUniqueId()); }

    default boolean isOnline() { return getPlayer() != null; }
}
