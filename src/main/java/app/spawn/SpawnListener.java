/*
 * Teleports a player to the stored spawn on their first join, using SpawnManager for both the
 * spawn location and the per-UUID joined flag.
 */
package app.spawn;

import com.zennotor.alarm.MinecraftAlarm;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class SpawnListener implements Listener {

    private final MinecraftAlarm plugin;

    public SpawnListener(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onFirstJoin(PlayerJoinEvent event) {
        SpawnManager spawnManager = plugin.getSpawnManager();
        if (spawnManager == null || !spawnManager.hasSpawn()) return;

        // Bei laufendem Alarm nicht zum Spawn teleportieren.
        if (plugin.getAlarmManager().isRunning()) return;

        Player player = event.getPlayer();
        if (spawnManager.hasJoined(player.getUniqueId())) {
            return;
        }

        // Marking happens only after the alarm check, so a player who first joins during an alarm
        // is still teleported on a later join.
        spawnManager.markJoined(player.getUniqueId());
        player.teleport(spawnManager.getSpawnLocation());
    }
}
