/*
 * Runs a shrinking border on the world named by alarm.world-name. The constructor copies settings
 * from config into fields. Then start sizes the border through applySettings, lets the server
 * shrink it to endSize over the configured minutes, and starts timers that damage players outside
 * and may broadcast progress. endTimeMillis records when the shrink should end, so pause can save
 * the time left, resume can restart it and accelerate can shorten it. The active and paused flags
 * decide which of these calls may act, and stop clears both and cancels the timers.
 */
package border;

import app.messages.MessageSender;

import com.zennotor.alarm.MinecraftAlarm;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class WorldBorderManager {

    private final MinecraftAlarm plugin;
    private double startSize;
    private double endSize;
    private int shrinkDurationMinutes;
    private double outsideDamage;
    private int warningDistance;
    private int warningTimeSeconds;
    private double damageBuffer;
    private boolean announcementEnabled;
    private int announcementIntervalSeconds;
    private String announcementMessage;

    private BukkitTask borderTask;
    private BukkitTask announcementTask;
    private boolean paused;
    private boolean active;
    /**
     * Wall-clock time the shrink should reach endSize. pause turns it into remainingMillis (at
     * least 1000 ms) and resume turns that back into a new end time; both are zero after stop.
     */
    private long endTimeMillis;
    private long remainingMillis;

    public WorldBorderManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
        loadConfig();
    }

    /**
     * Copies border settings from config into fields, with defaults for missing keys. Nothing
     * reaches the world here, so changes show only at the next start, applySettings or
     * refreshBorder.
     */
    public void loadConfig() {
        startSize = plugin.getConfig().getDouble("border.start-size", 1700.0);
        endSize = plugin.getConfig().getDouble("border.end-size", 1500.0);
        shrinkDurationMinutes = plugin.getConfig().getInt("border.shrink-duration-minutes", 25);
        outsideDamage = plugin.getConfig().getDouble("border.outside-damage", 2.0);
        warningDistance = plugin.getConfig().getInt("border.warning-distance", 256);
        warningTimeSeconds = plugin.getConfig().getInt("border.warning-time-seconds", 30);
        damageBuffer = plugin.getConfig().getDouble("border.damage-buffer", 0.0);
        announcementEnabled = plugin.getConfig().getBoolean("border.progress-announcement.enabled", false);
        announcementIntervalSeconds = plugin.getConfig().getInt("border.progress-announcement.interval-seconds", 60);
        announcementMessage = plugin.getConfig().getString("border.progress-announcement.message",
                "&6Border aktuell: &e%current% &7-> &c%target%");
    }

    /**
     * Returns early if the border is disabled or the world is missing. Otherwise applySettings
     * first snaps the border to startSize, so the shrink below starts from that size.
     */
    public void start() {
        if (!plugin.getConfig().getBoolean("border.enabled", true)) {
            return;
        }
        applySettings();

        World world = Bukkit.getWorld(plugin.getConfig().getString("alarm.world-name", "world"));
        if (world == null) {
            return;
        }
        WorldBorder border = world.getWorldBorder();
        // The duration is in seconds and the server runs the transition: the default 25 minutes
        // gives 1500 seconds, or an end time 1,500,000 ms after now.
        border.setSize(endSize, shrinkDurationMinutes * 60L);

        active = true;
        paused = false;
        remainingMillis = 0L;
        endTimeMillis = System.currentTimeMillis() + (shrinkDurationMinutes * 60L * 1000L);

        startTasks();
    }

    /**
     * Sets centre, warning distance, warning time, damage buffer and size at once, with no
     * transition. The centre is the world spawn unless the spawn manager exists and has a spawn of
     * its own.
     */
    public void applySettings() {
        if (!plugin.getConfig().getBoolean("border.enabled", true)) {
            return;
        }
        World world = Bukkit.getWorld(plugin.getConfig().getString("alarm.world-name", "world"));
        if (world == null) {
            return;
        }
        WorldBorder border = world.getWorldBorder();
        double centerX = world.getSpawnLocation().getX();
        double centerZ = world.getSpawnLocation().getZ();
        if (plugin.getSpawnManager() != null && plugin.getSpawnManager().hasSpawn()) {
            centerX = plugin.getSpawnManager().getSpawnLocation().getX();
            centerZ = plugin.getSpawnManager().getSpawnLocation().getZ();
        }
        border.setCenter(centerX, centerZ);
        border.setWarningDistance(warningDistance);
        border.setWarningTime(warningTimeSeconds);
        border.setDamageBuffer(damageBuffer);
        border.setSize(startSize);
    }

    /**
     * Warning and damage settings are always reapplied, but centre and size change only while no
     * alarm runs, so a running shrink is not reset. If the spawn manager's own border is enabled,
     * that manager's updateWorldBorder takes over; otherwise the border is set as in
     * applySettings.
     */
    public void refreshBorder() {
        if (!plugin.getConfig().getBoolean("border.enabled", true)) {
            return;
        }
        World world = Bukkit.getWorld(plugin.getConfig().getString("alarm.world-name", "world"));
        if (world == null) {
            return;
        }
        WorldBorder border = world.getWorldBorder();
        border.setWarningDistance(warningDistance);
        border.setWarningTime(warningTimeSeconds);
        border.setDamageBuffer(damageBuffer);

        if (!plugin.getAlarmManager().isRunning()) {
            if (plugin.getSpawnManager() != null && plugin.getSpawnManager().isBorderEnabled()) {
                plugin.getSpawnManager().updateWorldBorder();
            } else {
                double centerX = world.getSpawnLocation().getX();
                double centerZ = world.getSpawnLocation().getZ();
                if (plugin.getSpawnManager() != null && plugin.getSpawnManager().hasSpawn()) {
                    centerX = plugin.getSpawnManager().getSpawnLocation().getX();
                    centerZ = plugin.getSpawnManager().getSpawnLocation().getZ();
                }
                border.setCenter(centerX, centerZ);
                border.setSize(startSize);
            }
        }
    }

    /**
     * Puts the border back as it is set at enable (spawn border, else centre and start size); it
     * only acts once no alarm runs.
     */
    public void resetBorder() {
        refreshBorder();
    }

    /**
     * Sets the size at once, without a transition, and unlike start does not check border.enabled.
     */
    public void applySize(double size) {
        World world = Bukkit.getWorld(plugin.getConfig().getString("alarm.world-name", "world"));
        if (world == null) {
            return;
        }
        WorldBorder border = world.getWorldBorder();
        border.setSize(size);
    }

    /**
     * Stores and saves the size; the world follows at once only when no alarm runs, otherwise at
     * the next start.
     */
    public void setStartSize(double startSize) {
        this.startSize = startSize;
        plugin.getConfig().set("border.start-size", startSize);
        plugin.saveConfig();
        if (!plugin.getAlarmManager().isRunning()) {
            refreshBorder();
        }
    }

    /**
     * Only saved, yet resume, accelerate and announcements already use the new value, while a
     * running transition keeps its old target.
     */
    public void setEndSize(double endSize) {
        this.endSize = endSize;
        plugin.getConfig().set("border.end-size", endSize);
        plugin.saveConfig();
    }

    public void setShrinkDurationMinutes(int shrinkDurationMinutes) {
        this.shrinkDurationMinutes = shrinkDurationMinutes;
        plugin.getConfig().set("border.shrink-duration-minutes", shrinkDurationMinutes);
        plugin.saveConfig();
    }

    public double getStartSize() {
        return startSize;
    }

    public double getEndSize() {
        return endSize;
    }

    public int getShrinkDurationMinutes() {
        return shrinkDurationMinutes;
    }

    private void damageOutsidePlayers() {
        World world = Bukkit.getWorld(plugin.getConfig().getString("alarm.world-name", "world"));
        if (world == null) {
            return;
        }
        for (Player player : world.getPlayers()) {
            if (isOutside(player)) {
                player.damage(outsideDamage);
            }
        }
    }

    /**
     * Treats the border as a square around its centre. With size 1700 the half size is 850, so a
     * player 851 blocks from the centre on X or Z is outside, while one at exactly 850 is inside.
     * Uses the player's own world.
     */
    public boolean isOutside(Player player) {
        World world = player.getWorld();
        WorldBorder border = world.getWorldBorder();
        Location center = border.getCenter();
        double halfSize = border.getSize() / 2.0;
        Location location = player.getLocation();
        double dx = Math.abs(location.getX() - center.getX());
        double dz = Math.abs(location.getZ() - center.getZ());
        return dx > halfSize || dz > halfSize;
    }

    public double getCurrentSize() {
        World world = Bukkit.getWorld(plugin.getConfig().getString("alarm.world-name", "world"));
        if (world == null) {
            return startSize;
        }
        return world.getWorldBorder().getSize();
    }

    public double getTargetSize() {
        return endSize;
    }

    public void stop() {
        active = false;
        paused = false;
        endTimeMillis = 0L;
        remainingMillis = 0L;
        if (borderTask != null) {
            borderTask.cancel();
            borderTask = null;
        }
        if (announcementTask != null) {
            announcementTask.cancel();
            announcementTask = null;
        }
    }

    private void announceProgress() {
        if (!plugin.getAlarmManager().isRunning()) {
            return;
        }
        if (plugin.getAlarmManager().isPaused()) {
            return;
        }
        // Locale.US keeps a dot separator on any server locale, and one decimal turns 1623.46 into
        // "1623.5".
        String formatted = announcementMessage
                .replace("%current%", String.format(Locale.US, "%.1f", getCurrentSize()))
                .replace("%target%", String.format(Locale.US, "%.1f", endSize));
        MessageSender.broadcast(plugin, "announcements", formatted);
    }

    /**
     * Returns false unless a shrink is active and not yet paused and the world exists. The 1000 ms
     * floor means a shrink already past its end time resumes with a one-second transition.
     * Cancelling the timers stops damage and announcements during the pause.
     */
    public boolean pause() {
        if (!active || paused) {
            return false;
        }
        World world = Bukkit.getWorld(plugin.getConfig().getString("alarm.world-name", "world"));
        if (world == null) {
            return false;
        }
        WorldBorder border = world.getWorldBorder();
        long now = System.currentTimeMillis();
        remainingMillis = Math.max(1000L, endTimeMillis - now);
        // Setting the current size stops the running shrink
        border.setSize(border.getSize());
        paused = true;
        cancelTasks();
        return true;
    }

    /**
     * Restarts the shrink toward endSize over the saved time rounded up to whole seconds, so 2500
     * ms gives 3 seconds. endTimeMillis and the timers are then reset to match.
     */
    public boolean resume() {
        if (!active || !paused) {
            return false;
        }
        World world = Bukkit.getWorld(plugin.getConfig().getString("alarm.world-name", "world"));
        if (world == null) {
            return false;
        }
        WorldBorder border = world.getWorldBorder();
        long seconds = Math.max(1, (long) Math.ceil(remainingMillis / 1000.0));
        border.setSize(endSize, seconds);
        endTimeMillis = System.currentTimeMillis() + (seconds * 1000L);
        paused = false;
        remainingMillis = 0L;
        startTasks();
        return true;
    }

    /**
     * Cancels existing timers first, so repeated start or resume calls leave only one of each
     * running.
     */
    private void startTasks() {
        cancelTasks();
        // Fires every 40 ticks (two seconds at 20 ticks per second), first after the same delay;
        // an announcement interval of 60 seconds becomes 1200 ticks.
        borderTask = Bukkit.getScheduler().runTaskTimer(plugin, this::damageOutsidePlayers, 40L, 40L);
        if (announcementEnabled && announcementIntervalSeconds > 0) {
            announcementTask = Bukkit.getScheduler().runTaskTimer(
                    plugin,
                    this::announceProgress,
                    announcementIntervalSeconds * 20L,
                    announcementIntervalSeconds * 20L
            );
        }
    }

    private void cancelTasks() {
        if (borderTask != null) {
            borderTask.cancel();
            borderTask = null;
        }
        if (announcementTask != null) {
            announcementTask.cancel();
            announcementTask = null;
        }
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Returns false unless a shrink is active and not paused, the world exists and fraction lies
     * strictly between 0 and 1. The timers keep running.
     */
    public boolean accelerate(double fraction) {
        if (!active || paused) {
            return false;
        }
        World world = Bukkit.getWorld(plugin.getConfig().getString("alarm.world-name", "world"));
        if (world == null) {
            return false;
        }
        if (fraction <= 0 || fraction >= 1) {
            return false;
        }
        // Shortens the remaining shrink time to the given fraction, at least ten seconds
        long now = System.currentTimeMillis();
        long remaining = Math.max(10000L, endTimeMillis - now);
        // With 120,000 ms left and fraction 0.5 the result is 60,000 ms, so 60 seconds. With
        // 15,000 ms and 0.25 it is 3,750 ms, raised to the 10,000 ms floor.
        long accelerated = Math.max(10000L, (long) Math.ceil(remaining * fraction));
        long seconds = Math.max(10L, (long) Math.ceil(accelerated / 1000.0));
        WorldBorder border = world.getWorldBorder();
        border.setSize(endSize, seconds);
        endTimeMillis = now + (seconds * 1000L);
        return true;
    }
}
