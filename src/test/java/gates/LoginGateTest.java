/*
 * Checks who may join and how joins, quits and deaths are announced. A running round turns away
 * players without a team but lets ops in. The dead drop out of the player list unless TAB is
 * present. Message text is read from messages.yml at the time each message is sent.
 */
package gates;

import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class LoginGateTest extends ServerTest {
    @Test
    void roundAdmitsTeamsAndOpsListsNoSpectatorsAndAnnounces() {
        boot();
        saw(run("join Zed", "quit Zed"), "[console] &f[&6&lAlarm&f] &cZed hat den Server verlassen.");
        twoTeams();
        run("alarm start");
        // Carl is killed by Dave, then Dave dies with no killer. The two ticks let the listing
        // update.
        List<String> out = run("join Zed", "op Fay", "join Fay", "kill Carl Dave", "kill Dave", "tick 2");
        saw(out, "[Zed] kick: &f[&6&lAlarm&f] &cDu kannst während aktivem Alarm nur mit Team beitreten.");
        assertNull(player("Zed"));
        assertNotNull(player("Fay"));
        saw(out, "[console] &f[&6&lAlarm&f] &cCarl wurde von Dave getötet.");
        saw(out, "[console] &f[&6&lAlarm&f] &cDave ist gestorben.");
        // the dead are spectators now, unlisted for every viewer
        assertFalse(player("Alice").isListed(player("Carl")));
        assertFalse(player("Bob").isListed(player("Dave")));
        // Carl, though dead, still sees the living Bob listed.
        assertTrue(player("Carl").isListed(player("Bob")));
    }

    @Test
    void messagesComeFromMessagesYmlAsItIsNow() throws Exception {
        boot();
        Path file = plugin.getDataFolder().toPath().resolve("messages.yml");
        // The file is edited without any reload, and the very next join message already uses the
        // new text.
        Files.writeString(file, Files.readString(file).replace("hat den Server betreten", "ist da"));
        saw(run("join Bob"), "[console] &f[&6&lAlarm&f] &aBob ist da.");
        // With the server section emptied, the death message still comes out in its default text.
        Files.writeString(file, "server: {}\n");
        saw(run("kill Bob"), "[console] &f[&6&lAlarm&f] &cBob ist gestorben.");
    }

    @Test
    void withTabPluginSpectatorsStayListed() {
        // Boots with the TAB plug-in present.
        boot(Map.of(), "TAB");
        run("join Alice", "join Bob");
        player("Bob").setGameMode(org.bukkit.GameMode.SPECTATOR);
        run("tick 2");
        assertTrue(player("Alice").isListed(player("Bob")));
    }
}
