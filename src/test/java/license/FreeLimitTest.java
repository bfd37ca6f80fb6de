/*
 * Checks the free limit of ten active players. Ten teamed players plus players without a team may
 * join, but an eleventh teamed player makes the next login fail and turns the plug-in off.
 */
package license;

import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

class FreeLimitTest extends ServerTest {

    /** Ten teamed players are the free limit: a login that would make eleven is refused and the plug-in turns off. */
    @Test
    void theFreeVersionAllowsTenActivePlayers() {
        boot();
        List<String> lines = new ArrayList<>();
        for (int i = 1; i <= 11; i++) lines.add("join P" + i);
        // (i + 2) / 3 puts P1–P3 in t1, P4–P6 in t2, P7–P9 in t3 and P10 in t4. P11 stays online
        // without a team, and Zed still gets in.
        for (int i = 1; i <= 10; i++) lines.add("alarm adminteam P" + i + " t" + (i + 2) / 3);
        lines.add("join Zed");
        run(lines.toArray(String[]::new));
        assertNotNull(player("Zed"));
        // Adding P11 makes eleven teamed players. The check fires at Yan's login, which is kicked,
        // and the plug-in then disables itself.
        List<String> out = run("alarm adminteam P11 t4", "join Yan", "tick 2");
        saw(out, "[Yan] kick: &f[&6&lAlarm&f] &cFree-Version erlaubt maximal 10 aktive Alarm-Spieler. Plugin wird deaktiviert.");
        saw(out, "[MinecraftAlarm] SEVERE: Free-Version ueberschritten: 11 aktive Alarm-Spieler. Maximum: 10.");
        assertNull(player("Yan"));
        assertFalse(plugin.isEnabled());
    }
}
