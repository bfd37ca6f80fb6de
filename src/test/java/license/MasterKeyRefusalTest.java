/*
 * Boots with a master key that the licence check cannot accept. It then reads the console
 * transcript for the warnings and the disable line, and makes sure no exception appears.
 */
package license;

import org.junit.jupiter.api.Test;
import standin.Console;
import support.ServerTest;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertFalse;

class MasterKeyRefusalTest extends ServerTest {

    @Test
    void aMasterKeyWithoutLicenceServerEndsInTheRefusalAndADisabledPlugin() {
        // Any key: the licence address is hidden, so the check-in cannot succeed here.
        boot(Map.of("master-key", "ungueltig"));
        // Copies the transcript so that later console output cannot change the lines under test.
        List<String> out = List.copyOf(Console.TRANSCRIPT);
        saw(out, "WARNING:   Premium-Funktionen aktiv, aber kein gültiger Key.");
        saw(out, "WARNING:   Grund: ");
        saw(out, "Alarm Plugin v1.0.0  Disabled");
        notSaw(out, "Exception");
        assertFalse(plugin.isEnabled());
    }
}
