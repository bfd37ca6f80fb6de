/*
 * Boots, answers help to a player, refuses alarm start in this state and shuts down.
 */
package start;

import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ConsoleStartTest extends ServerTest {

    @Test
    void startsAnswersAndShutsDown() {
        boot();
        assertTrue(plugin.isEnabled());
        List<String> out = run("join Alice", "as Alice /alarm help", "alarm start");
        saw(out, "[Alice] chat: &f[&6&lAlarm&f] &c&lMinecraftAlarm &8- &7Befehle");
        saw(out, "[console] &f[&6&lAlarm&f] &cAlarm kann nicht gestartet werden");
        console.shutdown();
        assertTrue(!plugin.isEnabled());
        // Clearing the console keeps the after-each hook from shutting the server down a second
        // time.
        console = null;
    }
}
