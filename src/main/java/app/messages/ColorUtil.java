package app.messages;

import com.zennotor.alarm.MinecraftAlarm;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public final class ColorUtil {

    private ColorUtil() {
    }

    // Turns '&' colour codes into section-sign codes.
    public static String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    // Sends prefix + text, colorized, to a player or the console.
    public static void sendPrefixed(CommandSender sender, MinecraftAlarm plugin, String text) {
        sender.sendMessage(Prefix.withPrefix(plugin, text));
    }
}
