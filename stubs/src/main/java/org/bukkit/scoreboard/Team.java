// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

/** A scoreboard team: its entries (player names), prefix and colour. */
public class Team {
    private final Scoreboard scoreboard;
    private final Set<String> entries = new LinkedHashSet<>();
    private Component prefix = Component.empty();
    private NamedTextColor color;

    Team(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    public void prefix(Component prefix) { this.prefix = prefix; }
    public void color(NamedTextColor color) { this.color = color; }

    /** Adds the entry, taking it out of any other team on the same scoreboard. */
    public void addEntry(String entry) {
        Team old = scoreboard.getEntryTeam(entry);
        if (old != null) {
            old.entries.remove(entry);
        }
        entries.add(entry);
    }

    public boolean hasEntry(String entry) { return entries.contains(entry); }
}
