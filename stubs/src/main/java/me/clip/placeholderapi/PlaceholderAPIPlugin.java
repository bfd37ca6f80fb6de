// Stand-in for PlaceholderAPI (not its code): only what MinecraftAlarm calls.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

/** The stand-in plug-in named PlaceholderAPI; disabling it drops every expansion. */
public class PlaceholderAPIPlugin extends JavaPlugin {
    @Override
    public void onDisable() {
        PlaceholderAPI.expansions().clear();
    }
}
