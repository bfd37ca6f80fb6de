package app.messages;

import com.zennotor.alarm.MinecraftAlarm;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class MessageSender {

    // The ways a message can go; NONE turns it off.
    public enum Channel {
        CHAT, ACTION_BAR, TITLE, NONE
    }

    private MessageSender() {
    }

    // To every online player and the console.
    public static void broadcast(JavaPlugin plugin, String channel, String text) {
        MinecraftAlarm alarm = (MinecraftAlarm) plugin;
        for (Player player : Bukkit.getOnlinePlayers()) {
            sendToPlayer(player, alarm, channel, text);
        }
        Bukkit.getConsoleSender().sendMessage(Prefix.withPrefix(alarm, text));
    }

    // "warnings" and "combat" go to the action bar, "announcements" and "system" to chat.
    public static void sendToPlayer(Player player, MinecraftAlarm plugin, String channel, String text) {
        if ("warnings".equals(channel) || "combat".equals(channel)) {
            player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(ColorUtil.colorize(text)));
        } else {
            player.sendMessage(Prefix.withPrefix(plugin, text));
        }
    }

    // Shows a title to every online player.
    public static void announce(MinecraftAlarm plugin, String title, String subtitle) {
        Title shown = Title.title(
                LegacyComponentSerializer.legacySection().deserialize(ColorUtil.colorize(title)),
                LegacyComponentSerializer.legacySection().deserialize(ColorUtil.colorize(subtitle)));
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.showTitle(shown);
        }
    }
}
