/*
 * Gates logins and formats join, quit and death messages for the alarm game, and keeps the player
 * tab list in step with spectator state. Login checks run in a fixed order: free-player limit,
 * start countdown, join lock, team-only mode, then team membership while the alarm is active. The
 * first check that fails disallows the login and returns. Tab updates are handed to the scheduler
 * so they run after the triggering event has been processed. Message texts come from messages.yml
 * in the plugin data folder, with built-in fallbacks.
 */
package app.listeners;

import com.zennotor.alarm.MinecraftAlarm;

import app.messages.Prefix;

import java.io.File;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.Plugin;

public class AlarmPlayerListener implements Listener {

    /**
     * Main plugin instance, used for config and for the premium, start-cage, join-restriction,
     * alarm and team managers.
     */
    private final MinecraftAlarm plugin;

    public AlarmPlayerListener(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        sendJoinMessage(event);
        // Runs on every join, not only when a limit was hit at login.
        plugin.getPremiumManager().disableOverFreeLimit();
        // Deferred to a later tick so the tab pass runs after the join event has finished.
        Bukkit.getScheduler().runTask(plugin, this::updateTabVisibility);
    }

    @EventHandler
    public void onLogin(PlayerLoginEvent event) {
        if (plugin.getPremiumManager().exceedsFreeLimit(event.getPlayer())) {
            // Disabling is scheduled rather than done inside the login event; the login itself is
            // refused as KICK_FULL.
            Bukkit.getScheduler().runTask(plugin, () -> plugin.getPremiumManager().disableOverFreeLimit());
            event.disallow(
                    PlayerLoginEvent.Result.KICK_FULL,
                    LegacyComponentSerializer.legacySection().deserialize(Prefix.withPrefix(
                            plugin,
                            "&cFree-Version erlaubt maximal 10 aktive Alarm-Spieler. Plugin wird deaktiviert."
                    ))
            );
            return;
        }

        Player player = event.getPlayer();
        // Op status is read once and used as the bypass in every later check.
        boolean op = player.isOp();

        // The start-cage manager may be null, so it is checked before use; during a running
        // countdown only ops get in.
        if (plugin.getStartCageManager() != null
                && plugin.getStartCageManager().isCountdownRunning()
                && !op) {
            event.disallow(
                    PlayerLoginEvent.Result.KICK_OTHER,
                    LegacyComponentSerializer.legacySection().deserialize(Prefix.withPrefix(
                            plugin,
                            "&cAlarm startet gerade. Bitte joine direkt nach dem Countdown erneut."
                    ))
            );
            return;
        }

        // Join restrictions apply only when the manager exists and is enabled.
        if (plugin.getJoinRestrictionManager() != null
                && plugin.getJoinRestrictionManager().isEnabled()) {
            if (plugin.getJoinRestrictionManager().isLocked()) {
                // While locked, only an op gets in, and only if op bypass is on; an op with bypass
                // off is still kicked.
                if (!op || !plugin.getJoinRestrictionManager().isOpBypass()) {
                    event.disallow(
                            PlayerLoginEvent.Result.KICK_OTHER,
                            LegacyComponentSerializer.legacySection().deserialize(Prefix.withPrefix(
                                    plugin,
                                    plugin.getJoinRestrictionManager().getLockedMessage()
                            ))
                    );
                    return;
                }
            } else if (!plugin.getAlarmManager().isActive()
                    && "TEAM_ONLY".equalsIgnoreCase(plugin.getJoinRestrictionManager().getMode())
                    && !op
                    && !plugin.getTeamManager().hasTeam(player.getUniqueId())) {
                event.disallow(
                        PlayerLoginEvent.Result.KICK_OTHER,
                        LegacyComponentSerializer.legacySection().deserialize(Prefix.withPrefix(
                                plugin,
                                plugin.getJoinRestrictionManager().getNoTeamMessage()
                        ))
                );
                return;
            }
        }

        // Reaching the end without a disallow leaves the login allowed; only an active alarm with
        // a non-op, teamless player is rejected here.
        if (!plugin.getAlarmManager().isActive()) return;
        if (op) return;
        if (plugin.getTeamManager().hasTeam(player.getUniqueId())) return;

        event.disallow(
                PlayerLoginEvent.Result.KICK_OTHER,
                LegacyComponentSerializer.legacySection().deserialize(Prefix.withPrefix(
                        plugin,
                        "&cDu kannst während aktivem Alarm nur mit Team beitreten."
                ))
        );
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        sendQuitMessage(event);
        // Deferred so the tab pass runs after the quit has been processed.
        Bukkit.getScheduler().runTask(plugin, this::updateTabVisibility);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // NONE clears the message, VANILLA keeps the server's own, and any other value, including
        // unknown ones or null, uses the custom text.
        String deathMode = plugin.getConfig().getString("server-messages.death-mode", "CUSTOM");
        if (deathMode == null) {
            deathMode = "CUSTOM";
        }

        if (deathMode.equalsIgnoreCase("NONE")) {
            event.deathMessage(null);
            return;
        }

        if (deathMode.equalsIgnoreCase("VANILLA")) {
            return;
        }

        Player player = event.getEntity();
        String message;

        if (player.getKiller() != null) {
            // %killer% is replaced here and %player% afterwards; "%player% wurde von %killer%
            // getötet." with players Anna and Ben becomes "Anna wurde von Ben getötet.".
            message = getMessage(
                    "server.death-player-kill",
                    "&c%player% wurde von %killer% getötet."
            ).replace("%killer%", player.getKiller().getName());
        } else {
            message = getMessage(
                    "server.death-default",
                    "&c%player% ist gestorben."
            );
        }

        message = message.replace("%player%", player.getName());

        event.deathMessage(LegacyComponentSerializer.legacySection().deserialize(Prefix.withPrefix(plugin, message)));
    }

    @EventHandler
    public void onGameModeChange(PlayerGameModeChangeEvent event) {
        // The game-mode event fires before the new mode is applied, so the tab pass waits a tick
        // to see it.
        Bukkit.getScheduler().runTask(plugin, this::updateTabVisibility);
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        // Waits one tick after respawn before recomputing tab visibility.
        Bukkit.getScheduler().runTaskLater(plugin, this::updateTabVisibility, 1L);
    }

    /**
     * Checks every viewer and target pair among online players, including each player with
     * themself, so the cost grows with the square of the player count. Each pair is listed or
     * unlisted. The whole pass is skipped when the compatibility flag (default true) is set and an
     * enabled plugin named TAB is present.
     */
    public void updateTabVisibility() {
        // Kompatibilität mit TAB/Scoreboard-Systemen:
        // Wenn TAB aktiv genutzt wird, keine serverseitigen PlayerListTab-Massenänderungen senden.
        if (plugin.getConfig().getBoolean("server-messages.compatibility.skip-spectator-tab-visibility-when-tab-plugin", true)
                && isTabEnabled()) {
            return;
        }

        boolean hideSpectators = plugin.getConfig().getBoolean(
                "server-messages.hide-spectators-from-tab",
                true
        );

        for (Player viewer : Bukkit.getOnlinePlayers()) {
            for (Player target : Bukkit.getOnlinePlayers()) {
                try {
                    // With hiding off, everyone is listed again, which undoes earlier unlisting.
                    if (!hideSpectators) {
                        viewer.listPlayer(target);
                        continue;
                    }

                    if (target.getGameMode() == GameMode.SPECTATOR) {
                        viewer.unlistPlayer(target);
                    } else {
                        viewer.listPlayer(target);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Matches any enabled plugin whose name equals TAB, ignoring case.
     */
    private boolean isTabEnabled() {
        for (Plugin other : Bukkit.getPluginManager().getPlugins()) {
            if (!other.isEnabled()) continue;
            if ("TAB".equalsIgnoreCase(other.getName())) return true;
        }
        return false;
    }

    private void sendJoinMessage(PlayerJoinEvent event) {
        // Uses the same NONE / VANILLA / custom scheme as death messages.
        String joinMode = plugin.getConfig().getString("server-messages.join-mode", "CUSTOM");
        if (joinMode == null) {
            joinMode = "CUSTOM";
        }

        if (joinMode.equalsIgnoreCase("NONE")) {
            event.joinMessage(null);
            return;
        }

        if (joinMode.equalsIgnoreCase("VANILLA")) {
            return;
        }

        String message = getMessage(
                "server.join",
                "&a%player% hat den Server betreten."
        ).replace("%player%", event.getPlayer().getName());

        event.joinMessage(LegacyComponentSerializer.legacySection().deserialize(Prefix.withPrefix(plugin, message)));
    }

    private void sendQuitMessage(PlayerQuitEvent event) {
        // Same mode scheme as for join and death messages.
        String quitMode = plugin.getConfig().getString("server-messages.quit-mode", "CUSTOM");
        if (quitMode == null) {
            quitMode = "CUSTOM";
        }

        if (quitMode.equalsIgnoreCase("NONE")) {
            event.quitMessage(null);
            return;
        }

        if (quitMode.equalsIgnoreCase("VANILLA")) {
            return;
        }

        String message = getMessage(
                "server.quit",
                "&c%player% hat den Server verlassen."
        ).replace("%player%", event.getPlayer().getName());

        event.quitMessage(LegacyComponentSerializer.legacySection().deserialize(Prefix.withPrefix(plugin, message)));
    }

    /**
     * Parses messages.yml from disk on every call, so file edits take effect on the next message;
     * a missing path yields the fallback.
     */
    private String getMessage(String path, String fallback) {
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml"))
                .getString(path, fallback);
    }
}
