// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
