/*
 * Decides when a player who leaves should be punished, and punishes them when they rejoin.
 * handleQuit first uses up any one-time exemption, then checks for a combat tag, a position
 * outside the border, or an active alarm that is not paused. If one holds, it either leaves a
 * dummy in place through the dummy handler or marks the player as penalized in the data manager.
 * handleJoin removes any dummy, and applyLogoutPenalty acts only on marked players, then clears
 * the mark. reload, which the constructor calls, picks the mode and the dummy handler. shutdown
 * stops quit handling.
 */
package app.logout;

import com.zennotor.alarm.MinecraftAlarm;

import app.messages.MessageSender;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LogoutPenaltyManager {

    private final MinecraftAlarm plugin;
    /**
     * Exemption end times in epoch milliseconds, keyed by player UUID; an entry is removed the
     * first time consumePenaltyExemption reads it.
     */
    private final Map<UUID, Long> penaltyExemptions = new HashMap<>();
    /**
     * Glow end times in epoch milliseconds; isGlowing removes an entry only when it checks it
     * after the end time.
     */
    private final Map<UUID, Long> glowExpiries = new HashMap<>();
    private PenaltyMode mode = PenaltyMode.NORMAL;
    /**
     * Starts as a no-op so handler calls work before setupDummyHandler runs; each reload replaces
     * it.
     */
    private LogoutDummyService dummyHandler = new NoopDummyHandler();
    /**
     * volatile so that a stop set on one thread is seen by checks running on another.
     */
    private volatile boolean stopped;

    public LogoutPenaltyManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        this.stopped = false;
        // Blank or unknown config values fall back to NORMAL through parseMode.
        this.mode = PenaltyMode.parseMode(plugin.getConfig().getString("logout-penalty.mode", "NORMAL"));
        // Must run after mode is set, because setupDummyHandler reads it.
        setupDummyHandler();
    }

    public void shutdown() {
        stopped = true;
        glowExpiries.clear();
        clearDummyHandler();
    }

    public boolean shouldPenalize(Player player) {
        if (stopped || !plugin.isEnabled()) return false;
        if (!plugin.getConfig().getBoolean("logout-penalty.enabled", true)) {
            return false;
        }
        boolean combatQuit = plugin.getCombatManager().isTagged(player);
        boolean borderQuit = plugin.getBorderManager().isOutside(player);
        // An active alarm counts only while playtime is not paused.
        boolean alarmMode = plugin.getAlarmManager().isActive() && !plugin.getPlaytimeManager().isPaused();
        return combatQuit || borderQuit || alarmMode;
    }

    public void flagPlayer(Player player) {
        setFlagged(player.getUniqueId());
    }

    public void setFlagged(UUID uuid) {
        plugin.getDataManager().setPenalized(uuid, true);
    }

    public void protect(Player player, int seconds) {
        // Seconds are clamped to at least 1, so protect(p, 0) gives an exemption of 1000 ms.
        penaltyExemptions.put(player.getUniqueId(), System.currentTimeMillis() + Math.max(1, seconds) * 1000L);
    }

    public boolean consumePenaltyExemption(Player player) {
        Long expiry = penaltyExemptions.get(player.getUniqueId());
        if (expiry == null) return false;
        // The check is strict, so an expiry equal to the current time still counts as valid;
        // either way the entry is removed.
        if (expiry < System.currentTimeMillis()) {
            penaltyExemptions.remove(player.getUniqueId());
            return false;
        }
        penaltyExemptions.remove(player.getUniqueId());
        return true;
    }

    public void applyLogoutPenalty(Player player) {
        // Only players marked by setFlagged are punished, and the mark is cleared at the end, so a
        // second join does nothing.
        if (!plugin.getDataManager().isPenalized(player.getUniqueId())) return;

        // The teleport is skipped when no world has the configured name.
        World world = Bukkit.getWorld(plugin.getConfig().getString("alarm.world-name", "world"));
        if (world != null) {
            player.teleport(world.getSpawnLocation());
        }
        if (plugin.getConfig().getBoolean("logout-penalty.penalty-glowing", true)) {
            // Seconds are converted to ticks at 20 per second, so the default of 300 gives 6000
            // ticks.
            applyGlowing(player, plugin.getConfig().getInt("logout-penalty.glow-duration-seconds", 300) * 20);
        }

        if (plugin.getConfig().getBoolean("logout-penalty.eliminate-on-join", true)) {
            plugin.getDataManager().setEliminated(player.getUniqueId(), true);
            plugin.getDataManager().setDead(player.getUniqueId(), true);
            plugin.getTeamManager().removeFromTeam(player);
            plugin.getDeathManager().refreshPlayer(player);
        }
        String message = plugin.getConfig().getString("logout-penalty.broadcast-message",
                "&cPlayer %player% logged out illegally and has been punished.");
        MessageSender.broadcast(plugin, "announcements", message.replace("%player%", player.getName()));

        // The mark is cleared only after every step before it has run.
        plugin.getDataManager().setPenalized(player.getUniqueId(), false);
    }

    public boolean isGlowing(Player player) {
        if (player == null) return false;
        Long expiry = glowExpiries.get(player.getUniqueId());
        if (expiry == null) return false;
        // An expiry equal to the current time already counts as over.
        if (expiry <= System.currentTimeMillis()) {
            glowExpiries.remove(player.getUniqueId());
            return false;
        }
        return true;
    }

    public void applyGlowing(Player player, int durationTicks) {
        if (player == null || durationTicks <= 0) return;
        glowExpiries.put(player.getUniqueId(), System.currentTimeMillis() + durationTicks * 50L);
        player.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, durationTicks, 0, false, false, false));
    }

    public void refreshGlowing(Player player) {
        if (!isGlowing(player)) return;
        // Reapplies glowing for the time left, with at least 1 tick. For example, 12345 ms left
        // gives 246 ticks, and under 50 ms left gives 1 tick.
        long ticksLeft = Math.max(1, Math.max(50L, glowExpiries.get(player.getUniqueId()) - System.currentTimeMillis()) / 50L);
        player.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, (int) ticksLeft, 0, false, false, false));
    }

    public void handleQuit(Player player) {
        if (stopped || !plugin.isEnabled()) return;
        // The exemption is used up before the other checks, even on a quit that would not have
        // been penalized.
        if (consumePenaltyExemption(player)) return;
        if (!shouldPenalize(player)) return;
        // When a dummy spawns, no mark is set now; onDummyKilled sets it later. A failed spawn
        // falls back to the mark.
        if (isDummyMode() && dummyHandler.spawnDummy(player)) return;
        flagPlayer(player);
    }

    public void handleJoin(Player player) {
        dummyHandler.removeDummy(player.getUniqueId());
        applyLogoutPenalty(player);
    }

    /**
     * Marks the dummy's owner so their next join runs applyLogoutPenalty. Elimination here
     * defaults to off, and the message is sent only when one is configured and not blank.
     */
    public void onDummyKilled(UUID uuid, String ownerName, Player killer) {
        setFlagged(uuid);
        if (plugin.getConfig().getBoolean("logout-penalty.eliminate-on-join", false)) {
            plugin.getDataManager().setEliminated(uuid, true);
            plugin.getDataManager().setDead(uuid, true);
            plugin.getTeamManager().removeFromTeam(Bukkit.getOfflinePlayer(uuid));
        }
        String message = plugin.getConfig().getString("logout-penalty.dummy.kill-message", "");
        if (message != null && !message.isBlank()) {
            MessageSender.broadcast(plugin, "announcements", message.replace("%player%", ownerName).replace("%killer%", killer.getName()));
        }
    }

    public boolean isDummyMode() {
        // Needs both the DUMMY mode and an enabled handler; the no-op handler always reports
        // disabled, so quits fall back to the mark.
        return mode == PenaltyMode.DUMMY && dummyHandler.isEnabled();
    }

    private void setupDummyHandler() {
        // The old handler's dummies are removed and its listener unregistered before it is
        // replaced.
        clearDummyHandler();
        dummyHandler = new NoopDummyHandler();
        if (!plugin.getConfig().getBoolean("logout-penalty.enabled", true)) return;
        if (mode != PenaltyMode.DUMMY) return;
        // Without FancyNpcs it logs a warning and keeps the no-op handler.
        if (!plugin.getServer().getPluginManager().isPluginEnabled("FancyNpcs")) {
            plugin.getLogger().warning("Logout-Dummy-Mode ist aktiv, aber FancyNpcs fehlt. Es wird auf den normalen Logout-Penalty-Fallback gewechselt.");
            return;
        }
        try {
            LogoutDummyManager manager = new LogoutDummyManager(plugin, this);
            this.dummyHandler = manager;
            plugin.getServer().getPluginManager().registerEvents(manager, plugin);
        } catch (Throwable error) {
            plugin.getLogger().warning("FancyNpcs-Integration fuer Logout-Dummys konnte nicht geladen werden: " + error.getMessage());
            this.dummyHandler = new NoopDummyHandler();
        }
    }

    private void clearDummyHandler() {
        if (dummyHandler == null) return;
        dummyHandler.removeAll();
        // Only a handler that is also a Listener has event registrations to remove.
        if (dummyHandler instanceof Listener listener) {
            HandlerList.unregisterAll(listener);
        }
    }
}
