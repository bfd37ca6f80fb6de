// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {
    private final Scoreboard scoreboard;
    private final String name;
    private String displayName;
    final Map<String, Score> scores = new LinkedHashMap<>();

    Objective(Scoreboard scoreboard, String name, String displayName) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() { return name; }
    public String getDisplayName() { return displayName; }

    /** Shows this objective in the slot, taking the slot from any other objective there. */
    public void setDisplaySlot(DisplaySlot slot) {
        scoreboard.setSlot(slot, this);
    }

    public Score getScore(String entry) {
        return scores.computeIfAbsent(entry, e -> new Score(e));
    }
}
