/*
 * Makes teammates glow only for each other by sending per-observer potion effect changes once a
 * second, so no real effect is applied. start replaces any running timer and schedules a new one
 * only when team.glow-only-teammates is true. stop cancels the timer and clears all state. glowMap
 * records which players each observer was last shown glowing, so the glow can be taken back from
 * players who are no longer teammates.
 */
package app.teamui;

import com.zennotor.alarm.MinecraftAlarm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class TeamGlowManager {

    private final MinecraftAlarm plugin;
    private final Map<UUID, Set<UUID>> glowMap = new HashMap<>();
    private BukkitTask glowTask;
    private boolean glowEnabled;

    public TeamGlowManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
        loadConfig();
    }

    public void loadConfig() {
        // A changed value takes effect only when start is called again.
        this.glowEnabled = plugin.getConfig().getBoolean("team.glow-only-teammates", true);
    }

    public void start() {
        stop();
        if (!glowEnabled) {
            return;
        }
        // The first run is after 20 ticks, then one runs every 20 ticks.
        glowTask = Bukkit.getScheduler().runTaskTimer(plugin, this::updateGlow, 20L, 20L);
    }

    public void stop() {
        if (glowTask != null) {
            glowTask.cancel();
            glowTask = null;
        }
        glowMap.clear();
    }

    private void updateGlow() {
        Set<UUID> onlineIds = new HashSet<>();
        for (Player observer : Bukkit.getOnlinePlayers()) {
            onlineIds.add(observer.getUniqueId());
            Set<UUID> teammateIds = new HashSet<>();

            for (Player target : Bukkit.getOnlinePlayers()) {
                if (observer.getUniqueId().equals(target.getUniqueId())) {
                    continue;
                }
                if (!plugin.getTeamManager().areTeammates(observer, target)) {
                    continue;
                }
                teammateIds.add(target.getUniqueId());
            }

            Set<UUID> currentlyGlowing = glowMap.computeIfAbsent(observer.getUniqueId(), k -> new HashSet<>());

            for (UUID teammateId : teammateIds) {
                Player teammate = Bukkit.getPlayer(teammateId);
                if (teammate == null || !teammate.isOnline()) continue;

                observer.sendPotionEffectChange(teammate,
                        new PotionEffect(PotionEffectType.GLOWING, 600, 0, false, false, false));
                currentlyGlowing.add(teammateId);
            }

            Set<UUID> toRemove = new HashSet<>(currentlyGlowing);
            // Anyone shown glowing on the last run who is no longer a teammate, for example after
            // leaving the team, ends up in toRemove.
            toRemove.removeAll(teammateIds);

            for (UUID oldTeammateId : toRemove) {
                Player oldTeammate = Bukkit.getPlayer(oldTeammateId);
                if (oldTeammate != null && oldTeammate.isOnline()) {
                    observer.sendPotionEffectChangeRemove(oldTeammate, PotionEffectType.GLOWING);
                }
                // The entry is dropped even when that player is offline, so no stale UUIDs build
                // up.
                currentlyGlowing.remove(oldTeammateId);
            }
        }

        // Entries for observers who went offline are removed, so the map holds only current
        // observers.
        glowMap.keySet().removeIf(playerId -> !onlineIds.contains(playerId));
    }
}
