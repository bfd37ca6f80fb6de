package hub;

import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;

class PluginHubCommandsTest extends ServerTest {

    /** /license, /version and the link aliases (any case, with words after) are answered, not dispatched. */
    @Test
    void hubCommandsAnswerInsteadOfTheServer() {
        boot();
        List<String> out = run("join Bob", "as Bob /license", "as Bob /version", "as Bob /DC", "as Bob /paypal bitte");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &cPremium nicht aktiv. Grund: &fPremium nicht aktiviert");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &eMinecraftAlarm Version: &f" + plugin.getPluginMeta().getVersion());
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &bhttps://plugins.example/discord.html");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &bhttps://paypal.me/exampledonate");
        notSaw(out, "Unknown command");
        // Any other command passes on to the server.
        saw(run("as Bob /lizenz"), "[Bob] chat: Unknown command");
    }
}
