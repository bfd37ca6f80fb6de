/*
 * Serves version answers from a local HTTP server and checks how the update check logs them, both
 * at start and when called directly. Each case points update-check.url at a path of that server.
 * The plug-in must stay enabled whether the check finds a newer version or fails.
 */
package update;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Console;
import support.ServerTest;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UpdateCheckerTest extends ServerTest {

    private HttpServer http;

    /** A server on this machine: /v/TEXT answers TEXT with 200, /gone/TEXT answers TEXT with 404. */
    private String startHttp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below for the base URL.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // Splitting /v/1.0.10 gives an empty first part, then v and 1.0.10, so part 1 picks
            // the status and part 2 is the body.
            String[] path = exchange.getRequestURI().getPath().split("/");
            byte[] body = path[2].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path[1].equals("v") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @AfterEach
    void stopHttp() {
        if (http != null) http.stop(0);
    }

    @Test
    void aNewerVersionIsLoggedAndThePluginEnables() throws Exception {
        boot(Map.of("update-check.url", startHttp() + "/v/1.0.10"));
        List<String> out = List.copyOf(Console.TRANSCRIPT);
        saw(out, "INFO: Neue Version verfügbar: 1.0.10 (installiert: 1.0.0)");
        saw(out, "Premium: Inaktiv");
        assertTrue(plugin.isEnabled());
    }

    @Test
    void aClosedPortStillEnables() throws Exception {
        int port;
        // A port is taken and released at once, so nothing listens on it and the check's
        // connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        boot(Map.of("update-check.url", "http://127.0.0.1:" + port + "/version"));
        List<String> out = List.copyOf(Console.TRANSCRIPT);
        saw(out, "WARNING: Update-Check fehlgeschlagen");
        saw(out, "Premium: Inaktiv");
        assertTrue(plugin.isEnabled());
    }

    @Test
    void onlyAHigherAnswerIsANewerVersionAndTheCallbackRunsOnTheMainThread() throws Exception {
        boot();
        String base = startHttp();
        // The installed 1.0.0 is equal, and a 404 or a non-numeric answer is not newer. v1.1
        // counts as newer despite its leading letter.
        for (String path : new String[]{"/v/1.0.0", "/gone/9.0.0", "/v/kaputt", "/v/v1.1"}) {
            plugin.getConfig().set("update-check.url", base + path);
            AtomicReference<Thread> ranOn = new AtomicReference<>();
            int from = Console.TRANSCRIPT.size();
            new UpdateChecker(plugin).checkAsync(() -> ranOn.set(Thread.currentThread()));
            // Ticks the server for up to five seconds until the callback has run, since it only
            // runs while the main thread is ticked.
            for (long end = System.nanoTime() + 5_000_000_000L; ranOn.get() == null && System.nanoTime() < end; ) {
                console.tick(1);
                Thread.sleep(2);
            }
            // The test thread drives the ticks, so it is the main thread the callback must have
            // run on.
            assertEquals(Thread.currentThread(), ranOn.get(), path);
            List<String> out = List.copyOf(Console.TRANSCRIPT.subList(from, Console.TRANSCRIPT.size()));
            if (path.equals("/v/v1.1")) saw(out, "Neue Version verfügbar: v1.1");
            else notSaw(out, "Neue Version");
        }
    }
}
