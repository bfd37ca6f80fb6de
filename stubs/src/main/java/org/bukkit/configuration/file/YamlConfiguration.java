// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.configuration.file;

import org.bukkit.Bukkit;

import java.io.File;
import java.io.Reader;

public class YamlConfiguration extends FileConfiguration {
    /** Reads a file; a missing or broken file gives an empty configuration (the error is logged). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.load(file);
        } catch (Exception e) {
            Bukkit.getLogger().severe("Cannot load " + file + ": " + e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (Exception e) {
            Bukkit.getLogger().severe("Cannot load configuration from stream: " + e);
        }
        return config;
    }
}
