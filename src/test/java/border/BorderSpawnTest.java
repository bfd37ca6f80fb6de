/*
 * Drives the world border through admin commands and timed ticks, reading the size back from the
 * world's border after each run. It covers setting start, end and duration, and pausing and
 * continuing a running shrink. It also covers a shrink delayed until the safe phase ends, and a
 * spawn border centred on a player's spawn point. The delayed cases boot with their own border and
 * safe-phase settings.
 */
package border;

import org.bukkit.WorldBorder;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BorderSpawnTest extends ServerTest {

    private WorldBorder border() {
        return server.getWorld("world").getWorldBorder();
    }

    @Test
    void borderCommandsChangeAndReportTheShrink() {
        boot();
        twoTeams();
        // The duration is given in minutes and reported as 1m. The bad values 0, x and frob that
        // follow are each refused, leaving the 200/100/1 settings in force.
        List<String> out = run("alarm border set-start 200", "alarm border set-end 100", "alarm border set-duration 1",
                "alarm border status", "alarm border set-duration 0", "alarm border set-end x", "alarm border frob");
        saw(out, "&7Border: start=&f200.0 &7end=&f100.0 &7dauer=&f1m");
        saw(out, "&cDie Border-Zeit muss größer als 0 sein.");
        saw(out, "&cBitte eine gültige Zahl angeben.");
        saw(out, "&cUnbekannter Border-Subcommand.");
        // Before any round the border already sits at the configured start size.
        assertEquals(200, border().getSize(), 1e-6);
        run("alarm start", "tick 600");
        // 600 ticks are 30 s, half of the one-minute shrink, so the size is 200 - (200 - 100) *
        // 0.5 = 150.
        assertEquals(150, border().getSize(), 1e-6);
        // The second pause finds nothing to pause and reports failure. The 400 ticks between the
        // pauses leave the size at 150.
        out = run("alarm border pause", "tick 400", "alarm border pause");
        saw(out, "&eBorder wurde pausiert.");
        saw(out, "&cBorder konnte nicht pausiert werden.");
        assertEquals(150, border().getSize(), 1e-6);
        saw(run("alarm border continue", "tick 1200"), "&aBorder läuft wieder weiter.");
        // 1200 ticks (60 s) are more than the 30 s left, so the border reaches the end size of 100
        // and stays there.
        assertEquals(100, border().getSize(), 1e-6);
    }

    /** Without shrinking in the safe phase the border waits for it; border pause holds that wait. */
    @Test
    void delayedShrinkWaitsForTheSafePhase() {
        boot(Map.of("alarm.safe-phase.enabled", true, "alarm.safe-phase.minutes", 1, "border.shrink-during-safe-phase", false,
                "border.start-size", 200.0, "border.end-size", 100.0, "border.shrink-duration-minutes", 1));
        twoTeams();
        // The one-minute safe phase is 1200 ticks. Pausing at tick 600 and then waiting 1200 more
        // still leaves the border at its start size.
        run("alarm start", "tick 600", "alarm border pause", "tick 1200");
        assertEquals(200, border().getSize(), 1e-6);
        // The 600 ticks after continue still show 200, so the paused time did not count toward the
        // wait. Only the next 1200 ticks bring the shrink.
        run("alarm border continue", "tick 600");
        assertEquals(200, border().getSize(), 1e-6);
        run("tick 1200");
        assertTrue(border().getSize() < 200);
    }

    /** A safe phase held by safephase pause keeps the delayed shrink waiting through a pause of the round. */
    @Test
    void heldSafePhaseOutlastsAPause() {
        boot(Map.of("alarm.safe-phase.enabled", true, "alarm.safe-phase.minutes", 1, "border.shrink-during-safe-phase", false,
                "border.start-size", 200.0, "border.end-size", 100.0, "border.shrink-duration-minutes", 1));
        twoTeams();
        // Pause and continue of the round, with no ticks between them, must not release the held
        // safe phase. Even 1300 ticks, past the one-minute phase, leave the border at 200.
        run("alarm start", "alarm safephase pause", "alarm pause", "alarm continue", "tick 1300");
        assertEquals(200, border().getSize(), 1e-6);
    }

    @Test
    void setSpawnAndSpawnBorderWorkForAPlayer() {
        boot();
        twoTeams();
        // The console's setspawn is refused as player only. Setspawnborder before any setspawn
        // names the missing spawn point, and a radius of 0 is refused.
        List<String> out = run("op Alice", "alarm setspawn", "as Alice /alarm setspawnborder 10",
                "tp Alice world 100 70 -50", "as Alice /alarm setspawn", "as Alice /alarm setspawnborder 0",
                "as Alice /alarm setspawnborder 10");
        saw(out, "[console] &f[&6&lAlarm&f] &cPlayer only.");
        saw(out, "[Alice] chat: &f[&6&lAlarm&f] &cKein Spawnpunkt gesetzt. Nutze zuerst: &f/alarm setspawn");
        saw(out, "&aSpawnpunkt gesetzt auf &fX:100 Y:70 Z:-50");
        saw(out, "&cRadius muss größer als 0 sein.");
        saw(out, "&aSpawn-Border gesetzt: &f10.0");
        // A radius of 10 gives a border size (diameter) of 20, centred on the spawn at X 100, Z
        // -50.
        assertEquals(20, border().getSize(), 1e-6);
        assertEquals(100, border().getCenter().getX(), 1e-6);
        assertEquals(-50, border().getCenter().getZ(), 1e-6);
        // The round's border replaces the spawn border around the same centre; a new radius waits for the end.
        run("alarm start", "as Alice /alarm setspawn border 5");
        // Once the round starts, its own size (1700 here, within one block) takes over at the same
        // centre. After stop the size is 10, twice the radius of 5 that was set during the round.
        assertEquals(1700, border().getSize(), 1);
        assertEquals(100, border().getCenter().getX(), 1e-6);
        run("alarm stop");
        assertEquals(10, border().getSize(), 1e-6);
    }
}
