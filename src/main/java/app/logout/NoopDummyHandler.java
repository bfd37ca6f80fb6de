/*
 * Dummy service that does nothing: it reports itself disabled, never spawns a dummy and ignores
 * removals, so callers fall back to the mark.
 */
package app.logout;

import java.util.UUID;

import org.bukkit.entity.Player;

public final class NoopDummyHandler implements LogoutDummyService {

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean spawnDummy(Player player) {
        return false;
    }

    @Override
    public void removeDummy(UUID uuid) {
    }

    @Override
    public void removeAll() {
    }
}
