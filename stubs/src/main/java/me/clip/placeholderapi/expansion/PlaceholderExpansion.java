// Stand-in for PlaceholderAPI (not its code): only what MinecraftAlarm calls.
package me.clip.placeholderapi.expansion;

import java.util.Locale;

import me.clip.placeholderapi.PlaceholderAPI;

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

    /** False when another expansion holds the identifier. */
    public boolean register() {
        return PlaceholderAPI.expansions().putIfAbsent(getIdentifier().toLowerCase(Locale.ROOT), this) == null;
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }
}
