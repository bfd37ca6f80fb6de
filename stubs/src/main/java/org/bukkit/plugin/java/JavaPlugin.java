// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import standin.Console;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

/**
 * A plug-in of the stand-in server. The loader sets {@link #pendingMeta} and
 * {@link #pendingDataFolder} before it calls the plug-in's constructor.
 */
public abstract class JavaPlugin implements Plugin {
    public static PluginMeta pendingMeta;
    public static File pendingDataFolder;

    private final PluginMeta meta;
    private final File dataFolder;
    private final Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    protected JavaPlugin() {
        // Takes its meta and folder from the static pending fields with no check; Bukkit's
        // constructor throws unless a plug-in class loader loaded the class.
        this.meta = pendingMeta;
        this.dataFolder = pendingDataFolder;
        this.logger = Console.logger(meta.getName());
    }

    public void onLoad() {}
    public void onEnable() {}
    public void onDisable() {}

    @Override public String getName() { return meta.getName(); }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public boolean isEnabled() { return enabled; }
    @Override public Server getServer() { return Bukkit.getServer(); }
    public PluginMeta getPluginMeta() { return meta; }
    public Logger getLogger() { return logger; }

    /** Called by the plug-in manager: runs onEnable or onDisable. */
    public void setEnabled(boolean enable) {
        if (enabled == enable) return;
        enabled = enable;
        if (enable) onEnable(); else onDisable();
    }

    public PluginCommand getCommand(String name) {
        // Only the given name is looked up; Bukkit lower-cases it and also tries it prefixed with
        // the plug-in's name and a colon.
        PluginCommand command = getServer().getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config to " + new File(dataFolder, "config.yml") + ": " + e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    /** Copies a file of the jar into the data folder; an existing file is kept unless replace. */
    public void saveResource(String name, boolean replace) {
        InputStream in = getResource(name);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found in " + getName());
        }
        File out = new File(dataFolder, name);
        try (in) {
            // Returns silently here; Bukkit logs a warning that the file already exists.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + out.getName() + " to " + out + ": " + e);
        }
    }

    public InputStream getResource(String name) {
        URL url = getClass().getClassLoader().getResource(name);
        if (url == null) return null;
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return getName() + " v" + meta.getVersion();
    }
}
