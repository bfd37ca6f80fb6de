// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.inventory.meta;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

/** The meta of a player head: whose head it is. */
public class SkullMeta extends ItemMeta {
    private UUID owner;

    public boolean setOwningPlayer(OfflinePlayer player) {
        this.owner = player == null ? null : player.getUniqueId();
        return true;
    }

    @Override
    public boolean isEmpty() { return super.isEmpty() && owner == null; }

    @Override
    public boolean equals(Object o) { return super.equals(o) && Objects.equals(owner, ((SkullMeta) o).owner); }

    @Override
    public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(owner); }
}
