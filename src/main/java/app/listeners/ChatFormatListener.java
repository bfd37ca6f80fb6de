/*
 * Formats chat lines with a team tag and blocks chat from dead or eliminated players unless the
 * config allows it or the sender has the admin permission. Runs at HIGH priority and skips events
 * that are already cancelled. In the format passed to setFormat, %2$s is the chat message; the tag
 * and player name are inserted as plain text.
 */
package app.listeners;

import com.zennotor.alarm.MinecraftAlarm;

import app.messages.ColorUtil;
import app.messages.Prefix;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatFormatListener implements Listener {

    private final MinecraftAlarm plugin;

    public ChatFormatListener(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // May be null for players without a team, which then get a grey "Ohne Team" tag.
        var team = plugin.getTeamManager().getTeam(player.getUniqueId());

        boolean eliminated = plugin.getDataManager().isEliminated(player.getUniqueId());
        boolean dead = plugin.getDataManager().isDead(player.getUniqueId());
        boolean allowDeadChat = plugin.getConfig().getBoolean("death.chat.allow-when-dead", false);

        // Blocked senders get the configured message, and their chat line is cancelled.
        if ((eliminated || dead) && !allowDeadChat && !player.hasPermission("minecraftalarm.admin")) {
            event.setCancelled(true);
            String denied = plugin.getConfig().getString("death.chat.blocked-message",
                    "&cDu darfst als ausgeschiedener Spieler nicht chatten.");
            player.sendMessage(ColorUtil.colorize(Prefix.withPrefix(plugin, denied)));
            return;
        }

        String teamName = team != null ? team.getPrefix() : "Ohne Team";
        // Team colour, bracketed prefix, then a reset, so the colour does not leak into the name
        // part.
        String teamTag = (team != null ? team.getColor() : ChatColor.GRAY) + "[" + teamName + "] " + ChatColor.RESET;
        String playerName = player.getName();

        if (!dead && !eliminated) {
            event.setFormat(
                    teamTag +
                            ChatColor.GRAY + "(" + playerName + ") " +
                            ChatColor.WHITE + "%2$s"
            );
            return;
        }

        // Dead or eliminated players who are still allowed to chat get an extra grey [Eliminiert]
        // tag before the team tag.
        String deathTag = ChatColor.DARK_GRAY + "[Eliminiert] " + ChatColor.RESET;
        event.setFormat(
                deathTag +
                        teamTag +
                        ChatColor.GRAY + "(" + playerName + ") " +
                        ChatColor.WHITE + "%2$s"
        );
    }
}
