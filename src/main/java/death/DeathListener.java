/*
 * Routes player death, join, respawn and quit events from Bukkit to the plugin's combat and death
 * managers. Death clears combat tags and records the death. Join and respawn reapply the stored
 * death state. Quit drops the voice block. Each visibility recompute is scheduled through the
 * Bukkit scheduler, so it runs on a later tick, after the event has finished.
 */
package death;

import com.zennotor.alarm.MinecraftAlarm;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class DeathListener implements Listener {

    private final MinecraftAlarm plugin;

    public DeathListener(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // The victim is untagged first, and the killer too when there is one, before the death is
        // recorded.
        plugin.getCombatManager().untagPlayer(event.getEntity());
        if (event.getEntity().getKiller() != null) {
            plugin.getCombatManager().untagPlayer(event.getEntity().getKiller());
        }
        plugin.getDeathManager().handleDeath(event.getEntity());
        // A delay of one tick lets the death finish processing before visibility is computed.
        Bukkit.getScheduler().runTaskLater(plugin, () -> plugin.getDeathManager().updateVisibility(), 1L);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getDeathManager().refreshPlayer(event.getPlayer());
        Bukkit.getScheduler().runTask(plugin, () -> plugin.getDeathManager().updateVisibility());
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        // While the alarm is inactive, a respawn only moves the player to the configured spawn, if
        // one is set, and no stored death state is reapplied.
        if (!plugin.getAlarmManager().isActive()) {
            if (plugin.getSpawnManager() != null && plugin.getSpawnManager().hasSpawn()) {
                event.setRespawnLocation(plugin.getSpawnManager().getSpawnLocation());
            }
            Bukkit.getScheduler().runTask(plugin, () -> plugin.getDeathManager().updateVisibility());
            return;
        }
        // During an active alarm, refreshPlayer may ban and kick the respawning player or switch
        // them to spectator.
        plugin.getDeathManager().refreshPlayer(event.getPlayer());
        Bukkit.getScheduler().runTask(plugin, () -> plugin.getDeathManager().updateVisibility());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getDeathManager().clearVoiceBlock(event.getPlayer());
    }
}
