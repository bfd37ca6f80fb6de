// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.plugin;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A class in this stub; in Bukkit PluginManager is an interface that the server implements.
 */
public class PluginManager {
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();

    /** Called by the loader once the plug-in object exists. */
    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    public Plugin getPlugin(String name) {
        for (Plugin p : plugins) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public boolean isPluginEnabled(String name) {
        Plugin p = getPlugin(name);
        return p != null && p.isEnabled();
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        HandlerList.register(listener, plugin);
    }

    public void callEvent(Event event) {
        HandlerList.call(event);
    }

    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(true);
    }

    /** Runs onDisable, then cancels the plug-in's tasks and drops its listeners. */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            ((JavaPlugin) plugin).getLogger().log(java.util.logging.Level.SEVERE, "Error while disabling", t);
        }
        Bukkit.getScheduler().cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
    }

    public void disablePlugins() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            disablePlugin(plugins.get(i));
        }
    }
}
