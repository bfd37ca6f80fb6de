// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event;

/** Handlers run in this order; MONITOR last. */
public enum EventPriority { NORMAL, HIGH, HIGHEST, MONITOR }
