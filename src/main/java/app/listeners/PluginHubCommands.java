/*
 * Answers a fixed set of informational slash commands before the server handles them: license
 * status, plugin version, and short aliases that reply with a link from pluginHubLinks. Each reply
 * cancels the event so the server never runs the command. A command whose
 * pluginhub.commands.<name> flag is false is left uncancelled and passes through untouched.
 */
package app.listeners;

import com.zennotor.alarm.MinecraftAlarm;

import app.messages.ColorUtil;

import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class PluginHubCommands implements Listener {

    private final MinecraftAlarm plugin;

    public PluginHubCommands(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    /**
     * An immutable map from alias to link. Aliases such as dc and discord are separate keys, so
     * each one has its own pluginhub.commands flag.
     */
    private static final Map<String, String> pluginHubLinks = Map.ofEntries(
            Map.entry("discord", "https://plugins.example/discord.html"),
            Map.entry("dc", "https://plugins.example/discord.html"),
            Map.entry("youtube", "https://www.youtube.com/@ExamplePlugins"),
            Map.entry("yt", "https://www.youtube.com/@ExamplePlugins"),
            Map.entry("instagram", "https://www.instagram.com/exampleplugins"),
            Map.entry("insta", "https://www.instagram.com/exampleplugins"),
            Map.entry("tiktok", "https://www.tiktok.com/@exampleplugins"),
            Map.entry("paypal", "https://paypal.me/exampledonate"),
            Map.entry("maker", "https://plugins.example/discord.html"),
            Map.entry("developer", "https://plugins.example/discord.html")
    );

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent e) {
        String message = e.getMessage();
        if (message == null || message.length() < 2) return;
        if (!message.startsWith("/")) return;

        // Only the first word counts, lower-cased with Locale.ROOT, so "/YT now" becomes yt. A
        // namespaced form such as /x:version stays x:version and matches nothing.
        String command = message.substring(1).split(" ")[0].toLowerCase(java.util.Locale.ROOT);

        if (command.equals("license")) {
            if (!plugin.getConfig().getBoolean("pluginhub.commands.license", true)) {
                return;
            }
            e.setCancelled(true);
            // Shows the server ID when premium is active and the disable reason otherwise, both
            // taken from the premium manager.
            if (plugin.getPremiumManager().isPremiumActive()) {
                ColorUtil.sendPrefixed(e.getPlayer(), plugin, "&aPremium aktiv. Server-ID: &f" + plugin.getPremiumManager().getServerId());
            } else {
                ColorUtil.sendPrefixed(e.getPlayer(), plugin, "&cPremium nicht aktiv. Grund: &f" + plugin.getPremiumManager().getDisableReason());
            }
            return;
        }

        if (command.equals("version")) {
            if (!plugin.getConfig().getBoolean("pluginhub.commands.version", true)) {
                return;
            }
            e.setCancelled(true);
            ColorUtil.sendPrefixed(e.getPlayer(), plugin, "&eMinecraftAlarm Version: &f" + plugin.getPluginMeta().getVersion());
            return;
        }

        // Unknown commands return before the flag lookup, so the config is only read for aliases
        // that are in the map.
        if (!pluginHubLinks.containsKey(command)) return;
        if (!plugin.getConfig().getBoolean("pluginhub.commands." + command, true)) {
            return;
        }

        e.setCancelled(true);
        ColorUtil.sendPrefixed(e.getPlayer(), plugin, "&b" + pluginHubLinks.get(command));
    }
}
