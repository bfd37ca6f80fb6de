package combat;

import app.messages.MessageSender;

import com.zennotor.alarm.MinecraftAlarm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Verwaltet den Kampf-Zustand ("Combat Tag") aller Spieler.
 * Spieler können in den Kampf-Zustand versetzt werden (taggt), wenn sie Schaden nehmen/ausüben.
 * Der Tag läuft nach einer konfigurierten Zeitspanne (combat.tag-seconds) ab.
 */
public class CombatTagManager {
    private final MinecraftAlarm plugin;
    /**
     * Values are absolute wall-clock times. Expired entries can stay until the next task run, so
     * readers must compare against the current time rather than trust presence.
     */
    private final Map<UUID, Long> tagExpiries; // Mapping von Spieler UUID zu Ablaufzeit in Millisekunden
    private int tagSeconds;                    // Dauer des Kampf-Tags in Sekunden
    private String actionBarMessage;           // Nachricht, die in der Actionbar angezeigt wird
    private BukkitTask task;                   // Repetitiver Task zum Aktualisieren der Actionbar

    /**
     * Erstellt einen neuen CombatTagManager.
     *
     * @param plugin Referenz auf das Hauptplugin MinecraftAlarm
     */
    public CombatTagManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
        this.tagExpiries = new HashMap<>();
        loadConfig();
    }

    /**
     * Lädt die aktuelle Kampf-Konfiguration aus der config.yml.
     * Umfasst die Standard-Tag-Dauer und die Actionbar-Nachricht.
     */
    public void loadConfig() {
        // Read only here. Tags already set keep their expiry when the value changes.
        tagSeconds = plugin.getConfig().getInt("combat.tag-seconds", 30); // Standard: 30 Sekunden
        actionBarMessage = plugin.getConfig().getString("combat.actionbar-message", "&cYou are in combat!");
    }

    /**
     * Startet einen periodischen Task, der jede Sekunde läuft.
     * Über diesen Task wird die Action-Bar aktualisiert und abgelaufene Tags entfernt.
     */
    public void startTask() {
        // Cancels the old timer so repeated calls never run two timers, which would send every
        // actionbar twice per second.
        if (task != null) {
            task.cancel();
        }
        // Läuft einmal pro Sekunde (20 Ticks)
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Wenn die Safe-Phase aktiv ist: Actionbar-Feedback statt Tag-Logik
            if (plugin.getAlarmManager().isInSafePhase()) {
                // Expiries are wall-clock times and keep counting down here. Tags that end during
                // the safe phase are removed on the first run after it.
                int seconds = plugin.getAlarmManager().getSecondsRemaining();
                String template = plugin.getConfig().getString("alarm.safe-phase.actionbar-message", "&aSafe-Phase: &f%seconds%s &a- kein Kampf möglich");
                for (Player p : Bukkit.getOnlinePlayers()) {
                    MessageSender.sendToPlayer(p, plugin, "warnings", template.replace("%seconds%", String.valueOf(seconds)));
                }
                return;
            }

            long now = System.currentTimeMillis();
            // An explicit iterator lets expired entries be removed during the loop without a
            // ConcurrentModificationException. runTaskTimer runs on the main thread, the same
            // thread as the event handlers that add tags.
            Iterator<Map.Entry<UUID, Long>> iter = tagExpiries.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<UUID, Long> entry = iter.next();
                // Wenn der Kampf-Tag des Spielers abgelaufen ist, wird er entfernt
                if (entry.getValue() <= now) {
                    iter.remove();
                    continue;
                }
                // Offline players keep their entry until it expires, so rejoining within the
                // window finds them still tagged.
                Player player = Bukkit.getPlayer(entry.getKey());
                // Wenn der Spieler online ist, wird die Actionbar aktualisiert
                if (player != null && player.isOnline()) {
                    int secondsLeft = remainingSeconds(player);
                    String message = actionBarMessage;
                    // Wenn der Platzhalter %seconds% in der Nachricht vorkommt, ersetze ihn
                    if (message.contains("%seconds%")) {
                        message = message.replace("%seconds%", String.valueOf(secondsLeft));
                    } else {
                        // For example, "&cYou are in combat!" with 12 s left becomes "&cYou are in
                        // combat! &7(12s)".
                        message += " &7(" + secondsLeft + "s)";
                    }
                    MessageSender.sendToPlayer(player, plugin, "combat", message);
                }
            }
        }, 20L, 20L); // Wartet 20 Ticks (1 Sekunde) vor dem ersten Lauf und wiederholt dann jede Sekunde
    }

    /**
     * Versetzt den angreifenden und den angegriffenen Spieler in den Kampf-Zustand.
     *
     * @param attacker der Spieler, der Schaden zufügt
     * @param victim der Spieler, der Schaden nimmt
     */
    public void tagPlayers(Player attacker, Player victim) {
        tagPlayer(victim);
        tagPlayer(attacker);
    }

    /**
     * Versetzt einen einzelnen Spieler in den Kampf-Zustand für die konfigurierte Dauer.
     *
     * @param player Spieler, der getaggt werden soll
     */
    public void tagPlayer(Player player) {
        // Re-tagging overwrites the expiry and does not add to it. With 30 s this gives now +
        // 30000. The long factor keeps large values from overflowing int. Zero or negative seconds
        // give a tag that is already expired.
        tagExpiries.put(player.getUniqueId(), System.currentTimeMillis() + tagSeconds * 1000L);
    }

    /**
     * Prüft, ob ein Spieler sich aktuell im Kampf befindet (getaggt).
     *
     * @param player der zu prüfende Spieler
     * @return true, wenn der Spieler sich im Kampf befindet, sonst false
     */
    public boolean isTagged(Player player) {
        Long expiry = tagExpiries.get(player.getUniqueId());
        return expiry != null && expiry > System.currentTimeMillis();
    }

    /**
     * Entfernt den Kampf-Tag von einem Spieler.
     *
     * @param player der zu entfernende Spieler
     */
    public void untagPlayer(Player player) {
        tagExpiries.remove(player.getUniqueId());
    }

    /**
     * Entfernt den Kampf-Tag basierend auf seiner UUID (z.B. wenn der Spieler nicht mehr online ist).
     *
     * @param uuid UUID des zu entfernenden Spielers
     */
    public void untagUuid(UUID uuid) {
        tagExpiries.remove(uuid);
    }

    /**
     * Stoppt den periodischen Update-Task.
     */
    public void stopTask() {
        if (task != null) {
            task.cancel();
            // Clearing the field lets stopTask be called twice and startTask be called again
            // afterwards.
            task = null;
        }
    }

    /**
     * Berechnet, wie viele Sekunden dem Spieler noch bleiben, bis der Kampf-Zustand vorbei ist.
     *
     * @param player der Spieler
     * @return Restzeit in Sekunden (aufgerundet)
     */
    public int remainingSeconds(Player player) {
        Long expiry = tagExpiries.get(player.getUniqueId());
        if (expiry == null) {
            return 0;
        }
        long remaining = expiry - System.currentTimeMillis();
        if (remaining <= 0) {
            return 0;
        }
        // Rounds up, so 1 ms left shows 1 and 29001 ms shows 30.
        return (int) Math.ceil(remaining / 1000.0);
    }
}
