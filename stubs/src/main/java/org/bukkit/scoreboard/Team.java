// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

/** A scoreboard team: its entries (player names), prefix, suffix and colour. */
public class Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private Component prefix = Component.empty();
    private Component suffix = Component.empty();
    private NamedTextColor color;

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public Scoreboard getScoreboard() { return scoreboard; }
    public String getName() { return name; }
    public Component prefix() { return prefix; }
    public void prefix(Component prefix) { this.prefix = prefix; }
    public Component suffix() { return suffix; }
    public void suffix(Component suffix) { this.suffix = suffix; }
    public NamedTextColor color() { return color; }
    public void color(NamedTextColor color) { this.color = color; }

    /** Adds the entry, taking it out of any other team on the same scoreboard. */
    public void addEntry(String entry) {
        Team old = scoreboard.getEntryTeam(entry);
        if (old != null) {
            old.entries.remove(entry);
        }
        entries.add(entry);
    }

    public boolean removeEntry(String entry) { return entries.remove(entry); }
    public boolean hasEntry(String entry) { return entries.contains(entry); }
    public Set<String> getEntries() { return new LinkedHashSet<>(entries); }
}
