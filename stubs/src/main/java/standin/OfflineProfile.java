// Stand-in for the Paper server (not Paper's code): a player the server has never seen.
package standin;

import org.bukkit.OfflinePlayer;

import java.util.UUID;

public record OfflineProfile(String getName, UUID getUniqueId) implements OfflinePlayer {
}
