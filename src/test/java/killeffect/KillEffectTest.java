package killeffect;

import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;

class KillEffectTest extends ServerTest {

    /** Free version with kill effects switched on (in memory): the licence check keeps a kill free of particles, and nothing fails. */
    @Test
    void freeKillPlaysNoEffect() {
        boot();
        plugin.getConfig().set("kill-effects.enabled", true);
        List<String> out = run("join Alice", "join Bob", "kill Alice Bob", "tick 5");
        saw(out, "[console] &f[&6&lAlarm&f] &cAlice wurde von Bob getötet.");
        notSaw(out, "particle:");
        notSaw(out, "Could not pass event");
    }
}
