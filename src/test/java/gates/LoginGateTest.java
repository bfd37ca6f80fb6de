package gates;

import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class LoginGateTest extends ServerTest {
    static final String[] ROUND = {"join Alice", "op Alice", "join Bob", "join Carl", "join Dave",
            "alarm adminteam Bob Rot", "alarm adminteam Carl Rot", "alarm adminteam Dave Rot", "alarm start"};

    @Test
    void roundAdmitsTeamsAndOpsListsNoSpectatorsAndAnnounces() {
        boot();
        List<String> out = run("join Eve", "quit Eve");
        saw(out, "[console] &f[&6&lAlarm&f] &aEve hat den Server betreten.");
        saw(out, "[console] &f[&6&lAlarm&f] &cEve hat den Server verlassen.");
        run(ROUND);
        assertTrue(plugin.getAlarmManager().isActive());
        out = run("join Eve", "op Fay", "join Fay", "kill Carl Dave", "kill Dave", "tick 2");
        saw(out, "[Eve] kick: &f[&6&lAlarm&f] &cDu kannst während aktivem Alarm nur mit Team beitreten.");
        assertNull(player("Eve"));
        assertNotNull(player("Fay"));
        saw(out, "[console] &f[&6&lAlarm&f] &cCarl wurde von Dave getötet.");
        saw(out, "[console] &f[&6&lAlarm&f] &cDave ist gestorben.");
        // the dead are spectators now, unlisted for every viewer
        assertFalse(player("Alice").isListed(player("Carl")));
        assertFalse(player("Bob").isListed(player("Dave")));
        assertTrue(player("Carl").isListed(player("Bob")));
    }

    @Test
    void messagesComeFromMessagesYmlAsItIsNow() throws Exception {
        boot();
        Path file = plugin.getDataFolder().toPath().resolve("messages.yml");
        Files.writeString(file, Files.readString(file).replace("hat den Server betreten", "ist da"));
        saw(run("join Bob"), "[console] &f[&6&lAlarm&f] &aBob ist da.");
        Files.writeString(file, "server: {}\n");
        saw(run("kill Bob"), "[console] &f[&6&lAlarm&f] &cBob ist gestorben.");
    }

    @Test
    void changedMessageModeNeedsPremium() {
        boot(Map.of("server-messages.death-mode", "NONE"));
        assertFalse(plugin.isEnabled());
        saw(List.copyOf(standin.Console.TRANSCRIPT), "server-messages.* (Aenderungen brauchen Premium) ist ein Premiumfeature.");
        List<String> out = run("join Bob", "kill Bob");
        saw(out, "[console] Bob died");
    }

    @Test
    void withTabPluginSpectatorsStayListed() {
        boot(Map.of(), "TAB");
        run("join Alice", "join Bob");
        player("Bob").setGameMode(org.bukkit.GameMode.SPECTATOR);
        run("tick 2");
        assertTrue(player("Alice").isListed(player("Bob")));
    }
}
