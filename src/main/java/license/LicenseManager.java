/*
 * Checks a configured master key against a remote key server and uses the result to gate premium
 * configuration options and the free player limit. On startup, validateLicense loads or creates a
 * persistent server ID, which is mirrored to a backup file. If a key or any premium option is set,
 * it checks in with a fresh nonce and verifies the server's signed reply. It then throws if
 * premium options are enabled without a valid key, and starts an asynchronous repeating heartbeat.
 * The heartbeat pings the server, or re-checks in for temporary keys, and counts failures. After a
 * revoke signal or too many failures it hands over to disablePremium. The fields premiumValid,
 * checkedIn, tempKey, heartbeatFailures and disableReason are shared by all these paths.
 */
package license;

import com.zennotor.alarm.MinecraftAlarm;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Holds the license state for one plugin instance; the public getters read the fields that
 * checkIn, heartbeat, disablePremium and postJson write.
 */
public class LicenseManager {

    // ===================== Konstanten =====================
    public static final String PLUGIN_NAME = "MinecraftAlarm";
    /**
     * Default for prefix.free-text; any other configured value is reported by getPremiumViolations
     * whether or not premium is active, and also sets disableReason in checkPrefixChanged.
     */
    public static final String PREFIX = "&f[&6&lAlarm&f] ";
    /**
     * Computed once when the class loads; every request URL is this value with a path such as
     * /check-in, /ping, /unlock or /addon-access appended.
     */
    public static final String API_BASE_URL = loadApiBaseUrl();
    private static final String EMPTY_VALUE = "";
    private static final boolean ENABLED = true;
    /**
     * Without premium, up to 10 counted players are accepted; a count of 11 exceeds the limit.
     */
    public static final int MAX_FREE_PLAYERS = 10;
    private static final boolean STRICT_MODE = true;
    /**
     * 200 ticks is 10 seconds at the standard 20 ticks per second, the same period as
     * HEARTBEAT_TICKS.
     */
    private static final long TEMP_KEY_HEARTBEAT_TICKS = 200L;

    // ===================== Werte =====================
    private final MinecraftAlarm plugin;
    /**
     * Shared by all requests; connecting may take up to 5 seconds, and postJson additionally
     * limits each whole request to 7 seconds.
     */
    private final HttpClient httpClient;
    /**
     * Becomes true only in checkIn, when the reply contains "valid":true and its signature
     * verifies; disablePremium clears it.
     */
    private boolean premiumValid;
    /**
     * Written by checkIn, checkPrefixChanged, disablePremium, validateLicense and, for requests
     * that ask for it, by postJson, so it holds whichever reason was written last.
     */
    private String disableReason;
    /**
     * Set by refreshServerId; it goes into every request body and into the signed payload, so it
     * must be loaded before any request is built.
     */
    private String serverId;

    // ===================== Heartbeat =====================
    private static final long HEARTBEAT_TICKS = 200L;
    /**
     * Mirrors premiumValid after each checkIn; heartbeat does nothing while it is false, and
     * scheduleHeartbeat starts no timer then.
     */
    private boolean checkedIn;
    private boolean tempKey;
    /**
     * Parsed from "expiresat" only for temporary keys, otherwise 0.
     */
    private long tempKeyExpiresAt;
    /**
     * Null while no heartbeat timer is scheduled.
     */
    private BukkitTask heartbeatTask;
    /**
     * Counts consecutive heartbeat failures; the limit is 3 for failed pings and temporary-key
     * re-check-ins and 2 for a failed fallback check-in.
     */
    private int heartbeatFailures;

    /**
     * Only builds the HTTP client; no file or network access happens until refreshServerId or
     * validateLicense is called.
     */
    public LicenseManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(5))
                .build();
    }

    // ===================== Startvalidierung =====================
    public void refreshServerId() {
        // The ID is loaded first because checkIn and verifySignature embed it; checkPrefixChanged
        // runs afterwards and may overwrite disableReason.
        this.serverId = loadOrCreateServerId();
        checkPrefixChanged();
    }

    /**
     * Startup entry point: loads the server ID, checks in when needed, rejects premium options
     * that have no valid key by throwing, and starts the heartbeat only if the check-in succeeded.
     */
    public void validateLicense() {
        refreshServerId();

        // With no key and no premium option there is nothing to check in, but
        // enforcePremiumFeatures still runs so that a changed free prefix is still rejected;
        // scheduleHeartbeat then returns early because checkedIn is false.
        if (!needsLicense()) {
            this.premiumValid = false;
            this.checkedIn = false;
            this.disableReason = "Premium nicht aktiviert";
            enforcePremiumFeatures();
            scheduleHeartbeat();
            return;
        }

        // The order matters: enforcePremiumFeatures reads the premiumValid that checkIn has just
        // set, and an exception it throws prevents the heartbeat from being scheduled.
        checkIn();
        enforcePremiumFeatures();
        scheduleHeartbeat();
    }

    /**
     * Re-evaluates the license without rescheduling the timer; a check-in or heartbeat started
     * here runs its network call on the caller's thread before the premium check, which may throw.
     */
    public void refreshLicense() {
        refreshServerId();

        if (needsLicense() && !checkedIn) {
            checkIn();
        } else if (checkedIn) {
            heartbeat();
        }

        enforcePremiumFeatures();
    }

    /**
     * Stops the timer first so that no further heartbeats are scheduled, then releases the key on
     * the server with a fresh nonce; the reply is ignored and disableReason is left untouched.
     */
    public void unlockLicense() {
        cancelHeartbeat();
        if (!checkedIn) {
            return;
        }
        String key = plugin.getConfig().getString("master-key", "");
        String baseUrl = getApiBaseUrl();
        if (key == null || key.isBlank() || baseUrl.isBlank()) {
            return;
        }
        postJson(baseUrl + "/unlock", buildKeyBodyWithNonce(key), false);
        // With checkedIn cleared, any later heartbeat returns immediately.
        this.checkedIn = false;
    }

    /**
     * Runs two checks that both throw IllegalStateException. For example, a master key that the
     * server rejects, with no premium option enabled, produces no violations but still fails the
     * second check through hasMasterKey.
     */
    private void enforcePremiumFeatures() {
        boolean configPremiumEnabled = hasPremiumFeatureConfig();
        List<String> issues = getPremiumViolations();

        for (String path : issues) {
            plugin.getLogger().warning("  " + path + " ist ein Premiumfeature.");
            plugin.getLogger().warning("  Setze " + path + " in der config.yml zurück.");
        }

        // First check: listed violations are the changed free prefix, plus each enabled premium
        // option when premium is inactive.
        if (!issues.isEmpty()) {
            plugin.getLogger().severe("  Premium-Funktionen sind aktiviert, aber kein gültiger Key vorhanden!");
            plugin.getLogger().severe("  Grund: " + disableReason);
            throw new IllegalStateException("Premiumfeature ohne gültigem Premium-Key.");
        }

        // Second check also catches options that getPremiumViolations does not list, such as
        // graves.enabled or kill-effects.enabled, as well as a key that is set but not valid.
        if (!premiumValid && (hasMasterKey() || configPremiumEnabled)) {
            plugin.getLogger().warning("  Premium-Funktionen aktiv, aber kein gültiger Key.");
            plugin.getLogger().warning("  Grund: " + disableReason);

            List<String> active = getActivePremiumFeatures();
            if (!active.isEmpty()) {
                plugin.getLogger().warning("  Aktive Premium-Features: " + String.join(", ", active));
            }
            throw new IllegalStateException("Premiumfeature ohne gültigem Premium-Key. Bitte master-key prüfen.");
        }
    }

    /**
     * All three premium getters return the same premiumValid flag.
     */
    public boolean isPremiumActive() {
        return isPremium();
    }

    public boolean isPremiumValid() {
        return premiumValid;
    }

    public boolean isPremium() {
        return premiumValid;
    }

    public String getDisableReason() {
        return disableReason;
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * True as soon as any premium option is set; the pluginhub commands default to true and the
     * server message modes default to CUSTOM, so only departures from those defaults count.
     */
    public boolean hasPremiumFeatureConfig() {
        return plugin.getConfig().getBoolean("prefix.custom.enabled", false)
                || plugin.getConfig().getBoolean("scoreboard.premium.custom-scoreboard", false)
                || plugin.getConfig().getBoolean("scoreboard.premium.tab-list.custom-tab", false)
                || plugin.getConfig().getBoolean("scoreboard.premium.tab-list.compact-team-lives", false)
                || plugin.getConfig().getBoolean("alarm.start-cages.enabled", false)
                || plugin.getConfig().getBoolean("carry.enabled", false)
                || plugin.getConfig().getBoolean("graves.enabled", false)
                || plugin.getConfig().getBoolean("ui.enabled", false)
                || plugin.getConfig().getBoolean("webhooks.enabled", false)
                || plugin.getConfig().getBoolean("webpanel.enabled", false)
                || plugin.getConfig().getBoolean("airdrop.enabled", false)
                || plugin.getConfig().getBoolean("kill-effects.enabled", false)
                || plugin.getConfig().getBoolean("spectator-tools.enabled", false)
                || plugin.getConfig().getBoolean("death.team-lives.enabled", false)
                || isServerMessagesChanged()
                || isLogoutPenaltyDummy()
                || isTeamModeNonDefault()
                || isFriendlyFireEnabled()
                || hasPluginhubCommandsDisabled();
    }

    /**
     * A missing path reads as false, so the result is true only for an enabled option while
     * premium is valid.
     */
    public boolean isPremiumFeatureEnabled(String path) {
        if (!plugin.getConfig().getBoolean(path, false)) {
            return false;
        }
        return isPremium();
    }

    /**
     * Returns -1 instead of a count while premium is valid.
     */
    public int getMaxFreePlayers() {
        return isPremium() ? -1 : MAX_FREE_PLAYERS;
    }

    /**
     * Each precondition is checked in order and returns its own reason code, so the first missing
     * piece is reported; only after all pass is a blocking request sent to /addon-access.
     */
    public AddonAccessResult checkAddonAccess(String addonId) {
        String normalized = addonId == null ? "" : addonId.trim();
        if (normalized.isBlank()) {
            return new AddonAccessResult(false, "ADDON_ID_MISSING");
        }
        if (!isPremium()) {
            return new AddonAccessResult(false, "PREMIUM_INACTIVE");
        }
        String key = plugin.getConfig().getString("master-key", "");
        if (key == null || key.isBlank()) {
            return new AddonAccessResult(false, "MASTER_KEY_MISSING");
        }

        String baseUrl = getApiBaseUrl();
        if (baseUrl.isBlank()) {
            return new AddonAccessResult(false, "API_BASE_URL_MISSING");
        }

        String response = postJson(baseUrl + "/addon-access", buildAddonBody(key, normalized), false);
        // A null reply means the request threw; a non-2xx reply still returns its body and is
        // parsed below.
        if (response == null || response.isBlank()) {
            return new AddonAccessResult(false, "ADDON_ACCESS_UNKNOWN");
        }

        String lower = response.toLowerCase(Locale.ROOT).replaceAll("", "");
        // Matching is a substring test on the lowercased body, and a denied reply is mapped to a
        // reason code by reasonFromResponse.
        boolean allowed = lower.contains("\"allowed\":true");
        String reason = allowed ? "" : reasonFromResponse(lower, "ADDON_NOT_ALLOWED");
        return new AddonAccessResult(allowed, reason);
    }

    /**
     * Example: with 11 counted players the plugin logs the overrun and returns true; with 10 it
     * returns false.
     */
    public boolean disableOverFreeLimit() {
        if (isPremium()) {
            return false;
        }
        int activePlayers = countActivePlayers();
        if (activePlayers <= MAX_FREE_PLAYERS) {
            return false;
        }
        plugin.getLogger().severe("Free-Version ueberschritten: " + activePlayers + " aktive Alarm-Spieler. Maximum: " + MAX_FREE_PLAYERS + ". Plugin wird deaktiviert.");
        // runTask defers the disable to a later main-thread tick instead of disabling the plugin
        // in the middle of the current call.
        Bukkit.getScheduler().runTask(plugin, () -> plugin.getServer().getPluginManager().disablePlugin(plugin));
        return true;
    }

    /**
     * Projects the count including a joining player. Example: 10 counted players plus a non-op
     * joiner who has a team and is not yet online gives 11, which exceeds the limit.
     */
    public boolean exceedsFreeLimit(Player joiningPlayer) {
        if (isPremium()) {
            return false;
        }
        int activePlayers = countActivePlayers();
        boolean shouldAdd = false;
        if (joiningPlayer != null && !joiningPlayer.isOp() && plugin.getTeamManager() != null
                && plugin.getTeamManager().hasTeam(joiningPlayer.getUniqueId())) {
            // A player already in the online list is counted by countActivePlayers, so adding them
            // again would count them twice.
            if (!Bukkit.getOnlinePlayers().contains(joiningPlayer)) {
                shouldAdd = true;
            }
        }
        int projected = activePlayers + (shouldAdd ? 1 : 0);
        return projected > MAX_FREE_PLAYERS;
    }

    // ===================== Intern =====================
    private void checkIn() {
        // The key is re-read from the config on each call, so config changes take effect at the
        // next check-in.
        String key = plugin.getConfig().getString("master-key", "");
        String baseUrl = getApiBaseUrl();
        debugLog("CHECK-IN start");

        // This early return leaves checkedIn, tempKey and heartbeatFailures unchanged.
        if (key == null || key.isBlank()) {
            this.premiumValid = false;
            this.disableReason = "master-key fehlt";
            debugLog("CHECK-IN aborted: master-key fehlt");
            return;
        }

        // The nonce goes into both the request and the signed payload, so a signature made for any
        // other nonce fails verification.
        String nonce = generateNonce();
        // When the request throws, the null reply becomes an empty string here and the check below
        // fails.
        String response = postJson(baseUrl + "/check-in", buildKeyBody(key, nonce), true);
        String lower = response == null ? "" : response.toLowerCase(Locale.ROOT).replaceAll("", "");
        this.premiumValid = lower.contains("\"valid\":true");
        if (this.premiumValid) {
            // Non-temporary keys sign 0 as the expiry, so this value must match what the server
            // put into its signature.
            long serverExpiresAt = lower.contains("\"istemp\":true")
                    ? parseJsonLong(lower, "\"expiresat\":")
                    : 0L;
            // Extracted from the original reply because extractJsonString matches the field name
            // case-sensitively.
            String packKey = extractJsonString(response, "packKey");
            String signatureValue = extractJsonString(response, "");
            // A reply that says valid but fails the signature check is treated as invalid.
            if (!verifySignature(serverExpiresAt, nonce, packKey, signatureValue)) {
                this.premiumValid = false;
                this.disableReason = "SIGNATURE_INVALID";
                debugLog("CHECK-IN: Signatur ungueltig oder fehlt - Antwort verworfen.");
            }
        }
        // The failure counter is reset only on success, so a failed check-in started from
        // heartbeat keeps the earlier count.
        this.checkedIn = this.premiumValid;
        this.heartbeatFailures = this.premiumValid ? 0 : this.heartbeatFailures;
        this.tempKey = this.premiumValid && lower.contains("\"istemp\":true");
        this.tempKeyExpiresAt = this.tempKey ? parseJsonLong(lower, "\"expiresat\":") : 0L;
        // On failure the reason comes from keywords in the reply; an empty reply from a failed
        // request ends with the fallback text.
        this.disableReason = this.premiumValid ? "" : reasonFromResponse(lower, "ungültige Antwort vom Keyserver");
        if (this.premiumValid && this.tempKey) {
            debugLog("CHECK-IN result: valid=true (TEMP-KEY), expiresAt=" + this.tempKeyExpiresAt);
        } else {
            debugLog("CHECK-IN result: valid=" + this.premiumValid + ", reason=" + this.disableReason);
        }
    }

    private void heartbeat() {
        // Guards against a timer tick after disablePremium, unlockLicense or a failed check-in has
        // cleared checkedIn.
        if (!checkedIn) {
            return;
        }
        String key = plugin.getConfig().getString("master-key", "");
        String baseUrl = getApiBaseUrl();

        // A missing key or base URL skips the heartbeat without counting a failure.
        if (key == null || key.isBlank() || baseUrl.isBlank()) {
            debugLog("HEARTBEAT skipped: missing master-key or base-url");
            return;
        }

        // Temporary keys check in again instead of pinging, which refreshes tempKeyExpiresAt on
        // each heartbeat.
        if (tempKey) {
            debugLog("TEMP-KEY HEARTBEAT re-check-in start");
            checkIn();
            if (premiumValid) {
                heartbeatFailures = 0;
                checkedIn = true;
                debugLog("TEMP-KEY HEARTBEAT re-check-in ok, expiresAt=" + tempKeyExpiresAt);
                return;
            }
            // disableReason holds a code from reasonFromResponse at this point; for example,
            // KEY_NOT_FOUND lowercased contains not_found and KEY_EXPIRED contains key_expired.
            String lower = disableReason == null ? "" : disableReason.toLowerCase(Locale.ROOT);
            if (lower.contains("key_expired") || lower.contains("not_found") || lower.contains("key_disabled")) {
                debugLog("TEMP-KEY HEARTBEAT abgelaufen/deaktiviert: " + disableReason);
                disablePremium(lower.contains("key_expired") ? "Temp-Key abgelaufen" : disableReason, true);
                return;
            }
            // Any other reason, such as KEY_BLOCKED or a failed request, only counts as a failure
            // until the limit of 3 is reached.
            heartbeatFailures++;
            debugLog("TEMP-KEY HEARTBEAT re-check-in fehlgeschlagen, failures=" + heartbeatFailures + ", reason=" + disableReason);
            if (heartbeatFailures >= 3) {
                disablePremium(disableReason == null ? "Keyserver nicht erreichbar" : disableReason, true);
            }
            return;
        }
        debugLog("HEARTBEAT ping start");

        // A regular key sends a lightweight ping with its own fresh nonce.
        String nonce = generateNonce();
        String response = postJson(baseUrl + "/ping", buildKeyBody(key, nonce), true);
        // Null comes only from an exception such as a timeout, because postJson returns the body
        // for every HTTP status.
        if (response == null) {
            heartbeatFailures++;
            debugLog("HEARTBEAT ping failed: no response, failures=" + heartbeatFailures);
            if (heartbeatFailures >= 3 && premiumValid) {
                disablePremium("Lizenzserver nicht erreichbar", true);
            }
            return;
        }

        String responseLower = response.toLowerCase(Locale.ROOT).replaceAll("", "");
        // A ping's signed payload uses 0 as expiry and an empty pack key, unlike a check-in.
        if (responseLower.contains("\"ok\":true") || responseLower.contains("\"valid\":true")) {
            String signatureValue = extractJsonString(response, "");
            if (!verifySignature(0L, nonce, "", signatureValue)) {
                heartbeatFailures++;
                debugLog("HEARTBEAT ping: Signatur ungueltig, failures=" + heartbeatFailures);
                if (heartbeatFailures >= 3 && premiumValid) {
                    disablePremium("Ungueltige Server-Signatur", true);
                }
                return;
            }
            // Only a verified success resets the consecutive failure count.
            heartbeatFailures = 0;
            debugLog("HEARTBEAT ping ok");
            return;
        }

        // These keywords revoke the key at once without counting failures; reasonFromResponse
        // turns the matched keyword into the logged reason.
        if (responseLower.contains("not_found")
                || responseLower.contains("key_disabled")
                || responseLower.contains("key_blocked")
                || responseLower.contains("locked-by-other")
                || responseLower.contains("key_expired")
                || responseLower.contains("server_blocked")) {
            debugLog("HEARTBEAT explicit revoke signal: " + responseLower);
            if (premiumValid) {
                disablePremium(reasonFromResponse(responseLower, "Key vom Server deaktiviert"), true);
            }
            return;
        }

        // Any other reply, such as a non-2xx body without a known keyword, falls back to a full
        // check-in; if that succeeds the license is restored.
        checkIn();
        if (premiumValid) {
            checkedIn = true;
            heartbeatFailures = 0;
            debugLog("HEARTBEAT fallback check-in recovered license");
            return;
        }
        heartbeatFailures++;
        debugLog("HEARTBEAT fallback failed, failures=" + heartbeatFailures + ", reason=" + disableReason);
        // A fallback failure needs only 2 consecutive failures before premium is disabled.
        if (heartbeatFailures >= 2) {
            disablePremium(disableReason == null ? "Key vom Server deaktiviert" : disableReason, true);
        }
    }

    /**
     * Does nothing when premium is already inactive and not checked in; otherwise it clears both
     * flags, logs the reason and stops the timer, and can also disable the plugin on a later
     * main-thread tick.
     */
    private void disablePremium(String reason, boolean disablePluginNow) {
        if (!premiumValid && !checkedIn) {
            return;
        }
        premiumValid = false;
        checkedIn = false;
        disableReason = reason;
        plugin.getLogger().severe("======================================");
        plugin.getLogger().severe("  Premium deaktiviert: " + reason);
        plugin.getLogger().severe("  Premium-Features werden sofort deaktiviert.");
        plugin.getLogger().severe("======================================");
        cancelHeartbeat();
        if (disablePluginNow) {
            Bukkit.getScheduler().runTask(plugin, () -> plugin.getServer().getPluginManager().disablePlugin(plugin));
        }
    }

    /**
     * Cancelling first means repeated calls never leave two timers running.
     */
    private void scheduleHeartbeat() {
        cancelHeartbeat();
        if (!checkedIn) {
            return;
        }
        long ticks = tempKey ? TEMP_KEY_HEARTBEAT_TICKS : HEARTBEAT_TICKS;
        // The first run and the period both use the same tick count; the timer runs off the main
        // thread, so blocking HTTP calls in heartbeat do not stall server ticks.
        heartbeatTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this::heartbeat, ticks, ticks);
    }

    /**
     * Can be called repeatedly; the task field is cleared so a later schedule starts fresh.
     */
    private void cancelHeartbeat() {
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }

    /**
     * Only records a reason; the rejection itself happens in getPremiumViolations. A missing key
     * reads as PREFIX and counts as unchanged.
     */
    private void checkPrefixChanged() {
        String current = plugin.getConfig().getString("prefix.free-text", PREFIX);
        if (current != null && !PREFIX.equals(current)) {
            // Ein veraenderter free-prefix wird als Grund vermerkt.
            disableReason = "free-prefix wurde veraendert";
        }
    }

    private String loadOrCreateServerId() {
        // The ID is kept in two files, one in the data folder and a hidden backup, so that either
        // one can restore the other.
        Path file = plugin.getDataFolder().toPath().resolve("server-id.txt");
        Path backupFile = getBackupIdPath();
        try {
            // The folder is created before reading so that the writes below succeed on first
            // start.
            Files.createDirectories(plugin.getDataFolder().toPath());
            // An IOException from the main file falls through to the fallback ID, while errors on
            // the backup file read as null.
            String current = readIdFile(file);
            String backup = readBackupId(backupFile);
            if (current != null && backup != null && !current.equals(backup)) {
                // server-id.txt rollback protection: wenn sich die Datei veraendert
                // und ein Backup existiert, wird der Backup-Wert wiederhergestellt.
                plugin.getLogger().warning("server-id.txt wurde geändert - stelle Server-ID aus verstecktem Backup wieder her.");
                writeIdFile(file, backup);
                hideIdFile(file, false);
                hideIdFile(backupFile, true);
                return backup;
            }
            // The main file exists and the backup is missing or agrees with it, so the backup is
            // rewritten only when it is missing.
            if (current != null) {
                if (backup == null || !backup.equals(current)) {
                    writeBackupId(backupFile, current);
                }
                hideIdFile(file, false);
                hideIdFile(backupFile, true);
                return current;
            }
            if (backup != null) {
                // server-id.txt fehlt oder ist ungueltig - Wert aus dem Backup wiederherstellen.
                plugin.getLogger().warning("server-id.txt fehlt oder ist ungültig - stelle Server-ID aus Backup wieder her.");
                writeIdFile(file, backup);
                hideIdFile(file, false);
                hideIdFile(backupFile, true);
                return backup;
            }
            // With neither file present, a new random UUID is written to both.
            String created = UUID.randomUUID().toString();
            writeIdFile(file, created);
            writeBackupId(backupFile, created);
            hideIdFile(file, false);
            hideIdFile(backupFile, true);
            return created;
        } catch (IOException ex) {
            plugin.getLogger().warning("Konnte server-id.txt nicht lesen/schreiben, nutze Fallback-ID.");
            // The fallback is random on each call, so it changes between restarts and is not
            // stored anywhere.
            return "fallback-" + UUID.randomUUID();
        }
    }

    /**
     * Example: a data folder /srv/mc/plugins/MinecraftAlarm gives
     * /srv/mc/libraries/.mh-system/.minecraftalarm-server-id.txt. Without a grandparent the backup
     * sits next to the data folder, and without a parent it sits inside the data folder.
     */
    private Path getBackupIdPath() {
        // Backup liegt unter libraries/.mh-system/ ausserhalb des Plugin-Ordners.
        Path dataFolder = plugin.getDataFolder().toPath().toAbsolutePath();
        Path parent = dataFolder.getParent();
        if (parent != null && parent.getParent() != null) {
            return parent.getParent()
                    .resolve("libraries")
                    .resolve(".mh-system")
                    .resolve(".minecraftalarm-server-id.txt");
        }
        if (parent == null) {
            return plugin.getDataFolder().toPath().resolve("server-id.backup.txt");
        }
        return parent.resolve(".minecraftalarm-server-id.txt");
    }

    /**
     * Returns null for an absent file or for content that is blank after trimming; read errors
     * propagate to the caller.
     */
    private String readIdFile(Path file) throws IOException {
        if (!Files.exists(file)) {
            return null;
        }
        String value = Files.readString(file, StandardCharsets.UTF_8).trim();
        if (value.isEmpty()) {
            return null;
        }
        return value;
    }

    /**
     * The file is made writable first because hideIdFile leaves it read-only, and without that
     * step rewriting an existing ID would fail.
     */
    private void writeIdFile(Path file, String value) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        File legacy = file.toFile();
        if (legacy.exists()) {
            legacy.setWritable(true, false);
        }
        Files.writeString(file, value, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING,
                StandardOpenOption.WRITE);
    }

    private String readBackupId(Path backupFile) {
        try {
            return readIdFile(backupFile);
        } catch (IOException ex) {
            return null;
        }
    }

    private void writeBackupId(Path backupFile, String value) {
        try {
            writeIdFile(backupFile, value);
            hideIdFile(backupFile, true);
        } catch (IOException ignored) {
            // Backup ist optional, Hauptflow bleibt bestehen.
        }
    }

    /**
     * Clears the write permission for all users and sets the DOS read-only flag; the hide argument
     * only adds the DOS hidden flag. File systems without DOS attributes throw, and that exception
     * is caught.
     */
    private void hideIdFile(Path file, boolean hide) {
        try {
            File legacy = file.toFile();
            legacy.setReadable(true, false);
            legacy.setWritable(false, false);
            legacy.setExecutable(false, false);
        } catch (Exception ignored) {
            // read-only ist optional
        }
        if (hide) {
            try {
                Files.setAttribute(file, "dos:hidden", true);
            } catch (Exception ignored) {
                // Verstecken ist optional.
            }
        }
        try {
            Files.setAttribute(file, "dos:readonly", true);
        } catch (Exception ignored) {
            // read-only ist optional.
        }
    }

    /**
     * Backslashes are escaped before quotes; for example, a"b becomes a\"b, whereas the reverse
     * order would double the backslash just added.
     */
    private String escapeJson(String raw) {
        return raw.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Each output byte is data[i] XOR key[i % key.length], so with a 4-byte key the byte at index
     * 6 uses key[2]; the resulting bytes are read as UTF-8.
     */
    private static String loadApiBaseUrl() {
        byte[] data = Base64.getDecoder().decode("");
        byte[] key = Base64.getDecoder().decode("");
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    private String generateNonce() {
        // Yields 32 hex characters from the UUID followed by the hexadecimal nanoTime; for
        // example, a nanoTime of 255 appends "ff", so the length varies.
        return UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime());
    }

    /**
     * The signed payload has the form PLUGIN_NAME|serverId|1|expiresAt|nonce|packKey, for example
     * MinecraftAlarm|<id>|1|0|<nonce>| for a ping. A missing signature, or any exception while
     * building the key, decoding or verifying, yields false.
     */
    private boolean verifySignature(long expiresAt, String nonce, String packKey, String signature) {
        if (signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.getDecoder().decode("");
            PublicKey publicKey = KeyFactory.getInstance("").generatePublic(new X509EncodedKeySpec(keyBytes));
            String payload = PLUGIN_NAME + "|" + serverId + "|1|" + expiresAt + "|" + nonce + "|" + (packKey == null ? "" : packKey);
            Signature verifier = Signature.getInstance("");
            verifier.initVerify(publicKey);
            verifier.update(payload.getBytes(StandardCharsets.UTF_8));
            byte[] sigBytes = Base64.getDecoder().decode(signature);
            return verifier.verify(sigBytes);
        } catch (Exception ex) {
            debugLog("Signaturpruefung fehlgeschlagen: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Finds the first occurrence of the quoted field name anywhere in the text, skips whitespace
     * after the colon, and returns null unless a string value follows. A backslash keeps the next
     * character literally, so "a\"b" yields a"b, and an unterminated string returns what was
     * collected.
     */
    private String extractJsonString(String json, String key) {
        if (json == null) {
            return null;
        }
        String needle = "\"" + key + "\"";
        int keyIndex = json.indexOf(needle);
        if (keyIndex < 0) {
            return null;
        }
        int colon = json.indexOf(':', keyIndex + needle.length());
        if (colon < 0) {
            return null;
        }
        int i = colon + 1;
        while (i < json.length() && Character.isWhitespace(json.charAt(i))) {
            i++;
        }
        if (i >= json.length() || json.charAt(i) != '"') {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (int j = i + 1; j < json.length(); j++) {
            char c = json.charAt(j);
            if (c == '\\' && j + 1 < json.length()) {
                out.append(json.charAt(++j));
            } else if (c == '"') {
                break;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * The nonce is not kept because the /unlock reply is never verified.
     */
    private String buildKeyBodyWithNonce(String key) {
        return buildKeyBody(key, generateNonce());
    }

    /**
     * Produces {"plugin":"MinecraftAlarm","key":"…","serverId":"…","nonce":"…"}; serverId must
     * already be set by refreshServerId.
     */
    private String buildKeyBody(String key, String nonce) {
        return "{\"plugin\":\"" + PLUGIN_NAME + "\",\"key\":\"" + escapeJson(key)
                + "\",\"serverId\":\"" + escapeJson(serverId)
                + "\",\"nonce\":\"" + escapeJson(nonce) + "\"}";
    }

    /**
     * Unlike buildKeyBody, this body carries no nonce, and the addon reply is not
     * signature-checked.
     */
    private String buildAddonBody(String key, String addonId) {
        return "{\"plugin\":\"" + PLUGIN_NAME + "\",\"key\":\"" + escapeJson(key)
                + "\",\"serverId\":\"" + escapeJson(serverId)
                + "\",\"addon\":\"" + escapeJson(addonId) + "\"}";
    }

    /**
     * Returns the body for any HTTP status and null only when sending throws; recordFailureReason
     * decides whether a non-2xx status or an exception is written to disableReason.
     */
    private String postJson(String url, String body, boolean recordFailureReason) {
        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .timeout(Duration.ofSeconds(7))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body))
                    .build();
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            // With debug enabled, every reply is logged, shortened by truncateBody.
            debugLog("HTTP POST " + url + " -> " + response.statusCode() + " body=" + truncateBody(response.body()));
            if (response.statusCode() < 200 || response.statusCode() >= 300) {
                // Der HTTP-Status wird als Grund vermerkt, der Body trotzdem zurueckgegeben.
                if (recordFailureReason) {
                    disableReason = "HTTP " + response.statusCode();
                }
                return response.body();
            }
            return response.body();
        } catch (Exception ex) {
            debugLog("HTTP POST " + url + " failed: " + ex.getMessage());
            if (recordFailureReason) {
                disableReason = "Keyserver Fehler: " + ex.getMessage();
            }
            return null;
        }
    }

    private String getApiBaseUrl() {
        return API_BASE_URL;
    }

    private boolean isDebugEnabled() {
        return plugin.getConfig().getBoolean("debug.enabled", false);
    }

    /**
     * debug.enabled is read from the config on every message, so turning it on or off takes effect
     * without restarting the license check.
     */
    private void debugLog(String message) {
        if (!isDebugEnabled()) {
            return;
        }
        plugin.getLogger().info("[LicenseDebug] " + message);
    }

    private String truncateBody(String body) {
        if (body == null) {
            return "null";
        }
        String compact = body.replaceAll("", " ").trim();
        // Example: a 200-character body is logged as its first 180 characters plus "...", 183 in
        // all.
        if (compact.length() > 180) {
            return compact.substring(0, 180) + "...";
        }
        return compact;
    }

    /**
     * Expects lowercased text and a key that includes the colon, and reads only the digits that
     * follow directly. For example, "expiresat":1700 gives 1700, but a space or minus sign after
     * the colon gives 0, as does a digit run too long for a long.
     */
    private long parseJsonLong(String lower, String key) {
        int index = lower.indexOf(key);
        if (index < 0) {
            return 0L;
        }
        int start = index + key.length();
        int end = start;
        while (end < lower.length() && Character.isDigit(lower.charAt(end))) {
            end++;
        }
        if (end == start) {
            return 0L;
        }
        try {
            return Long.parseLong(lower.substring(start, end));
        } catch (NumberFormatException ex) {
            return 0L;
        }
    }

    private boolean needsLicense() {
        // Either a key or any enabled premium option is enough to require a check-in.
        return hasMasterKey() || hasPremiumFeatureConfig();
    }

    private boolean hasMasterKey() {
        String key = plugin.getConfig().getString("master-key", "");
        // A key of only whitespace counts as no key.
        return key != null && !key.isBlank();
    }

    /**
     * Each command defaults to enabled, so setting any one of these twelve keys to false counts as
     * a premium option.
     */
    private boolean hasPluginhubCommandsDisabled() {
        return !plugin.getConfig().getBoolean("pluginhub.commands.discord", true)
                || !plugin.getConfig().getBoolean("pluginhub.commands.dc", true)
                || !plugin.getConfig().getBoolean("pluginhub.commands.maker", true)
                || !plugin.getConfig().getBoolean("pluginhub.commands.developer", true)
                || !plugin.getConfig().getBoolean("pluginhub.commands.youtube", true)
                || !plugin.getConfig().getBoolean("pluginhub.commands.yt", true)
                || !plugin.getConfig().getBoolean("pluginhub.commands.instagram", true)
                || !plugin.getConfig().getBoolean("pluginhub.commands.insta", true)
                || !plugin.getConfig().getBoolean("pluginhub.commands.tiktok", true)
                || !plugin.getConfig().getBoolean("pluginhub.commands.paypal", true)
                || !plugin.getConfig().getBoolean("pluginhub.commands.license", true)
                || !plugin.getConfig().getBoolean("pluginhub.commands.version", true);
    }

    /**
     * Skips operators and spectators, and also players without a team when a team manager exists.
     * Example: 12 online with 1 op, 1 spectator and 2 without a team gives 8.
     */
    private int countActivePlayers() {
        int count = 0;
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.isOp()) {
                continue;
            }
            if (player.getGameMode() == GameMode.SPECTATOR) {
                continue;
            }
            if (plugin.getTeamManager() != null && !plugin.getTeamManager().hasTeam(player.getUniqueId())) {
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * Expects lowercased text; the checks run in a fixed order and the first match wins, so a body
     * containing both key_disabled and key_expired yields KEY_DISABLED, and maintenance_mode wins
     * over invalid_request.
     */
    private String reasonFromResponse(String body, String fallback) {
        if (body == null || body.isBlank()) {
            return fallback;
        }
        if (body.contains("not_found")) {
            return "KEY_NOT_FOUND";
        }
        if (body.contains("key_disabled")) {
            return "KEY_DISABLED";
        }
        if (body.contains("key_blocked")) {
            return "KEY_BLOCKED";
        }
        if (body.contains("locked-by-other")) {
            return "KEY_ALREADY_IN_USE";
        }
        if (body.contains("key_expired")) {
            return "KEY_EXPIRED";
        }
        if (body.contains("server_blocked")) {
            return "SERVER_BLOCKED";
        }
        if (body.contains("key_not_checked_in")) {
            return "KEY_NOT_CHECKED_IN";
        }
        if (body.contains("invalid_request")) {
            if (body.contains("maintenance_mode")) {
                return "MAINTENANCE_MODE";
            }
            return "INVALID_REQUEST";
        }
        if (body.contains("maintenance_mode")) {
            return "MAINTENANCE_MODE";
        }
        return fallback;
    }

    /**
     * The free prefix is checked even while premium is valid, while the remaining options are
     * reported only without premium; graves.enabled and kill-effects.enabled are not listed here.
     */
    private List<String> getPremiumViolations() {
        List<String> issues = new ArrayList<>();
        String freePrefix = plugin.getConfig().getString("prefix.free-text", PREFIX);
        if (!PREFIX.equals(freePrefix)) {
            issues.add("prefix.free-text");
        }
        if (!isPremium()) {
            if (plugin.getConfig().getBoolean("scoreboard.premium.custom-scoreboard", false)) {
                issues.add("scoreboard.premium.custom-scoreboard");
            }
            if (plugin.getConfig().getBoolean("scoreboard.premium.tab-list.custom-tab", false)) {
                issues.add("scoreboard.premium.tab-list.custom-tab");
            }
            if (plugin.getConfig().getBoolean("scoreboard.premium.tab-list.compact-team-lives", false)) {
                issues.add("scoreboard.premium.tab-list.compact-team-lives");
            }
            if (plugin.getConfig().getBoolean("alarm.start-cages.enabled", false)) {
                issues.add("alarm.start-cages.enabled");
            }
            if (plugin.getConfig().getBoolean("carry.enabled", false)) {
                issues.add("carry.enabled");
            }
            if (plugin.getConfig().getBoolean("ui.enabled", false)) {
                issues.add("ui.enabled");
            }
            if (plugin.getConfig().getBoolean("prefix.custom.enabled", false)) {
                issues.add("prefix.custom.enabled");
            }
            if (plugin.getConfig().getBoolean("webhooks.enabled", false)) {
                issues.add("webhooks.enabled");
            }
            if (plugin.getConfig().getBoolean("webpanel.enabled", false)) {
                issues.add("webpanel.enabled");
            }
            if (plugin.getConfig().getBoolean("airdrop.enabled", false)) {
                issues.add("airdrop.enabled");
            }
            if (plugin.getConfig().getBoolean("death.team-lives.enabled", false)) {
                issues.add("death.team-lives.enabled");
            }
            if (plugin.getConfig().getBoolean("spectator-tools.enabled", false)) {
                issues.add("spectator-tools.enabled");
            }
            if (isLogoutPenaltyDummy()) {
                issues.add("logout-penalty.mode=DUMMY");
            }
            if (isServerMessagesChanged()) {
                issues.add("server-messages.* (Aenderungen brauchen Premium)");
            }
            if (isTeamModeNonDefault()) {
                issues.add("team.mode (nur TRIO ist kostenlos; SOLO/DUO/SQUAD/FULLTEAM brauchen Premium)");
            }
            if (isFriendlyFireEnabled()) {
                issues.add("team.friendly-fire (aktivieren braucht Premium)");
            }
            if (hasPluginhubCommandsDisabled()) {
                issues.add("pluginhub.commands.* (deaktivieren von Commands braucht Premium)");
            }
        }
        return issues;
    }

    /**
     * Used only for the log message, so it lists enabled options regardless of premium state,
     * including graves and kill effects but not the free prefix.
     */
    private List<String> getActivePremiumFeatures() {
        List<String> active = new ArrayList<>();
        addIfEnabled(active, "scoreboard.premium.custom-scoreboard");
        addIfEnabled(active, "scoreboard.premium.tab-list.custom-tab");
        addIfEnabled(active, "scoreboard.premium.tab-list.compact-team-lives");
        addIfEnabled(active, "alarm.start-cages.enabled");
        addIfEnabled(active, "carry.enabled");
        addIfEnabled(active, "graves.enabled");
        addIfEnabled(active, "ui.enabled");
        addIfEnabled(active, "prefix.custom.enabled");
        addIfEnabled(active, "webhooks.enabled");
        addIfEnabled(active, "webpanel.enabled");
        addIfEnabled(active, "airdrop.enabled");
        addIfEnabled(active, "kill-effects.enabled");
        addIfEnabled(active, "death.team-lives.enabled");
        addIfEnabled(active, "spectator-tools.enabled");
        if (isLogoutPenaltyDummy()) {
            active.add("logout-penalty.mode=DUMMY");
        }
        if (isServerMessagesChanged()) {
            active.add("server-messages.* (geaendert)");
        }
        if (isTeamModeNonDefault()) {
            active.add("team.mode");
        }
        if (isFriendlyFireEnabled()) {
            active.add("team.friendly-fire");
        }
        if (hasPluginhubCommandsDisabled()) {
            active.add("pluginhub.commands.* (deaktiviert)");
        }
        return active;
    }

    private boolean isTeamModeNonDefault() {
        // Comparison ignores case, so trio and TRIO are both free, while any other value such as
        // DUO counts as premium.
        String mode = plugin.getConfig().getString("team.mode", "TRIO");
        if (mode == null) {
            return false;
        }
        return !"TRIO".equalsIgnoreCase(mode);
    }

    private boolean isLogoutPenaltyDummy() {
        // Only DUMMY, in any case, counts; NORMAL or any other value is free.
        String mode = plugin.getConfig().getString("logout-penalty.mode", "NORMAL");
        if (mode == null) {
            return false;
        }
        return "DUMMY".equalsIgnoreCase(mode);
    }

    private boolean isFriendlyFireEnabled() {
        return plugin.getConfig().getBoolean("team.friendly-fire", false);
    }

    private boolean isServerMessagesChanged() {
        // Each mode defaults to CUSTOM and hiding spectators defaults to true; any mode other than
        // CUSTOM, or showing spectators, counts as a change.
        String join = plugin.getConfig().getString("server-messages.join-mode", "CUSTOM");
        String quit = plugin.getConfig().getString("server-messages.quit-mode", "CUSTOM");
        String death = plugin.getConfig().getString("server-messages.death-mode", "CUSTOM");
        boolean hideSpectators = plugin.getConfig().getBoolean("server-messages.hide-spectators-from-tab", true);
        return !"CUSTOM".equalsIgnoreCase(join)
                || !"CUSTOM".equalsIgnoreCase(quit)
                || !"CUSTOM".equalsIgnoreCase(death)
                || !hideSpectators;
    }

    private void addIfEnabled(List<String> list, String path) {
        if (plugin.getConfig().getBoolean(path, false)) {
            list.add(path);
        }
    }

    /**
     * Immutable result of checkAddonAccess; the reason is empty when access is allowed and
     * otherwise a code such as PREMIUM_INACTIVE or ADDON_NOT_ALLOWED.
     */
    public static final class AddonAccessResult {
        private final boolean allowed;
        private final String reason;

        public AddonAccessResult(boolean allowed, String reason) {
            this.allowed = allowed;
            this.reason = reason;
        }

        public boolean isAllowed() {
            return allowed;
        }

        public String getReason() {
            return reason;
        }
    }
}
