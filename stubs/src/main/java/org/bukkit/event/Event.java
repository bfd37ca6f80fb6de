// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event;

/** Base of every event; the dispatch is in {@link HandlerList}. */
public abstract class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public boolean isAsynchronous() {
        return async;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
