package messages;

import org.junit.jupiter.api.Test;
import standin.Console;
import support.ServerTest;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MessagesTest extends ServerTest {

    private static final String PREFIX = "&f[&6&lAlarm&f] ";

    @Test
    void repliesTitlesWarningsAndBroadcastsReachTheirTargets() {
        boot();
        List<String> out = run("join Alice", "join Bob", "op Alice", "as Alice /alarm togglesound");
        // The reply is colorized: the raw text carries section signs, not '&'.
        String reply = player("Alice").received.get(player("Alice").received.size() - 1);
        assertTrue(reply.startsWith("§f[§6§lAlarm§f] §cSounds"), reply);
        out = run("alarm announcement Titel | Untertitel", "break Bob 0 64 0", "alarm reset");
        saw(out, "[Alice] title: Titel | Untertitel");
        saw(out, "[Bob] title: Titel | Untertitel");
        saw(out, "[Bob] actionbar: &cVor Alarm-Start ist diese Aktion deaktiviert.");
        for (String who : new String[]{"[Alice] chat: ", "[Bob] chat: ", "[console] "}) {
            saw(out, who + PREFIX + "&aAlarm wurde zurückgesetzt.");
        }
    }

    @Test
    void combatGoesToTheActionBarSystemToChatAndTheCustomPrefixStaysLocked() {
        boot();
        List<String> out = run("join Alice", "join Bob", "join Carol", "join Dave", "op Dave",
                "alarm adminteam Alice rot", "alarm adminteam Bob rot", "alarm adminteam Carol rot",
                "alarm start", "hit Dave Alice 1", "tick 20", "tp Bob world_nether 0 70 0");
        saw(out, "[Alice] actionbar: &cYou are in combat!");
        notSaw(out, "[Alice] chat: " + PREFIX + "&cYou are in combat!");
        saw(out, "[Bob] chat: " + PREFIX + "&eDu hast noch");

        // The custom prefix needs the licence: switched on at run time it is still not used.
        plugin.getConfig().set("prefix.custom.enabled", true);
        plugin.getConfig().set("prefix.custom.text", "&d[Eigen] ");
        saw(run("alarm togglesound"), "[console] " + PREFIX);
    }

    @Test
    void aCustomPrefixInTheConfigIsRefusedAtStart() {
        boot(Map.of("prefix.custom.enabled", true, "prefix.custom.text", "&d[Eigen] "));
        saw(List.copyOf(Console.TRANSCRIPT), "prefix.custom.enabled ist ein Premiumfeature.");
        assertFalse(plugin.isEnabled());
    }
}
