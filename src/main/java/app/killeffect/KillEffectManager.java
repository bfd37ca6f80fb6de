/*
 * Plays a particle burst at a location, picking one effect at random from the effects section of
 * dalrinia.yml on each call. The YAML is read in the constructor and again on each loadConfig
 * call, so edits take effect only after a reload. spawnEffect does nothing unless the premium
 * feature key kill-effects.enabled is on.
 */
package app.killeffect;

import com.zennotor.alarm.MinecraftAlarm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class KillEffectManager {

    private final MinecraftAlarm plugin;
    private FileConfiguration config;
    private final Random random = new Random();

    public KillEffectManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
        this.loadConfig();
    }

    /**
     * Copies the bundled dalrinia.yml into the data folder only when no file exists there, so an
     * edited copy is never overwritten. It then parses that file into config.
     */
    public void loadConfig() {
        File file = new File(plugin.getDataFolder(), "dalrinia.yml");
        if (!file.exists()) {
            plugin.saveResource("dalrinia.yml", false);
        }
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public void spawnEffect(Location location) {
        // PREMIUM CHECK
        if (!plugin.getPremiumManager().isPremiumFeatureEnabled("kill-effects.enabled")) {
            return;
        }

        World world = location.getWorld();
        if (world == null) return;

        ConfigurationSection effectsSection = config.getConfigurationSection("effects");
        if (effectsSection == null) return;

        // Only direct children of effects count as effects; with three keys, nextInt(3) gives each
        // one a one-in-three chance.
        List<String> keys = new ArrayList<>(effectsSection.getKeys(false));
        if (keys.isEmpty()) return;

        String randomKey = keys.get(random.nextInt(keys.size()));
        ConfigurationSection section = effectsSection.getConfigurationSection(randomKey);
        if (section == null) return;

        // Missing values fall back to a FLAME burst of 20 particles, spread 0.3/0.5/0.3, at speed
        // 0.1.
        String particleName = section.getString("particle", "FLAME");
        int count = section.getInt("count", 20);
        double offsetX = section.getDouble("offset-x", 0.3);
        double offsetY = section.getDouble("offset-y", 0.5);
        double offsetZ = section.getDouble("offset-z", 0.3);
        double speed = section.getDouble("speed", 0.1);

        try {
            // valueOf needs the exact enum constant, so the name is upper-cased first; an unknown
            // name throws IllegalArgumentException, which is only logged. add shifts the given
            // Location object itself one block up before spawning.
            Particle particle = Particle.valueOf(particleName.toUpperCase());
            world.spawnParticle(particle, location.add(0, 1, 0), count, offsetX, offsetY, offsetZ, speed);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("[DalriNia] Unbekannter Partikel: " + particleName);
        }
    }
}
