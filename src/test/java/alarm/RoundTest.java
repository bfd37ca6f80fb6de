/*
 * Drives a whole alarm round through console commands and server ticks: starting with and without
 * a safe phase, the full-team gate, pausing and continuing, the safe-phase controls, and stopping
 * or resetting. Each test boots with config overrides, runs commands, advances time with "tick n"
 * (20 ticks a second, so 1200 is one minute) and reads the state back from the alarm manager, the
 * config and the overworld border. SMALL_BORDER makes border progress measurable: at 50 blocks a
 * minute, 600 ticks take it from 200 to 150.
 */
package alarm;

import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RoundTest extends ServerTest {
    /** A border of 200 that shrinks to 100 in one minute (1200 ticks). */
    private static final Map<String, Object> SMALL_BORDER = Map.of("border.start-size", 200.0,
            "border.end-size", 100.0, "border.shrink-duration-minutes", 1);

    /**
     * Size of the world border of "world", the value a running round shrinks.
     */
    private double border() {
        return server.getWorld("world").getWorldBorder().getSize();
    }

    @Test
    void startRunsTheRoundWithTheSafePhaseOnTheActionBar() {
        boot(Map.of("alarm.safe-phase.enabled", true, "alarm.safe-phase.minutes", 2));
        twoTeams();
        List<String> out = run("alarm start", "tick 20");
        saw(out, "[console] &f[&6&lAlarm&f] &aAlarm started.");
        saw(out, "[Dave] actionbar: &aSafe-Phase: &f1");
        assertTrue(plugin.getAlarmManager().isInSafePhase());
        // A 2-minute safe phase is 120 seconds and only one second has passed, so more than 100
        // must remain.
        assertTrue(plugin.getAlarmManager().getSecondsRemaining() > 100);
        // Starting also stores alarm.enabled in the config.
        assertTrue(plugin.getConfig().getBoolean("alarm.enabled"));
    }

    /** Only full TRIO teams start (ops stand outside); forcestart needs premium. */
    @Test
    void startNeedsFullTeamsAndForceNeedsPremium() {
        boot();
        // Alice and Bob fill only two of red's three places, so start names red as (2/3).
        saw(run("join Alice", "join Bob", "alarm adminteam Alice red", "alarm adminteam Bob red", "alarm start"),
                "&cAlarm kann nicht gestartet werden. Diese Teams sind nicht voll: &fred (2/3)");
        // Carl fills red, and Zed is an operator outside any team, yet the plain start below
        // succeeds; forcestart is refused because there is no premium key.
        List<String> out = run("join Carl", "alarm adminteam Carl red", "join Zed", "op Zed", "alarm forcestart");
        saw(out, "&c/alarm forcestart überspringt Team-Checks nur mit gültigem Premium-Key.");
        assertFalse(plugin.getAlarmManager().isActive());
        saw(run("alarm start"), "&aAlarm started.");
    }

    /** Pause and continue act only on a running round; a paused round holds the shrinking border and still shows AKTIV. */
    @Test
    void pauseHoldsTheRoundAndContinueMovesItOn() {
        boot(SMALL_BORDER);
        twoTeams();
        // Before the start, pause and continue both report that the alarm is not active; a second
        // start reports that it is already running, and continue on a running round reports that
        // it is not paused.
        List<String> out = run("alarm pause", "alarm continue", "alarm start", "alarm start", "alarm continue", "tick 600");
        assertEquals(2, out.stream().filter(l -> l.endsWith("&cAlarm ist nicht aktiv.")).count());
        saw(out, "&cAlarm laeuft bereits.");
        saw(out, "&cAlarm ist nicht pausiert.");
        // 600 of the 1200 shrink ticks have passed: 200 - 100 × 600/1200 = 150.
        assertEquals(150, border(), 1e-6);
        out = run("alarm pause", "alarm pause", "tick 400", "look Alice");
        saw(out, "&eAlarm wurde pausiert.");
        saw(out, "&cAlarm ist bereits pausiert.");
        saw(out, "[Alice] look:   &fAlarm: &aAKTIV");
        assertTrue(plugin.getAlarmManager().isPaused());
        // The 400 paused ticks left the border where it was.
        assertEquals(150, border(), 1e-6);
        saw(run("alarm continue", "tick 1200"), "&aAlarm wurde fortgesetzt.");
        // After continue, 1200 ticks is more than the 600 left, so the border ends at its end size
        // of 100.
        assertEquals(100, border(), 1e-6);
    }

    @Test
    void safePhaseCommandsActOnTheCountdown() {
        boot(Map.of("alarm.safe-phase.enabled", true, "alarm.safe-phase.minutes", 5));
        twoTeams();
        // With no round running there is no safe phase to skip.
        saw(run("alarm safephase skip"), "&cEs gibt aktuell keine Safephase zum Überspringen.");
        run("alarm start");
        saw(run("alarm safephase set 2"), "&aSafephase auf &f2 &aMinuten gesetzt.");
        // Setting 2 minutes replaces the 5-minute countdown with at most 120 seconds.
        assertTrue(plugin.getAlarmManager().getSecondsRemaining() <= 120);
        List<String> out = run("alarm safephase pause", "alarm safephase pause");
        saw(out, "&eSafephase wurde pausiert.");
        // A second pause on a safe phase that is already paused fails.
        saw(out, "&cSafephase konnte nicht pausiert werden.");
        assertTrue(plugin.getAlarmManager().isFrozen() && plugin.getAlarmManager().isInSafePhase());
        saw(run("alarm safephase continue"), "&aSafephase läuft wieder weiter.");
        assertFalse(plugin.getAlarmManager().isFrozen());
        plugin.getConfig().set("alarm.safe-phase.minutes", 3);
        saw(run("alarm safephase reload"), "&aSafephase wurde aus der Config neu geladen.");
        // Reload reads the 3 minutes put into the config, so more than 150 of 180 seconds remain.
        assertTrue(plugin.getAlarmManager().getSecondsRemaining() > 150);
        out = run("alarm safephase skip", "tick 20", "alarm safephase continue", "alarm safephase set -1");
        saw(out, "&aSafephase wurde übersprungen.");
        // Once the phase is skipped, the next 20 ticks show no countdown, and continue fails
        // because nothing is paused.
        notSaw(out, "actionbar: &aSafe-Phase");
        saw(out, "&cSafephase konnte nicht fortgesetzt werden.");
        saw(out, "&cBitte mindestens 0 Minuten angeben.");
        assertFalse(plugin.getAlarmManager().isInSafePhase());
        run("alarm safephase set 0");
        // Setting 0 minutes switches the safe phase off in the config.
        assertFalse(plugin.getConfig().getBoolean("alarm.safe-phase.enabled"));
    }

    /** Stop and reset end the round and put the border back; reset also wipes stored playtime. */
    @Test
    void stopAndResetPutTheBorderBack() {
        boot(SMALL_BORDER);
        twoTeams();
        run("alarm start", "tick 600");
        saw(run("alarm stop", "tick 200"), "[console] &f[&6&lAlarm&f] &cAlarm stopped.");
        // Stop clears both the running state and the stored alarm.enabled flag.
        assertFalse(plugin.getAlarmManager().isActive() || plugin.getConfig().getBoolean("alarm.enabled"));
        // The border stood at 150 after 600 ticks and is put back to its start size of 200.
        assertEquals(200, border(), 1e-6);
        run("alarm start", "tick 600", "alarm playtime set Bob 5");
        saw(run("alarm reset", "tick 200"), "[console] &f[&6&lAlarm&f] &aReset erfolgreich durchgeführt.");
        assertFalse(plugin.getAlarmManager().isActive());
        assertEquals(200, border(), 1e-6);
        // Reset wipes Bob's overworld playtime, which had just been set to 5.
        assertEquals(0, plugin.getDataManager().getPlaytime(player("Bob").getUniqueId(), "overworld"));
    }
}
