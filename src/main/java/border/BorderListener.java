/*
 * Warns a player on every move while they stand outside the world border of their current world.
 * The outside test comes from WorldBorderManager.isOutside, and the text comes from config with a
 * built-in default, sent on the "warnings" channel.
 */
package border;

import app.messages.MessageSender;

import com.zennotor.alarm.MinecraftAlarm;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class BorderListener implements Listener {

    private final MinecraftAlarm plugin;

    public BorderListener(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (plugin.getBorderManager().isOutside(player)) {
            MessageSender.sendToPlayer(player, plugin, "warnings", plugin.getConfig().getString("messages.warning.border", "&cKehre in die Border zurück!"));
        }
    }
}
