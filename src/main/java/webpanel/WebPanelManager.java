/*
 * Serves a small HTML panel over the JDK HTTP server, if the premium switch allows it. start binds
 * one handler for all paths; handle merges query and form parameters and dispatches on the path.
 * Each page, application and status lookup runs on the server's main thread through onMainThread,
 * while the HTTP thread waits at most five seconds. Plain-text results from apply and status are
 * shown as a message at the top of the full page that page builds.
 */
package webpanel;

import app.model.Team;
import app.model.TeamInvite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zennotor.alarm.MinecraftAlarm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.bukkit.Bukkit;

/**
 * Premium web panel ("webpanel.enabled") on the JDK's HTTP server: players see the teams, apply
 * to one through ApplicationManager and look up the state of their latest application. Admins
 * answer with /alarm applications. The pages are built on the main thread.
 */
public class WebPanelManager {

    private final MinecraftAlarm plugin;
    /**
     * Null whenever no panel is running, either before start, after stop, or when binding failed.
     */
    private HttpServer server;

    public WebPanelManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    /**
     * Stops a running panel first, so a reload picks up new settings.
     */
    public void start() {
        // Calling stop first means a second start never leaves an old server bound to the port.
        stop();
        if (!plugin.getPremiumManager().isPremiumFeatureEnabled("webpanel.enabled")) {
            return;
        }
        String host = plugin.getConfig().getString("webpanel.host", "127.0.0.1");
        int port = plugin.getConfig().getInt("webpanel.port", 8095);
        try {
            // A backlog of 0 leaves the queue length to the system default; a port already in use
            // ends here with only a warning.
            server = HttpServer.create(new InetSocketAddress(host, port), 0);
        } catch (IOException e) {
            plugin.getLogger().warning("Web-Panel konnte nicht gestartet werden: " + e.getMessage());
            return;
        }
        // The root context also receives every other path, so routing happens in handle's switch
        // instead of through separate contexts.
        server.createContext("/", this::handle);
        server.start();
        plugin.getLogger().info("Web-Panel läuft auf http://" + host + ":" + port + "/");
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String html;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                // Body fields are added after the query ones, so a key sent both ways takes the
                // body's value.
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            html = switch (exchange.getRequestURI().getPath()) {
                case "/" -> onMainThread(() -> page(null));
                case "/apply" -> onMainThread(() -> page(apply(params.get("name"), params.get("team"))));
                case "/status" -> onMainThread(() -> page(status(params.get("name"))));
                default -> {
                    // A local variable may be assigned inside a switch-expression block; the 404
                    // text skips the page layout.
                    code = 404;
                    yield "Nicht gefunden.";
                }
            };
        } catch (Exception e) {
            // Covers parse errors, failures inside the page work and a main-thread wait longer
            // than five seconds.
            code = 500;
            html = "Interner Fehler.";
        }
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String apply(String name, String team) {
        // Only the name is trimmed; a null result from submitApplication means success, and any
        // other value is an error key mapped below.
        String error = plugin.getApplicationManager().submitApplication(name == null ? null : name.trim(), team);
        if (error == null) {
            return "Bewerbung für Team " + team + " eingereicht. Ein Admin entscheidet darüber.";
        }
        return switch (error) {
            case "invalid_username" -> "Ungültiger Spielername.";
            case "invalid_team" -> "Bitte ein Team auswählen.";
            case "team_not_found" -> "Dieses Team gibt es nicht.";
            case "already_pending" -> "Für diesen Namen liegt bereits eine offene Bewerbung vor.";
            default -> "Bewerbung fehlgeschlagen: " + error;
        };
    }

    private String status(String name) {
        // A null or blank name skips the lookup, so the reply echoes the name as given, which can
        // be the text "null".
        TeamInvite latest = name == null || name.isBlank() ? null : plugin.getApplicationManager().getLatestByName(name.trim());
        if (latest == null) {
            return "Keine Bewerbung für " + name + " gefunden.";
        }
        // The switch has no default, so it covers every status constant; a new constant would stop
        // it compiling.
        String state = switch (latest.getStatus()) {
            case PENDING -> "offen";
            case ACCEPTED -> "angenommen";
            case REJECTED -> "abgelehnt";
            case REASSIGNED -> "einem anderen Team zugeteilt";
        };
        // A set final team wins over the team applied for, so a reassignment shows where the
        // player ended up.
        String team = latest.getFinalTeam() != null ? latest.getFinalTeam() : latest.getTeamId();
        return "Bewerbung von " + latest.getPlayerName() + " für Team " + team + ": " + state + ".";
    }

    private String page(String message) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Alarm Web-Panel</title></head><body>");
        html.append("<h1>Alarm Web-Panel</h1>");
        if (message != null) {
            html.append("<p><b>").append(escape(message)).append("</b></p>");
        }
        html.append("<h2>Teams</h2><ul>");
        StringBuilder options = new StringBuilder();
        // One pass fills both the list and the select, so every selectable option is a listed
        // team.
        for (Team team : plugin.getTeamManager().getTeams().values()) {
            html.append("<li>").append(escape(team.getName())).append(" (").append(team.getMemberCount()).append(" Spieler)</li>");
            // The option has no value attribute, so the browser submits its text, which is the
            // team name.
            options.append("<option>").append(escape(team.getName())).append("</option>");
        }
        html.append("</ul>");
        html.append("<h2>Bewerben</h2><form method=\"post\" action=\"/apply\">")
                .append("Spielername: <input name=\"name\" maxlength=\"32\"> Team: <select name=\"team\">").append(options)
                .append("</select> <button>Bewerben</button></form>");
        html.append("<h2>Status</h2><form method=\"get\" action=\"/status\">")
                .append("Spielername: <input name=\"name\" maxlength=\"32\"> <button>Anzeigen</button></form>");
        return html.append("</body></html>").toString();
    }

    private String onMainThread(Supplier<String> work) throws Exception {
        // The executor hands the task to the Bukkit scheduler, so the supplier runs on the main
        // thread; get blocks this HTTP thread and throws after five seconds.
        return CompletableFuture.supplyAsync(work, task -> Bukkit.getScheduler().runTask(plugin, task)).get(5, TimeUnit.SECONDS);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            // The limit of 2 keeps any further '=' in the value, and a pair without '=' maps its
            // key to "". For example, "name=Al+ice&x" gives name "Al ice" and x "". A repeated key
            // keeps its last value.
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static String escape(String text) {
        // The ampersand is replaced first; if it were replaced later, the entities added by the
        // other replacements would be escaped twice. For example, "<b>" becomes "&lt;b&gt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
