package messages;

import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

class MessagesTest extends ServerTest {

    private static final String PREFIX = "&f[&6&lAlarm&f] ";

    @Test
    void repliesTitlesWarningsAndBroadcastsReachTheirTargets() {
        boot();
        // The custom prefix needs the licence: switched on at run time it is still not used.
        plugin.getConfig().set("prefix.custom.enabled", true);
        plugin.getConfig().set("prefix.custom.text", "&d[Eigen] ");
        run("join Alice", "join Bob", "op Alice", "as Alice /alarm togglesound");
        // The reply is colorized: the raw text carries section signs, not '&'.
        String reply = player("Alice").received.get(player("Alice").received.size() - 1);
        assertTrue(reply.startsWith("§f[§6§lAlarm§f] §cSounds"), reply);
        List<String> out = run("alarm announcement Titel | Untertitel", "break Bob 0 64 0", "alarm reset");
        saw(out, "[Alice] title: Titel | Untertitel");
        saw(out, "[Bob] title: Titel | Untertitel");
        saw(out, "[Bob] actionbar: &cVor Alarm-Start ist diese Aktion deaktiviert.");
        for (String who : new String[]{"[Alice] chat: ", "[Bob] chat: ", "[console] "}) {
            saw(out, who + PREFIX + "&aAlarm wurde zurückgesetzt.");
        }
    }
}
