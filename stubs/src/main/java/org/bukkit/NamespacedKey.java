// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/** A "namespace:key" name; a plug-in's keys use its lower-case name as namespace. */
public final class NamespacedKey {
    private final String name;

    public NamespacedKey(Plugin plugin, String key) {
        this.name = (plugin.getName() + ":" + key).toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return name;
    }
}
