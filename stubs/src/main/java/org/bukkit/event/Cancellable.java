// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event;

/** Stand-in: every cancellable event is an Event, which keeps the flag for it. */
public interface Cancellable {
    default boolean isCancelled() {
        return ((Event) this).cancelled;
    }

    default void setCancelled(boolean cancel) {
        ((Event) this).cancelled = cancel;
    }
}
