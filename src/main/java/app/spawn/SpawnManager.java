/*
 * Keeps the spawn point, a border radius and per-player joined flags in spawn.yml in the plugin
 * data folder. loadConfig reads the file into fields at construction. setSpawn, setBorderRadius
 * and markJoined each change both the field and the YAML tree, then rewrite the whole file through
 * saveConfig. updateWorldBorder centers the spawn world's border on the spawn, but only when a
 * spawn exists and the radius is above zero.
 */
package app.spawn;

import com.zennotor.alarm.MinecraftAlarm;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class SpawnManager {

    private final MinecraftAlarm plugin;
    private File spawnFile;
    private FileConfiguration spawnConfig;
    private Location spawnLocation;
    private double borderRadius;

    public SpawnManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
        loadConfig();
    }

    public void loadConfig() {
        spawnFile = new File(plugin.getDataFolder(), "spawn.yml");
        if (!spawnFile.exists()) {
            try {
                spawnFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("Konnte spawn.yml nicht erstellen: " + e.getMessage());
            }
        }

        spawnConfig = YamlConfiguration.loadConfiguration(spawnFile);

        // The spawn is restored only when the key exists and the named world is loaded; otherwise
        // spawnLocation keeps its previous value, which is null on the first load.
        if (spawnConfig.contains("spawn.world")) {
            World world = Bukkit.getWorld(spawnConfig.getString("spawn.world", "world"));
            if (world != null) {
                double x = spawnConfig.getDouble("spawn.x", 0);
                double y = spawnConfig.getDouble("spawn.y", 64);
                double z = spawnConfig.getDouble("spawn.z", 0);
                float yaw = (float) spawnConfig.getDouble("spawn.yaw", 0);
                float pitch = (float) spawnConfig.getDouble("spawn.pitch", 0);
                spawnLocation = new Location(world, x, y, z, yaw, pitch);
            }
        }

        // The default radius of 0 leaves the border disabled (see isBorderEnabled).
        borderRadius = spawnConfig.getDouble("spawn-border.radius", 0);
    }

    public void saveConfig() {
        try {
            spawnConfig.save(spawnFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Konnte spawn.yml nicht speichern: " + e.getMessage());
        }
    }

    public void setSpawn(Location location) {
        // The clone keeps later changes to the caller's Location from moving the stored spawn.
        this.spawnLocation = location.clone();
        spawnConfig.set("spawn.world", location.getWorld().getName());
        spawnConfig.set("spawn.x", location.getX());
        spawnConfig.set("spawn.y", location.getY());
        spawnConfig.set("spawn.z", location.getZ());
        // Yaw and pitch are written as doubles because loadConfig reads them back with getDouble
        // and casts them to float.
        spawnConfig.set("spawn.yaw", (double) location.getYaw());
        spawnConfig.set("spawn.pitch", (double) location.getPitch());
        saveConfig();
    }

    public Location getSpawnLocation() {
        return spawnLocation;
    }

    public boolean hasSpawn() {
        return spawnLocation != null;
    }

    public void setBorderRadius(double radius) {
        this.borderRadius = radius;
        spawnConfig.set("spawn-border.radius", radius);
        saveConfig();

        // While an alarm runs, the new radius is only persisted and the live border is left as it
        // is.
        if (!plugin.getAlarmManager().isRunning()) {
            updateWorldBorder();
        }
    }

    public double getBorderRadius() {
        return borderRadius;
    }

    public boolean isBorderEnabled() {
        return borderRadius > 0 && hasSpawn();
    }

    public void updateWorldBorder() {
        if (!isBorderEnabled()) return;

        World world = spawnLocation.getWorld();
        if (world == null) return;

        WorldBorder border = world.getWorldBorder();
        border.setCenter(spawnLocation.getX(), spawnLocation.getZ());
        // Size is the full side length, so a radius of 50 gives a 100-block square centered on the
        // spawn's x and z.
        border.setSize(borderRadius * 2);
        border.setWarningDistance(3);
        border.setWarningTime(0);
        border.setDamageBuffer(0.5);
    }

    public boolean hasJoined(UUID uuid) {
        // Flags share spawn.yml under joined.<uuid>; an absent key reads as false.
        return spawnConfig.getBoolean("joined." + uuid, false);
    }

    public void markJoined(UUID uuid) {
        spawnConfig.set("joined." + uuid, true);
        saveConfig();
    }
}
