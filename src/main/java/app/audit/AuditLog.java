/*
 * Records audit events as JSON arrays, one file per calendar day under a plugin directory, and
 * reads them back as chat lines with & color codes. Each public log method builds an Entry with
 * the current time and a fixed type label, then hands it to writeEntry. writeEntry appends the
 * entry on a background thread: under a shared lock it reads the day's file, adds the entry, and
 * rewrites the whole file. getEntriesFor and getSuspiciousEntries parse the files without taking
 * that lock and turn matching entries into lines through formatEntry. The static block creates the
 * directory once, when the class loads.
 */
package app.audit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;

public class AuditLog {

    /**
     * Pretty printing makes every rewritten file indented, multi-line JSON; the same instance also
     * parses files back.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Second resolution in server local time; the stored timestamp is this formatted string, not
     * an epoch value.
     */
    private static final DateTimeFormatter timestampFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static final String logDir = "plugins/MinecraftAlarm/audit_logs";
    // Verhindert, dass gleichzeitige Schreib-Threads Einträge überschreiben
    private static final Object writeLock = new Object();

    static {
        try {
            // createDirectories does nothing if the directory already exists; a failure is only
            // logged, so later writes then fail and are reported by writeEntry.
            Files.createDirectories(Paths.get(logDir));
        } catch (IOException e) {
            Bukkit.getLogger().severe("Konnte Audit-Log Verzeichnis nicht erstellen: " + e.getMessage());
        }
    }

    // Log verdächtige Items
    public static void logSuspiciousItem(String actor, String actorUuid, String event, String target, String targetUuid, String itemName, String source, String details) {
        // Arguments shift slots here: itemName is stored as details, source as location, and the
        // caller's details as reason.
        Entry entry = new Entry(
            LocalDateTime.now().format(timestampFormat),
            "SUSPICIOUS_ITEM",
            actor,
            actorUuid,
            event,
            target,
            targetUuid,
            itemName,
            source,
            details
        );
        writeEntry(entry);
    }

    // Log admin befehlsnutzung
    public static void logAdminCommand(String admin, String adminUuid, String command, String target, String targetUuid, String details, String reason) {
        // The command goes into event, location is fixed to "COMMAND", and the caller's details
        // and reason keep their own keys.
        Entry entry = new Entry(
            LocalDateTime.now().format(timestampFormat),
            "ADMIN_COMMAND",
            admin,
            adminUuid,
            command,
            target,
            targetUuid,
            details,
            "COMMAND",
            reason
        );
        writeEntry(entry);
    }

    // Log blockierte admin befehle
    public static void logBlockedCommand(String user, String userUuid, String command, String reason) {
        // Target and its UUID are fixed to "SYSTEM" and details is empty, because a blocked
        // command has no target player.
        Entry entry = new Entry(
            LocalDateTime.now().format(timestampFormat),
            "BLOCKED_COMMAND",
            user,
            userUuid,
            command,
            "SYSTEM",
            "SYSTEM",
            "",
            "COMMAND",
            reason
        );
        writeEntry(entry);
    }

    // Log inventar manipulation events
    public static void logInventoryManipulation(String actor, String actorUuid, String item, int amount, String action, String reason) {
        // The actor is also recorded as the target, so getEntriesFor finds the entry under either
        // key; details reads, for example, "Item: DIAMOND x3" for item DIAMOND and amount 3.
        Entry entry = new Entry(
            LocalDateTime.now().format(timestampFormat),
            "INVENTORY_MANIPULATION",
            actor,
            actorUuid,
            action,
            actor,
            actorUuid,
            "Item: " + item + " x" + amount,
            "INVENTORY",
            reason
        );
        writeEntry(entry);
    }

    /**
     * Returns at once and starts one thread per entry; the lock serializes the read-append-rewrite
     * so that two threads cannot both read the old file and each drop the other's entry. Waiting
     * threads are not served in call order, so entries can land out of timestamp order.
     */
    private static void writeEntry(Entry entry) {
        new Thread(() -> {
            synchronized (writeLock) {
                try {
                    // The file date comes from the time the thread runs, not from the entry
                    // timestamp, so an entry made just before midnight can land in the next day's
                    // file.
                    String filename = logDir + "/audit_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) + ".json";
                    List<Map<String, Object>> entries = new ArrayList<>();

                    // Lade bestehende logs
                    Path path = Paths.get(filename);
                    if (Files.exists(path)) {
                        String json = Files.readString(path);
                        if (!json.isEmpty()) {
                            try {
                                // Parsing as a raw List yields generic Gson maps, which is why
                                // entries are handled as maps rather than as Entry objects.
                                List<Map<String, Object>> existing = gson.fromJson(json, List.class);
                                if (existing != null) {
                                    entries.addAll(existing);
                                }
                            } catch (Exception e) {
                                // Moved aside, so the rewrite below does not destroy the entries it holds.
                                Path kept = path.resolveSibling(path.getFileName() + ".corrupt-" + System.currentTimeMillis());
                                // After the move the path no longer exists, so the rewrite creates
                                // a fresh file holding only the new entry. If the move itself
                                // throws, the outer catch logs it and this entry is not written.
                                Files.move(path, kept);
                                Bukkit.getLogger().warning("Konnte alte Audit-Logs nicht laden: " + e.getMessage() + " (gesichert als " + kept.getFileName() + ")");
                            }
                        }
                    }

                    // Füge neuen Eintrag hinzu
                    entries.add(entry.toMap());

                    // Schreibe zurück
                    Files.writeString(path, gson.toJson(entries));
                } catch (IOException e) {
                    // Any IOException from the read, move or write lands here; the entry is
                    // dropped and the thread ends.
                    Bukkit.getLogger().severe("Fehler beim Speichern des Audit-Logs: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Matching is exact and case-sensitive on the stored actor or target name, across every day
     * file; result order follows the directory listing, which the JDK does not specify.
     */
    public static List<String> getEntriesFor(String playerName) {
        List<String> results = new ArrayList<>();
        try {
            File logDirFile = new File(logDir);
            // A missing directory yields an empty list with no warning.
            if (!logDirFile.exists()) return results;

            // This scans every .json file in the directory. A file that cannot be read is skipped
            // with a warning; a null listing stops the scan.
            for (File file : Objects.requireNonNull(logDirFile.listFiles())) {
                // The suffix check also skips files moved aside as ".json.corrupt-<millis>",
                // because they no longer end in .json.
                if (file.getName().endsWith(".json")) {
                    try {
                        String json = Files.readString(file.toPath());
                        List<Map<String, Object>> entries = gson.fromJson(json, List.class);
                        if (entries != null) {
                            for (Map<String, Object> entry : entries) {
                                // Suche nach Spielername als Actor oder Target
                                if (playerName.equals(entry.get("actor")) || playerName.equals(entry.get("target"))) {
                                    results.add(formatEntry(entry));
                                }
                            }
                        }
                    } catch (Exception e) {
                        Bukkit.getLogger().warning("Fehler beim Lesen des Audit-Logs " + file.getName() + ": " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Bukkit.getLogger().warning("Fehler beim Lesen des Audit-Logs: " + e.getMessage());
        }
        return results;
    }

    /**
     * Reads only today's file and keeps three types; ADMIN_COMMAND entries are left out.
     */
    public static List<String> getSuspiciousEntries() {
        List<String> results = new ArrayList<>();
        try {
            Path path = Paths.get(logDir + "/audit_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) + ".json");
            if (!Files.exists(path)) return results;

            String json = Files.readString(path);
            List<Map<String, Object>> entries = gson.fromJson(json, List.class);
            if (entries != null) {
                for (Map<String, Object> entry : entries) {
                    String type = (String) entry.get("type");
                    if ("SUSPICIOUS_ITEM".equals(type) || "INVENTORY_MANIPULATION".equals(type) || "BLOCKED_COMMAND".equals(type)) {
                        results.add(formatEntry(entry));
                    }
                }
            }
        } catch (Exception e) {
            Bukkit.getLogger().warning("Fehler beim Lesen verdächtiger Aktivitäten: " + e.getMessage());
        }
        return results;
    }

    /**
     * Missing keys print as "null" through String.format; an entry yields, for example, "&7[ts]
     * &eBLOCKED_COMMAND &7-> &eSteve &7(/op) &creason".
     */
    private static String formatEntry(Map<String, Object> entry) {
        return String.format("&7[%s] &e%s &7-> &e%s &7(%s) &c%s",
            entry.get("timestamp"),
            entry.get("type"),
            entry.get("actor"),
            entry.get("event"),
            entry.get("reason")
        );
    }

    /**
     * Written through toMap rather than serialized directly, so the stored keys are snake_case and
     * appear in a fixed order.
     */
    private static class Entry {
        String timestamp;
        String type;
        String actor;
        String actorUuid;
        String event;
        String target;
        String targetUuid;
        String details;
        String location;
        String reason;

        Entry(String timestamp, String type, String actor, String actorUuid, String event, String target, String targetUuid, String details, String location, String reason) {
            this.timestamp = timestamp;
            this.type = type;
            this.actor = actor;
            this.actorUuid = actorUuid;
            this.event = event;
            this.target = target;
            this.targetUuid = targetUuid;
            this.details = details;
            this.location = location;
            this.reason = reason;
        }

        /**
         * LinkedHashMap keeps insertion order, so every JSON object lists its keys in this
         * sequence; the readers look up timestamp, type, actor, target, event and reason by these
         * exact names.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("timestamp", timestamp);
            map.put("type", type);
            map.put("actor", actor);
            map.put("actor_uuid", actorUuid);
            map.put("event", event);
            map.put("target", target);
            map.put("target_uuid", targetUuid);
            map.put("details", details);
            map.put("location", location);
            map.put("reason", reason);
            return map;
        }
    }
}
