/*
 * Checks the small /alarm utility subcommands from the console and from joined players: the
 * per-player sound switch, the debug switch written to config.yml, topic help, and the tab
 * completer taken from the registered command. Each test boots a fresh server, feeds command lines
 * through run and matches the returned output lines, so messages are compared with their raw '&'
 * colour codes.
 */
package alarm;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.io.File;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AlarmUtilityCommandsTest extends ServerTest {

    /** togglesound flips the player's stored choice (on by default); the console is refused. */
    @Test
    void togglesoundFlipsThePlayersChoice() {
        boot();
        // Bob's first toggle turns sounds off, which is how the test shows that the stored default
        // is on.
        List<String> out = run("join Bob", "as Bob /alarm togglesound");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &cSounds &cdeaktiviert&c.");
        assertFalse(plugin.getDataManager().isSoundEnabled(player("Bob").getUniqueId()));
        saw(run("as Bob /alarm togglesound"), "[Bob] chat: &f[&6&lAlarm&f] &aSounds &aaktiviert&a.");
        assertTrue(plugin.getDataManager().isSoundEnabled(player("Bob").getUniqueId()));
        // Without "as", the command comes from the console, which has no player UUID to store a
        // sound choice against.
        saw(run("alarm togglesound"), "[console] &f[&6&lAlarm&f] &cPlayer only.");
    }

    /** debug on|off is saved to config.yml, status shows it; other values and non-admins are refused. */
    @Test
    void debugSwitchIsSavedAndGuarded() {
        boot();
        saw(run("alarm debug on"), "&aDebug-Modus ist jetzt &aAKTIVIERT&a.");
        File file = new File(plugin.getDataFolder(), "config.yml");
        // The file is reloaded from disk rather than read from plugin.getConfig(), so this proves
        // the value was saved and not only set in memory.
        assertTrue(YamlConfiguration.loadConfiguration(file).getBoolean("debug.enabled"));
        saw(run("alarm debug status"), "&7Debug-Modus: &aON");
        saw(run("alarm debug off"), "&aDebug-Modus ist jetzt &cDEAKTIVIERT&a.");
        assertFalse(YamlConfiguration.loadConfiguration(file).getBoolean("debug.enabled"));
        // "an" is neither on, off nor status, so the value is rejected.
        saw(run("alarm debug an"), "&cUngültiger Wert.");
        saw(run("join Bob", "as Bob /alarm debug on"), "[Bob] chat: &f[&6&lAlarm&f] &cNo permission.");
        // After Bob's refused attempt the in-memory value is still the off that the console set
        // above.
        assertFalse(plugin.getConfig().getBoolean("debug.enabled"));
    }

    /** help [topic] and "<sub> help" give topic help; an unknown topic says so; admin lines only for admins. */
    @Test
    void helpByTopic() {
        boot();
        List<String> out = run("alarm help Border");
        saw(out, "&6&lBorder Hilfe");
        // Topic help replaces the general command list instead of adding to it.
        notSaw(out, "&c&lMinecraftAlarm &8- &7Befehle");
        saw(run("alarm safephase help"), "&6&lSafephase Hilfe");
        out = run("alarm help xyz");
        saw(out, "&cKeine Hilfe für '&fxyz&c' gefunden.");
        // An unknown topic falls back to the general list, which for the console includes admin
        // lines such as /alarm start.
        saw(out, "&f/alarm start &8- &7Alarm starten");
        out = run("join Bob", "as Bob /alarm help", "as Bob /alarm vote help");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &f/alarm request <owner>");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &6&lVote Hilfe");
        // Bob is no operator, so neither the general help nor the vote topic shows admin commands.
        notSaw(out, "/alarm start");
        notSaw(out, "/alarm vote start");
    }

    /** Tab completion of /alarm, called as the server calls it: by prefix, per position, per sender. */
    @Test
    void tabCompletion() {
        boot();
        run("join Alice", "op Alice");
        formTeam("Red", "Bob", "Carl");
        run("join Eve");
        CommandSender console = server.getConsoleSender();
        assertTrue(tab(console, "").containsAll(List.of("togglesound", "debug", "help", "openserver")));
        // The prefix matches without regard to case: "DE" yields every subcommand starting with
        // "de", in the completer's own order.
        assertEquals(List.of("debug", "deadchat", "deathchat"), tab(console, "DE"));
        assertEquals(List.of("on", "off", "status"), tab(console, "debug", ""));
        assertEquals(List.of("spectools", "safephase"), tab(console, "help", "s"));
        // For Bob, kick offers only his teammate Carl; for the console, it offers every online
        // player.
        assertEquals(List.of("Carl"), tab(player("Bob"), "kick", ""));
        assertEquals(List.of("Alice", "Bob", "Carl", "Eve"), tab(console, "kick", ""));
        // The team is offered in lower case, though it was formed as "Red".
        assertEquals(List.of("red"), tab(console, "lives", "set", ""));
        assertEquals(List.of(), tab(console, "scoreboard", "layout", ""));
        // Past the last argument a subcommand takes, nothing is offered.
        assertEquals(List.of(), tab(console, "debug", "on", ""));
    }

    /**
     * Calls the completer directly with the label and the argument array, as the server would
     * while a sender types.
     */
    private List<String> tab(CommandSender sender, String... args) {
        PluginCommand command = plugin.getCommand("alarm");
        return command.getTabCompleter().onTabComplete(sender, command, "alarm", args);
    }
}
