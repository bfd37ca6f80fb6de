package webpanel;

import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebPanelTest extends ServerTest {

    /**
     * Free version: nothing listens on the configured port, after alarm reload neither, nor when
     * start() runs with webpanel.enabled switched on in memory (the licence check in force).
     */
    @Test
    void freePanelServesNothing() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        boot(Map.of("webpanel.port", port));
        assertRefused(port);
        saw(run("alarm reload", "tick 1"), "[console] &f[&6&lAlarm&f] &aReloaded.");
        assertTrue(plugin.isEnabled());
        assertRefused(port);
        plugin.getConfig().set("webpanel.enabled", true);
        plugin.getWebPanelManager().start();
        assertRefused(port);
    }

    private static void assertRefused(int port) {
        assertThrows(ConnectException.class, () -> new Socket(InetAddress.getLoopbackAddress(), port).close());
    }
}
