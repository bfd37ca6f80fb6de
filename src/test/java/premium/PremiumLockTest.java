package premium;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import standin.Console;
import support.ServerTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PremiumLockTest extends ServerTest {

    /**
     * The premium commands refuse and say so; join restriction and applications switched on in
     * config.yml (not checked at start) still stay locked: a player without a team gets in.
     */
    @Test
    void premiumCommandsSayTheyAreLocked() {
        boot(Map.of("join-restriction.enabled", true, "applications.enabled", true));
        assertTrue(plugin.isEnabled());
        List<String> out = run("join Bob", "alarm lockserver", "alarm openserver", "alarm createteam Gruen",
                "alarm applications", "alarm teamlives list", "as Bob /alarm scoreboard layout compact", "join Zed");
        assertEquals(4, out.stream().filter(l -> l.equals("[console] &f[&6&lAlarm&f] &cDiese Funktion benötigt Premium.")).count());
        saw(out, "[console] &f[&6&lAlarm&f] &cTeam-Leben ist deaktiviert oder benötigt Premium.");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &cDieses Feature ist nur mit aktivem Premium verfügbar.");
        assertNull(plugin.getTeamManager().findTeam("gruen"));
        assertNotNull(player("Zed"));
    }

    /** Premium switches on in config.yml without a licence: each is named in the log and the start is refused. */
    @Test
    void premiumSwitchesRefuseTheStart() {
        boot(Map.of("carry.enabled", true, "logout-penalty.mode", "DUMMY", "prefix.free-text", "&a[Mein] ",
                "prefix.custom.enabled", true, "scoreboard.premium.custom-scoreboard", true,
                "death.team-lives.enabled", true, "pluginhub.commands.version", false, "server-messages.death-mode", "NONE"));
        List<String> log = new ArrayList<>(Console.TRANSCRIPT);
        assertFalse(plugin.isEnabled());
        for (String key : List.of("carry.enabled", "logout-penalty.mode=DUMMY", "prefix.free-text", "prefix.custom.enabled",
                "scoreboard.premium.custom-scoreboard", "death.team-lives.enabled",
                "pluginhub.commands.* (deaktivieren von Commands braucht Premium)",
                "server-messages.* (Aenderungen brauchen Premium)")) {
            saw(log, "[MinecraftAlarm] WARNING:   " + key + " ist ein Premiumfeature.");
        }
        saw(log, "[MinecraftAlarm] SEVERE:   Grund: master-key fehlt");
        saw(run("join Bob", "as Bob /version"), "[Bob] chat: Unknown command");
    }

    /** Switching off a hub command that PluginHubCommands serves is a premium switch as well. */
    @Test
    void switchingOffAServedHubCommandRefusesTheStart() {
        boot(Map.of("pluginhub.commands.maker", false));
        assertFalse(plugin.isEnabled());
        saw(new ArrayList<>(Console.TRANSCRIPT), "pluginhub.commands.* (deaktivieren von Commands braucht Premium) ist ein Premiumfeature.");
    }

    /** A premium switch turned on before /alarm reload aborts the reload and disables the plug-in on the next tick. */
    @Test
    void reloadWithPremiumSwitchDisables() throws Exception {
        boot();
        File file = new File(plugin.getDataFolder(), "config.yml");
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        yaml.set("logout-penalty.mode", "DUMMY");
        yaml.save(file);
        saw(run("alarm reload"), "[MinecraftAlarm] SEVERE: Reload abgebrochen: Premiumfeature ohne gültigem Premium-Key.");
        run("tick 1");
        assertFalse(plugin.isEnabled());
    }
}
