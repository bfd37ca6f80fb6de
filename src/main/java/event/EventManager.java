package event;

import app.messages.ColorUtil;
import app.messages.MessageSender;

import com.zennotor.alarm.MinecraftAlarm;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Timed events from the "events" section of events.yml in the data folder (DataStore keeps its
 * airdrop timestamp in the same file, under "airdrop"). One event runs at a time; while it runs,
 * its potion effects are renewed every second on every online player who is not a spectator,
 * and it ends by itself when its duration is up.
 */
public class EventManager {

    private final MinecraftAlarm plugin;
    // Keyed by lower-case name, in file order.
    private final Map<String, EventDefinition> events = new LinkedHashMap<>();
    private EventDefinition current;
    private int secondsLeft;
    private BukkitTask task;

    private record EventDefinition(String displayName, int durationSeconds, String startMessage,
                                   String endMessage, Map<PotionEffectType, Integer> effects) {
    }

    public EventManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    /**
     * Re-reads the definitions. A running event keeps the definition it was started with.
     */
    public void reload() {
        events.clear();
        YamlConfiguration file = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "events.yml"));
        ConfigurationSection section = file.getConfigurationSection("events");
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection entry = section.getConfigurationSection(key);
            if (entry == null) continue;
            String displayName = entry.getString("display-name", key);
            Map<PotionEffectType, Integer> effects = new LinkedHashMap<>();
            ConfigurationSection effectSection = entry.getConfigurationSection("effects");
            if (effectSection != null) {
                for (String effectName : effectSection.getKeys(false)) {
                    PotionEffectType type = PotionEffectType.getByName(effectName.toUpperCase(Locale.ROOT));
                    if (type == null) {
                        plugin.getLogger().warning("Unbekannter Effekt in events.yml (" + key + "): " + effectName);
                        continue;
                    }
                    effects.put(type, Math.max(0, effectSection.getInt(effectName, 0)));
                }
            }
            events.put(key.toLowerCase(Locale.ROOT), new EventDefinition(
                    displayName,
                    Math.max(1, entry.getInt("duration-seconds", 120)),
                    entry.getString("start-message", "&6Event &f" + displayName + " &6gestartet!"),
                    entry.getString("end-message", "&6Event &f" + displayName + " &6beendet."),
                    effects));
        }
    }

    public List<String> getEventNames() {
        return new ArrayList<>(events.keySet());
    }

    /**
     * Replies to the sender itself; a null sender (a vote) gets no reply.
     */
    public void startEvent(String name, CommandSender sender) {
        EventDefinition definition = name == null ? null : events.get(name.toLowerCase(Locale.ROOT));
        if (definition == null) {
            if (sender != null) {
                ColorUtil.sendPrefixed(sender, plugin, "&cUnbekanntes Event: &f" + name + "&c. Verfügbar: &f" + String.join(", ", events.keySet()));
            }
            return;
        }
        if (current != null) {
            if (sender != null) {
                ColorUtil.sendPrefixed(sender, plugin, "&cEs läuft bereits ein Event: &f" + current.displayName());
            }
            return;
        }
        current = definition;
        secondsLeft = definition.durationSeconds();
        MessageSender.broadcast(plugin, "announcements", definition.startMessage());
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 0L, 20L);
        if (sender != null) {
            ColorUtil.sendPrefixed(sender, plugin, "&aEvent &f" + definition.displayName() + " &agestartet.");
        }
    }

    private void tick() {
        if (secondsLeft <= 0) {
            stopEvent();
            return;
        }
        secondsLeft--;
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getGameMode() == GameMode.SPECTATOR) continue;
            // 60 ticks outlast the one-second renewal, so the effect does not flicker.
            current.effects().forEach((type, amplifier) ->
                    player.addPotionEffect(new PotionEffect(type, 60, amplifier, false, false, true)));
        }
    }

    public void stopEvent() {
        if (current == null) {
            return;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            current.effects().keySet().forEach(player::removePotionEffect);
        }
        String endMessage = current.endMessage();
        current = null;
        MessageSender.broadcast(plugin, "announcements", endMessage);
    }

    public boolean isEventRunning() {
        return current != null;
    }

    /**
     * The running event's display name, colorized; null when none runs.
     */
    public String getEventName() {
        return current == null ? null : ColorUtil.colorize(current.displayName());
    }
}
