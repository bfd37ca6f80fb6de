// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event;

/** Marks a class whose @EventHandler methods are registered. */
public interface Listener {
}
