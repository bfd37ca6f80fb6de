/*
 * Confirms that without premium the spectator-tools command refuses. A kill followed by ten
 * seconds of ticks leaves the kill list, heatmap and replay at their empty messages.
 */
package spectatortools;

import org.junit.jupiter.api.Test;
import support.ServerTest;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SpectatorToolsTest extends ServerTest {

    /** Free version: the command answers that the tools need premium, and nothing is recorded. */
    @Test
    void freeVersionRefusesAndRecordsNothing() {
        boot();
        saw(run("alarm spectools heatmap"), "[console] &f[&6&lAlarm&f] &cSpectator-Tools sind deaktiviert oder benötigen Premium.");
        run("join Alice", "join Bob", "kill Bob Alice");
        // 200 ticks are ten seconds of server time in which any recording would happen.
        console.tick(200);
        SpectatorToolsManager tools = plugin.getSpectatorToolsManager();
        assertEquals("&7Noch keine Kills aufgezeichnet.", tools.getKillLines(10).get(0));
        assertEquals("&7Noch keine Positionsdaten.", tools.getHeatmapLines(10, null).get(1));
        assertEquals("&7Noch keine Kills aufgezeichnet.", tools.replayKill(player("Alice"), 0));
    }
}
