/*
 * Serves PlaceholderAPI placeholders under the "minecraftalarm" identifier, resolving each key to
 * text drawn from the plugin's team, alarm, event, combat and playtime managers and from server
 * counts. onPlaceholderRequest lowercases the key, sends numbered tab_footer_line_ keys to
 * configured footer lines only while premium is active, and matches every other key in a switch.
 * The two compact builders list active or eliminated teams in creation order. All output keeps &
 * color codes untranslated.
 */
package com.zennotor.alarm.placeholder;

import com.zennotor.alarm.MinecraftAlarm;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.model.Team;

public class AlarmPlaceholderExpansion extends PlaceholderExpansion {

    /**
     * Source of every manager and of the config read here; set once in the constructor.
     */
    private final MinecraftAlarm plugin;

    public AlarmPlaceholderExpansion(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "minecraftalarm";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true tells PlaceholderAPI to keep this expansion registered when
        // PlaceholderAPI itself reloads.
        return true;
    }

    @Override
    public @Nullable String onPlaceholderRequest(Player player, @NotNull String params) {
        // Without a player this returns an empty string rather than the null used for unknown
        // keys.
        if (player == null) return "";
        // Keys match case-insensitively, so Team_Status resolves like team_status.
        String key = params.toLowerCase();
        // A missing premium manager counts as inactive.
        boolean premiumActive = plugin.getPremiumManager() != null && plugin.getPremiumManager().isPremiumActive();

        // Checked before parsing, so without premium even a malformed footer key yields an empty
        // string.
        if (!premiumActive && key.startsWith("tab_footer_line_")) {
            return "";
        }

        if (key.startsWith("tab_footer_line_")) {
            // For "tab_footer_line_2" the text is "2", giving index 2; a key such as
            // "tab_footer_line_x" fails to parse and yields "".
            String indexText = key.substring("tab_footer_line_".length());
            try {
                int index = Integer.parseInt(indexText);
                return getConfiguredTabPluginFooterLine(player, index);
            } catch (NumberFormatException ignored) {
                return "";
            }
        }

        return switch (key) {
            case "tab_team_prefix" -> {
                Team team = plugin.getTeamManager().getTeam(player.getUniqueId());
                if (team == null) yield "";
                // Team color, then the prefix in brackets, then &r to reset formatting and a
                // trailing space.
                yield team.getColor() + "[" + team.getPrefix() + "] &r";
            }
            case "team_status" -> plugin.getTeamManager().getTeamLabel(player);
            case "team_lives" -> plugin.getTeamManager().getLivesLabel(player);
            case "team_lives_remaining" ->
                    String.valueOf(Math.max(0, plugin.getTeamManager().getLivesOf(player.getUniqueId())));
            case "teams_active" ->
                    String.valueOf(plugin.getTeamManager().getTeams().values().stream().filter(team -> !team.isEliminated()).count());
            case "teams_eliminated" ->
                    String.valueOf(plugin.getTeamManager().getTeams().values().stream().filter(Team::isEliminated).count());
            case "alarm_state" -> plugin.getAlarmManager().isRunning() ? "&aAKTIV" : "&cGESTOPPT";
            case "current_event" -> {
                if (plugin.getEventManager() != null && plugin.getEventManager().isEventRunning()) {
                    yield plugin.getEventManager().getEventName();
                }
                yield "-";
            }
            case "combat" -> plugin.getCombatManager().isTagged(player) ? "YES" : "NO";
            case "combat_seconds" -> String.valueOf(plugin.getCombatManager().remainingSeconds(player));
            case "dimension_seconds" -> {
                int seconds = plugin.getPlaytimeManager().getRemainingDimensionSeconds(player);
                // Integer.MAX_VALUE is the value that means no limit.
                yield seconds == Integer.MAX_VALUE ? "UNLIMITED" : String.valueOf(seconds);
            }
            case "dimension_minutes" -> {
                int seconds = plugin.getPlaytimeManager().getRemainingDimensionSeconds(player);
                // Integer division truncates, so 119 seconds shows as "1".
                yield seconds == Integer.MAX_VALUE ? "UNLIMITED" : String.valueOf(seconds / 60);
            }
            case "dimension_time" -> {
                int seconds = plugin.getPlaytimeManager().getRemainingDimensionSeconds(player);
                if (seconds == Integer.MAX_VALUE) {
                    yield "UNLIMITED";
                }
                int min = seconds / 60;
                int sec = seconds % 60;
                // For 125 seconds this gives "2m 05s"; Locale.US keeps the digits ASCII.
                yield String.format(Locale.US, "%dm %02ds", min, sec);
            }
            case "online" -> String.valueOf(Bukkit.getOnlinePlayers().size());
            case "max" -> String.valueOf(Bukkit.getMaxPlayers());
            case "tab_compact_teams" -> buildCompactTeams();
            case "tab_compact_eliminated" -> buildCompactEliminatedTeams();
            // Returning null marks the key as unknown to PlaceholderAPI.
            default -> null;
        };
    }

    /**
     * The index is 1-based: zero, a negative number, or a number beyond the list length yields an
     * empty string.
     */
    private String getConfiguredTabPluginFooterLine(Player player, int index) {
        if (index <= 0) return "";
        List<String> footerLines = plugin.getConfig().getStringList("scoreboard.tab-plugin.footer-lines");
        if (footerLines == null || footerLines.size() < index) return "";
        String line = footerLines.get(index - 1);
        int activeTeams = (int) plugin.getTeamManager().getTeams().values().stream().filter(team -> !team.isEliminated()).count();
        // Tokens are replaced literally in the configured line, with the same values the matching
        // switch cases produce.
        return line
                .replace("%alarm_state%", plugin.getAlarmManager().isRunning() ? "&aAKTIV" : "&cGESTOPPT")
                .replace("%teams_active%", String.valueOf(activeTeams))
                .replace("%online%", String.valueOf(Bukkit.getOnlinePlayers().size()))
                .replace("%max%", String.valueOf(Bukkit.getMaxPlayers()))
                .replace("%team_status%", plugin.getTeamManager().getTeamLabel(player));
    }

    private String buildCompactTeams() {
        List<Team> active = plugin.getTeamManager().getTeams().values().stream()
                .filter(team -> !team.isEliminated())
                .sorted(Comparator.comparingLong(Team::getCreatedAt))
                .toList();

        if (active.isEmpty()) {
            return "&7Keine Teams";
        }

        boolean showCount = plugin.getTeamManager().isLivesDisplayEnabled();

        return active.stream()
                .map(team -> showCount
                        ? team.getColor() + team.getPrefix() + "&7(" + Math.max(0, team.getLives()) + ")"
                        : team.getColor() + team.getPrefix())
                .collect(Collectors.joining(" &8| "));
    }

    private String buildCompactEliminatedTeams() {
        List<Team> eliminated = plugin.getTeamManager().getTeams().values().stream()
                .filter(Team::isEliminated)
                .sorted(Comparator.comparingLong(Team::getCreatedAt))
                .toList();

        if (eliminated.isEmpty()) {
            return "&8Keine";
        }

        // Eliminated teams drop their color and show dark grey with an "x " marker before the
        // prefix.
        return eliminated.stream()
                .map(team -> "&8x " + team.getPrefix())
                .collect(Collectors.joining(" &8| "));
    }
}
