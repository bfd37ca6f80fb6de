/*
 * Contract for creating and removing per-player logout dummies, keyed by owner UUID.
 */
package app.logout;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface LogoutDummyService {
    boolean isEnabled();

    boolean spawnDummy(Player player);

    void removeDummy(UUID ownerId);

    void removeAll();
}
