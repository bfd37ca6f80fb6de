/*
 * On each join, restores the player's saved nickname first, then has the team manager refresh that
 * player's list name.
 */
package nick;

import com.zennotor.alarm.MinecraftAlarm;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {

    private final MinecraftAlarm plugin;

    public JoinListener(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getNickManager().restoreNick(event.getPlayer());
        plugin.getTeamManager().refreshPlayerListName(event.getPlayer());
    }
}
