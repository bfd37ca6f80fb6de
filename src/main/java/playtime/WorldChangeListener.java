/*
 * Checks a player's limits right after a world change. With no applicable limit nothing happens;
 * with a used-up limit the player goes to the main world's spawn; otherwise the remaining minutes
 * are shown.
 */
package playtime;

import app.messages.MessageSender;

import com.zennotor.alarm.MinecraftAlarm;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;

public class WorldChangeListener implements Listener {

    private final MinecraftAlarm plugin;

    public WorldChangeListener(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        int remaining = plugin.getPlaytimeManager().getRemainingSeconds(player);
        // MAX_VALUE means neither the total nor the dimension limit applies.
        if (remaining == Integer.MAX_VALUE) {
            return;
        }
        // isAllowed also fails when only the total limit is used up; the same dimension-expired
        // message is sent in both cases.
        if (!plugin.getPlaytimeManager().isAllowed(player)) {
            plugin.getLogoutManager().protect(player, 15);
            plugin.getCombatManager().untagPlayer(player);

            MessageSender.sendToPlayer(player,plugin, "warnings" , plugin.getConfig().getString("messages.warning.playtime-expired", "&cDeine Zeit in dieser Dimension ist fuer heute abgelaufen."));

            World mainWorld = Bukkit.getWorld(plugin.getConfig().getString("alarm.world-name", "world"));
            player.teleport((mainWorld != null ? mainWorld : player.getWorld()).getSpawnLocation());
            return;
        }

        // Minutes are rounded down, so 59 s left shows as 0; remaining is the smaller of the total
        // and dimension time.
        MessageSender.sendToPlayer(player,plugin,"system", plugin.getConfig().getString("messages.warning.playtime-remaining", "&eDu hast noch %minutes% Minute(n) in dieser Dimension.").replace("%minutes%", String.valueOf(remaining / 60)));
    }
}
