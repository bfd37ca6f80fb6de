/*
 * Tracks each player's playtime per dimension and enforces a daily time-of-day window while the
 * alarm is active. reload reads the window, the warning threshold and the per-dimension and total
 * limits from config. schedule starts two repeating tasks: one kicks or freezes players outside
 * the window, the other adds a minute to each limited player's counter and warns or teleports them
 * near or past a limit. Counters live in the plugin's data manager; the query methods only read
 * them, and the listeners call those methods.
 */
package playtime;

import app.messages.MessageSender;
import app.messages.Prefix;

import com.zennotor.alarm.MinecraftAlarm;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class PlaytimeManager {

    private final MinecraftAlarm plugin;

    /**
     * Config times must be 24-hour "HH:mm", so "17:00" parses, while "5pm" makes reload fall back
     * to the defaults.
     */
    private final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Both window bounds are set together, so if either one is invalid, both reset to 17:00–18:00.
     */
    private LocalTime windowStart;
    private LocalTime windowEnd;
    private boolean kickOutsideWindow;
    private int warningSecondsLeft;
    /**
     * Keys are "overworld", "nether" and "end", values in minutes; a value of 0 or less means that
     * dimension has no limit.
     */
    private final Map<String, Integer> dimensionLimits = new HashMap<>();
    /**
     * Limit in minutes on the sum of all three dimension counters; 0, the default, disables it.
     */
    private int totalLimit;

    /**
     * The task handles are kept so that schedule can cancel the running timers before starting new
     * ones, which keeps one pair of timers at a time.
     */
    private BukkitTask enforceTask;
    private BukkitTask warnTask;

    public PlaytimeManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
        // The constructor only loads settings; no timer runs until schedule or startTracking is
        // called.
        reload();
    }

    /**
     * Re-reads every playtime setting without restarting timers; the tasks read these fields on
     * each run, so new values apply from their next run.
     */
    public void reload() {
        String startText = plugin.getConfig().getString("playtime.playable-window.start", "17:00");
        String endText = plugin.getConfig().getString("playtime.playable-window.end", "18:00");

        try {
            this.windowStart = LocalTime.parse(startText, timeFormatter);
            this.windowEnd = LocalTime.parse(endText, timeFormatter);
        } catch (DateTimeParseException ex) {
            this.windowStart = LocalTime.of(17, 0);
            this.windowEnd = LocalTime.of(18, 0);
        }

        this.kickOutsideWindow = plugin.getConfig().getBoolean("playtime.kick-outside-window", true);
        this.warningSecondsLeft = plugin.getConfig().getInt("playtime.warning-seconds-left", 300);

        // The map is cleared and refilled, so it always holds exactly the three keys.
        dimensionLimits.clear();
        dimensionLimits.put("overworld", plugin.getConfig().getInt("playtime.limits-minutes.overworld", 60));
        dimensionLimits.put("nether", plugin.getConfig().getInt("playtime.limits-minutes.nether", 15));
        dimensionLimits.put("end", plugin.getConfig().getInt("playtime.limits-minutes.end", 20));
        this.totalLimit = plugin.getConfig().getInt("playtime.limits-minutes.total", 0);
    }

    public void schedule() {
        if (enforceTask != null) {
            enforceTask.cancel();
        }
        if (warnTask != null) {
            warnTask.cancel();
        }
        // At 20 ticks per second, enforcement runs every 2 s; warnings run every 60 s with a first
        // delay of one full minute, which matches the 60 seconds added per run.
        enforceTask = Bukkit.getScheduler().runTaskTimer(plugin, this::enforceWindow, 40L, 40L);
        warnTask = Bukkit.getScheduler().runTaskTimer(plugin, this::warnPlayers, 1200L, 1200L);
    }

    /**
     * Called on alarm start: the timers are restarted so the first minute counts from the start.
     */
    public void startTracking() {
        schedule();
    }

    /**
     * Playtime does not count outside the playable window.
     */
    public boolean isPaused() {
        return !isPlayable();
    }

    /**
     * If playtime or the window feature is disabled in config, everything counts as playable; only
     * with both enabled is the server's local time compared with the window.
     */
    public boolean isPlayable() {
        if (!plugin.getConfig().getBoolean("playtime.enabled", true)) {
            return true;
        }
        if (!plugin.getConfig().getBoolean("playtime.playable-window.enabled", false)) {
            return true;
        }
        return isWithinWindow(LocalTime.now(), windowStart, windowEnd);
    }

    // A window whose start lies after its end wraps around midnight.
    public static boolean isWithinWindow(LocalTime now, LocalTime start, LocalTime end) {
        // Equal bounds mean the window covers the whole day.
        if (start.equals(end)) {
            return true;
        }
        if (start.isBefore(end) || start.equals(end)) {
            // Both bounds are inclusive: for 17:00–18:00, both 17:30 and 18:00 are inside, but
            // 18:01 is not.
            return !now.isBefore(start) && !now.isAfter(end);
        }
        // For a wrapped window such as 22:00–02:00, 23:00 passes the first test, 01:00 passes the
        // second, and 12:00 passes neither.
        return !now.isBefore(start) || !now.isAfter(end);
    }

    /**
     * Runs every 2 seconds while the alarm is active. Outside the window it either kicks every
     * player or freezes them and repeats the message; once the window opens again or the alarm
     * ends, frozen players get the default walk speed back.
     */
    private void enforceWindow() {
        // Every player whose walk speed is exactly 0 is reset to 0.2, whatever froze them.
        if (!plugin.getAlarmManager().isActive() || isPlayable()) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.getWalkSpeed() == 0.0f) {
                    player.setWalkSpeed(0.2f);
                }
            }
            return;
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            // In kick mode every run removes everyone, so a player who rejoins outside the window
            // is kicked again within 2 seconds.
            if (kickOutsideWindow) {
                plugin.getLogoutManager().protect(player, 15);
                plugin.getCombatManager().untagPlayer(player);
                player.kickPlayer(Prefix.withPrefix(plugin, "&cDer Server ist aktuell ausserhalb der Spielzeit."));
            } else {
                // In freeze mode the speed and the message are reapplied every 2 seconds until the
                // window opens or the alarm ends.
                player.setWalkSpeed(0.0f);
                MessageSender.sendToPlayer(player, plugin, "warnings", plugin.getConfig().getString("messages.warning.gameplay-restricted", "&cGameplay ist aktuell gesperrt."));
            }
        }
    }

    private void warnPlayers() {
        // No time is counted while the alarm is inactive or the window is closed, so paused
        // periods add nothing.
        if (!this.plugin.getAlarmManager().isActive()) {
            return;
        }
        if (!isPlayable()) {
            return;
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            String dimensionKey = getDimensionKey(player.getWorld());
            // Worlds of any other environment are neither counted nor limited.
            if (dimensionKey == null) {
                continue;
            }
            int limitMinutes = dimensionLimits.getOrDefault(dimensionKey, 0);
            boolean hasTotal = totalLimit > 0;
            // A counter advances only if some limit applies; with only the total limit set, the
            // dimension counter still grows because the total is summed from it.
            if (limitMinutes <= 0 && !hasTotal) {
                continue;
            }
            UUID uuid = player.getUniqueId();
            // This task runs once a minute, so 60 seconds are added per run.
            int used = this.plugin.getDataManager().getPlaytime(uuid, dimensionKey) + 60;
            this.plugin.getDataManager().setPlaytime(uuid, dimensionKey, used);

            // The total is checked first; if it has expired or is within the warning range, the
            // player is handled and the dimension check is skipped for this run.
            if (hasTotal) {
                int totalUsed = getTotalUsedSeconds(uuid);
                // With a 90-minute total and 5160 s used, 5400 − 5160 = 240 s remain; with a 300 s
                // threshold, the message says 4 minutes.
                int totalRemainingSeconds = totalLimit * 60 - totalUsed;
                if (totalRemainingSeconds <= 0) {
                    // The target is the spawn of the configured main world, or the spawn of the
                    // player's current world if that name does not resolve.
                    Location spawnFallback = player.getWorld().getSpawnLocation();
                    World mainWorld = Bukkit.getWorld(this.plugin.getConfig().getString("alarm.world-name", "world"));
                    if (mainWorld != null) {
                        spawnFallback = mainWorld.getSpawnLocation();
                    }
                    this.plugin.getLogoutManager().protect(player, 15);
                    this.plugin.getCombatManager().untagPlayer(player);
                    MessageSender.sendToPlayer(player, plugin, "warnings", this.plugin.getConfig().getString("messages.warning.playtime-global-expired", "&cDeine gesamte Spielzeit fuer heute ist abgelaufen."));
                    player.teleport(spawnFallback);
                    continue;
                }
                if (totalRemainingSeconds <= warningSecondsLeft) {
                    // Math.max keeps the message from showing 0 when less than a minute remains;
                    // for example, 45 s shows as 1.
                    int minutes = Math.max(1, totalRemainingSeconds / 60);
                    MessageSender.sendToPlayer(player, plugin, "warnings", this.plugin.getConfig().getString("messages.warning.playtime-global-remaining", "&eDu hast noch %minutes% Minute(n) Spielzeit gesamt.").replace("%minutes%", String.valueOf(minutes)));
                    continue;
                }
            }

            if (limitMinutes > 0) {
                // The value of used already includes this run's 60 s. With a 15-minute nether
                // limit, used=840 gives 60 s ≤ 300 and a "1 minute" warning; on the next run
                // used=900 leaves 0 and the player is teleported.
                int remainingSeconds = limitMinutes * 60 - used;
                if (remainingSeconds <= 0) {
                    Location spawnFallback = player.getWorld().getSpawnLocation();
                    World mainWorld = Bukkit.getWorld(this.plugin.getConfig().getString("alarm.world-name", "world"));
                    if (mainWorld != null) {
                        spawnFallback = mainWorld.getSpawnLocation();
                    }
                    this.plugin.getLogoutManager().protect(player, 15);
                    this.plugin.getCombatManager().untagPlayer(player);
                    MessageSender.sendToPlayer(player, plugin, "warnings", this.plugin.getConfig().getString("messages.warning.playtime-expired", "&cDeine Zeit in dieser Dimension ist fuer heute abgelaufen."));
                    player.teleport(spawnFallback);
                    continue;
                }
                if (remainingSeconds <= warningSecondsLeft) {
                    int minutes = Math.max(1, remainingSeconds / 60);
                    MessageSender.sendToPlayer(player, plugin, "warnings", this.plugin.getConfig().getString("messages.warning.playtime-remaining", "&eDu hast noch %minutes% Minute(n) in dieser Dimension.").replace("%minutes%", String.valueOf(minutes)));
                }
            }
        }
    }

    /**
     * This check reads the counters without changing them: the total limit first, then the current
     * dimension. Reaching a limit exactly counts as not allowed.
     */
    public boolean isAllowed(Player player) {
        UUID uuid = player.getUniqueId();
        if (totalLimit > 0) {
            int totalUsed = getTotalUsedSeconds(uuid);
            if (totalUsed >= totalLimit * 60) {
                return false;
            }
        }
        String dimensionKey = getDimensionKey(player.getWorld());
        if (dimensionKey == null) {
            return true;
        }
        int limitMinutes = dimensionLimits.getOrDefault(dimensionKey, 0);
        if (limitMinutes <= 0) {
            return true;
        }
        int used = plugin.getDataManager().getPlaytime(uuid, dimensionKey);
        return used < limitMinutes * 60;
    }

    /**
     * Returns the smaller of the remaining total and remaining dimension time, each floored at 0,
     * or Integer.MAX_VALUE if neither limit applies. Example: with 600 s of total and 300 s of
     * overworld time left, the result is 300.
     */
    public int getRemainingSeconds(Player player) {
        UUID uuid = player.getUniqueId();
        int remaining = Integer.MAX_VALUE;
        if (totalLimit > 0) {
            int totalUsed = getTotalUsedSeconds(uuid);
            remaining = Math.max(0, totalLimit * 60 - totalUsed);
        }
        String dimensionKey = getDimensionKey(player.getWorld());
        if (dimensionKey == null) {
            return remaining;
        }
        int limitMinutes = dimensionLimits.getOrDefault(dimensionKey, 0);
        if (limitMinutes <= 0) {
            return remaining;
        }
        int used = plugin.getDataManager().getPlaytime(uuid, dimensionKey);
        int dimensionRemaining = Math.max(0, limitMinutes * 60 - used);
        return Math.min(remaining, dimensionRemaining);
    }

    /**
     * Seconds left in the current dimension alone, never below 0. Returns MAX_VALUE when the
     * dimension has no limit.
     */
    public int getRemainingDimensionSeconds(Player player) {
        String dimensionKey = getDimensionKey(player.getWorld());
        // A null dimension counts as limit 0 and thus yields MAX_VALUE.
        int limitMinutes = dimensionKey == null ? 0 : dimensionLimits.getOrDefault(dimensionKey, 0);
        if (limitMinutes <= 0) {
            return Integer.MAX_VALUE;
        }
        return Math.max(0, limitMinutes * 60 - plugin.getDataManager().getPlaytime(player.getUniqueId(), dimensionKey));
    }

    public void saveData() {
        plugin.getDataManager().saveAll();
    }

    /**
     * Sums the stored seconds under the three fixed keys, whichever limits are configured.
     */
    private int getTotalUsedSeconds(UUID uuid) {
        int total = 0;
        total += plugin.getDataManager().getPlaytime(uuid, "overworld");
        total += plugin.getDataManager().getPlaytime(uuid, "nether");
        total += plugin.getDataManager().getPlaytime(uuid, "end");
        return total;
    }

    /**
     * Maps Bukkit environments to the keys used in config and storage; any other environment gives
     * null.
     */
    private String getDimensionKey(World world) {
        return switch (world.getEnvironment()) {
            case NORMAL -> "overworld";
            case NETHER -> "nether";
            case THE_END -> "end";
            default -> null;
        };
    }
}
