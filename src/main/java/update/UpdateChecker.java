package update;

import com.zennotor.alarm.MinecraftAlarm;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.bukkit.Bukkit;

/**
 * Asks the address in update-check.url for the newest version. The address answers with the
 * version as plain text, e.g. "1.2.0".
 */
public class UpdateChecker {

    private final MinecraftAlarm plugin;

    public UpdateChecker(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    /**
     * The request runs off the main thread. The callback then runs on the main thread whatever
     * the outcome; without an address it runs at once and nothing is asked.
     */
    public void checkAsync(Runnable callback) {
        String url = plugin.getConfig().getString("update-check.url", "");
        if (url == null || url.isBlank()) {
            callback.run();
            return;
        }
        String current = plugin.getPluginMeta().getVersion();
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).build();
                HttpRequest request = HttpRequest.newBuilder(URI.create(url.trim()))
                        .timeout(Duration.ofSeconds(5))
                        .GET()
                        .build();
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                String latest = response.body() == null ? "" : response.body().trim();
                if (response.statusCode() == 200 && isNewer(latest, current)) {
                    plugin.getLogger().info("Neue Version verfügbar: " + latest + " (installiert: " + current + ")");
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Update-Check fehlgeschlagen: " + e);
            } finally {
                Bukkit.getScheduler().runTask(plugin, callback);
            }
        });
    }

    // Compares dotted numbers part by part; a missing part counts as 0, "v1.2" as "1.2".
    static boolean isNewer(String latest, String current) {
        String[] a = latest.replaceFirst("^[vV]", "").split("\\.");
        String[] b = current.replaceFirst("^[vV]", "").split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? leadingNumber(a[i]) : 0;
            int y = i < b.length ? leadingNumber(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int leadingNumber(String part) {
        String digits = part.replaceFirst("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
