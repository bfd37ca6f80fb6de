// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.scoreboard;

/** The server's main scoreboard and new ones on demand (Bukkit.getScoreboardManager()). */
public class ScoreboardManager {
    private final Scoreboard main = new Scoreboard();

    public Scoreboard getMainScoreboard() {
        return main;
    }

    public Scoreboard getNewScoreboard() {
        return new Scoreboard();
    }
}
