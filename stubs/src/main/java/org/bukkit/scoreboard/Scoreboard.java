// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.scoreboard;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Objectives (one per display slot) and teams (an entry is in at most one of them). */
public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<DisplaySlot, Objective> slots = new EnumMap<>(DisplaySlot.class);
    private final Map<String, Team> teams = new LinkedHashMap<>();

    /**
     * The criteria argument is ignored here; in Bukkit it decides what drives the objective's
     * scores and whether they can be changed.
     */
    public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        Objective objective = new Objective(this, name, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public Objective getObjective(DisplaySlot slot) {
        return slots.get(slot);
    }

    void setSlot(DisplaySlot slot, Objective objective) {
        slots.values().remove(objective);
        if (slot != null) {
            slots.put(slot, objective);
        }
    }

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        }
        Team team = new Team(this);
        teams.put(name, team);
        return team;
    }

    public Team getTeam(String name) {
        return teams.get(name);
    }

    public Team getEntryTeam(String entry) {
        for (Team team : teams.values()) {
            if (team.hasEntry(entry)) {
                return team;
            }
        }
        return null;
    }

    /** Stand-in: the sidebar objective's set entries as the sidebar shows them, highest score first. */
    public List<String> getSidebarLines() {
        Objective sidebar = slots.get(DisplaySlot.SIDEBAR);
        if (sidebar == null) {
            return List.of();
        }
        return sidebar.scores.values().stream().filter(Score::isScoreSet)
                .sorted(Comparator.comparingInt(Score::getScore).reversed().thenComparing(Score::getEntry))
                .map(Score::getEntry).toList();
    }
}
