// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.plugin;

import org.bukkit.Server;

import java.io.File;

public interface Plugin {
    String getName();
    File getDataFolder();
    boolean isEnabled();
    Server getServer();
}
