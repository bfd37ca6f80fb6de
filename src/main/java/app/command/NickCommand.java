/*
 * Lets a player set or remove a nickname through the plugin's nick manager. Console senders are
 * refused. No argument or "help" shows the usage, "off" resets the nick, and any other first
 * argument of 3 to 16 characters is passed to setNick. Tab completion suggests only "off" and
 * "help".
 */
package app.command;

import app.messages.ColorUtil;

import com.zennotor.alarm.MinecraftAlarm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class NickCommand implements CommandExecutor, TabCompleter {
    private final MinecraftAlarm plugin;

    public NickCommand(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console senders are refused because both nick manager calls take a Player.
        if (!(sender instanceof Player player)) {
            ColorUtil.sendPrefixed(sender, plugin, plugin.getConfig().getString("messages.player-only", "&cPlayer only."));
            return true;
        }

        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            ColorUtil.sendPrefixed(player, plugin, "&7Benutzung: &f/nick <name|off>");
            return true;
        }

        // "off" is tested before the length check, in any letter case, so it can never be taken as
        // a nickname.
        if (args[0].equalsIgnoreCase("off")) {
            plugin.getNickManager().resetNick(player);
            ColorUtil.sendPrefixed(player, plugin, "&aNickname entfernt.");
            return true;
        }

        String nickname = args[0];
        // Only the length is checked and all characters are passed on unchanged: "Al" is refused
        // and "Alex" is accepted.
        if (nickname.length() < 3 || nickname.length() > 16) {
            ColorUtil.sendPrefixed(player, plugin, "&cNickname muss 3-16 Zeichen lang sein.");
            return true;
        }

        plugin.getNickManager().setNick(player, nickname);
        ColorUtil.sendPrefixed(player, plugin, "&aNickname gesetzt auf &f" + nickname);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return filterByPrefix(List.of("off", "help"), args[0]);
        }
        return List.of();
    }

    private List<String> filterByPrefix(List<String> options, String input) {
        // Locale.ROOT makes the lowercasing independent of the server's default locale.
        String lower = input.toLowerCase(Locale.ROOT);
        return options.stream()
                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(lower))
                .collect(Collectors.toCollection(ArrayList::new));
    }
}
