package alarm;

import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AlarmPauseTest extends ServerTest {

    /** Three players in one TRIO team, so the free version lets the round start. */
    private List<String> startRound() {
        return run("join Alice", "join Bob", "join Carol", "alarm adminteam Alice rot",
                "alarm adminteam Bob rot", "alarm adminteam Carol rot", "alarm start");
    }

    @Test
    void pauseOnARunningRoundPausesAndTheSidebarShowsItRunning() {
        boot();
        saw(startRound(), "[console] &f[&6&lAlarm&f] &aAlarm started.");
        saw(run("alarm pause"), "&eAlarm wurde pausiert.");
        assertTrue(plugin.getAlarmManager().isPaused());
        saw(run("tick 20", "look Alice"), "[Alice] look:   &fAlarm: &aAKTIV");
    }

    @Test
    void pauseContinueAndResetFollowTheRunningRound() {
        boot();
        saw(run("alarm pause"), "&cAlarm ist nicht aktiv.");
        saw(run("alarm continue"), "&cAlarm ist nicht aktiv.");
        startRound();
        saw(run("alarm start"), "&cAlarm laeuft bereits.");
        saw(run("alarm continue"), "&cAlarm ist nicht pausiert.");
        saw(run("alarm pause", "alarm pause"), "&cAlarm ist bereits pausiert.");
        saw(run("alarm continue"), "&aAlarm wurde fortgesetzt.");
        assertFalse(plugin.getAlarmManager().isPaused());
        // Reset stops a round that runs unpaused.
        run("alarm reset", "tick 20", "look Alice");
        assertFalse(plugin.getAlarmManager().isActive());
        saw(run("look Alice"), "[Alice] look:   &fAlarm: &cGESTOPPT");
    }
}
