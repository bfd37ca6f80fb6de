package scoreboard;

import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DisplayTest extends ServerTest {

    /** Sidebar and tab list show alarm state, team and timers, and follow the round and a wipe. */
    @Test
    void sidebarAndTabShowStateTeamAndTimers() {
        boot();
        twoTeams();
        List<String> out = run("look Bob");
        saw(out, "[Bob] look:   &fAlarm: &cGESTOPPT");
        saw(out, "[Bob] look:   &fTeam: &bred (3/3)");
        saw(out, "[Bob] look:   &fDim Time: &660m 00s");
        saw(out, "[Bob] look: tab name: &c[red] &rBob");
        saw(out, "[Bob] look: header: &c&lMINECRAFT ALARM  &c● GESTOPPT");
        out = run("alarm start", "tick 1300", "look Dave");
        saw(out, "[Dave] look:   &fAlarm: &aAKTIV");
        saw(out, "[Dave] look:   &fDim Time: &659m 00s");
        saw(out, "[Dave] look:   &fBorder: &e1691 &7→ &c1500");
        saw(out, "[Dave] look: header: &c&lMINECRAFT ALARM  &a● AKTIV");
    }

    /** /nick sets the shown name (tab list with the team tag), keeps it over a rejoin, and /nick off restores it. */
    @Test
    void nickChangesAndRestoresTheShownName() {
        boot();
        List<String> out = run("join Bob", "join Eve", "op Eve", "as Bob /alarm team create Red", "as Bob /nick Bobby",
                "as Bob /nick ab", "quit Bob", "join Bob", "look Bob");
        saw(out, "[Eve] chat: &f[&6&lAlarm&f] &7Bob is nicked as Bobby");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &cNickname muss 3-16 Zeichen lang sein.");
        saw(out, "[Bob] look: tab name: &c[Red] &rBobby");
        assertEquals("Bobby", player("Bob").getDisplayName());
        out = run("as Bob /nick off", "look Bob");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &aNickname entfernt.");
        saw(out, "[Bob] look: tab name: &c[Red] &rBob");
        assertEquals("Bob", player("Bob").getDisplayName());
    }
}
