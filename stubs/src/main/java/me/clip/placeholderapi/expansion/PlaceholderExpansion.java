// Stand-in for PlaceholderAPI (not its code): only what MinecraftAlarm calls.
package me.clip.placeholderapi.expansion;

import java.util.Locale;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** A source of placeholders under one identifier; answers once register() returned true. */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered across a PlaceholderAPI reload. */
    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    public boolean register() {
        String key = getIdentifier().toLowerCase(Locale.ROOT);
        if (!canRegister() || PlaceholderAPI.isRegistered(key)) {
            return false;
        }
        PlaceholderAPI.expansions().put(key, this);
        return true;
    }

    public String onRequest(OfflinePlayer player, String params) {
        return onPlaceholderRequest(player instanceof Player online ? online : null, params);
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }
}
