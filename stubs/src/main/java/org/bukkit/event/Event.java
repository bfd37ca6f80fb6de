// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event;

/** Base of every event; the dispatch is in {@link HandlerList}. */
public abstract class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    /** Read and set through {@link Cancellable}. */
    boolean cancelled;

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
