// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit;

/** Every chunk of the flat stand-in world is loaded. */
public final class Chunk {
    public boolean isLoaded() { return true; }
}
