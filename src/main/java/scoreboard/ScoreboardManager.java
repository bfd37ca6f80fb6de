/*
 * Builds and refreshes a per-player sidebar scoreboard, name-tag teams and a tab-list header and
 * footer from the alarm, team, border, playtime and combat state. startTask schedules a repeating
 * job that calls updateScoreboard for every online player. updateScoreboard chooses lines through
 * buildLines and the player's stored layout, writes them to a fresh Scoreboard, adds board teams
 * in updateTeams, and then fills the tab list. The flags loaded by reloadSettings gate this work,
 * so a running task only follows new flag values after reloadSettings and then startTask. Text
 * goes through & color codes, the built-in % variables and, when it is enabled, PlaceholderAPI
 * before it is colorized.
 */
package scoreboard;

import app.messages.ColorUtil;

import com.zennotor.alarm.MinecraftAlarm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import app.model.Team;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class ScoreboardManager {

    /**
     * Supplies config and all the managers read here; it is also the owner under which scheduler
     * tasks are registered.
     */
    private final MinecraftAlarm plugin;
    /**
     * Handle of the repeating refresh job, or null when no job is running; only startTask sets it
     * and stopTask clears it.
     */
    private BukkitTask updateTask;
    private boolean enabled;
    /**
     * When true, exceptions thrown while building a player's board are logged and skipped, not
     * rethrown.
     */
    private boolean safeMode;
    /**
     * When true and a plugin named TAB is enabled, both the timer and each updateScoreboard call
     * do nothing.
     */
    private boolean disableWhenTabPlugin;
    /**
     * When true, players who already show another sidebar objective keep it and only get the
     * tab-list update.
     */
    private boolean skipSidebarWhenExternal;
    private boolean disableHeaderFooterWhenTab;
    /**
     * Makes the "task disabled" message appear once per reloadSettings call, not on every
     * startTask.
     */
    private boolean tabWarningLogged;

    public ScoreboardManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
        reloadSettings();
    }

    /**
     * Reads every flag with a default, so missing keys still give a usable setup. Resetting
     * tabWarningLogged lets the next startTask log the notice again.
     */
    public void reloadSettings() {
        this.enabled = plugin.getConfig().getBoolean("scoreboard.enabled", true);
        this.safeMode = plugin.getConfig().getBoolean("scoreboard.compatibility.safe-mode", true);
        this.disableWhenTabPlugin = plugin.getConfig().getBoolean("scoreboard.compatibility.disable-when-tab-plugin", false);
        this.skipSidebarWhenExternal = plugin.getConfig().getBoolean("scoreboard.compatibility.skip-sidebar-when-external", true);
        this.disableHeaderFooterWhenTab = plugin.getConfig().getBoolean("scoreboard.compatibility.disable-header-footer-when-tab-plugin", true);
        this.tabWarningLogged = false;
    }

    /**
     * Calls stopTask first, so repeated calls never leave two timers running. When disabled or
     * suppressed by the tab-plugin flag, it returns with no task, and updateTask stays null.
     */
    public void startTask() {
        stopTask();
        if (!enabled) {
            return;
        }

        if (disableWhenTabPlugin && isTabPluginEnabled()) {
            if (!tabWarningLogged) {
                plugin.getLogger().info("Scoreboard task disabled due to TAB plugin compatibility setting.");
                tabWarningLogged = true;
            }
            return;
        }

        // Runs on the main thread with a 20-tick delay and a 20-tick period, which is about once a
        // second at the normal 20 ticks per second.
        updateTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                updateScoreboard(p);
            }
        }, 20L, 20L);
    }

    public void stopTask() {
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
    }

    /**
     * Forces an immediate refresh outside the timer, such as after a state change;
     * updateScoreboard still applies its own tab-plugin check.
     */
    public void updateAll() {
        if (!enabled) {
            return;
        }
        for (Player p : Bukkit.getOnlinePlayers()) updateScoreboard(p);
    }

    /**
     * Only acts when the tab plugin is detected. The console command is queued with runTask, so it
     * runs on the main thread on a later tick, not inside the caller.
     */
    public void reloadTabPlugin() {
        if (!isTabPluginEnabled()) {
            return;
        }
        Bukkit.getScheduler().runTask(plugin, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "tab reload"));
    }

    /**
     * Filters the layouts through isLayoutAvailable, so a non-premium server lists only "default",
     * and "custom" appears only when its feature and lines are configured.
     */
    public List<String> listLayouts(Player player) {
        List<String> layouts = new ArrayList<>();
        for (Layout layout : Layout.values()) {
            if (isLayoutAvailable(player, layout)) {
                layouts.add(layout.key);
            }
        }
        return layouts;
    }

    public String getLayoutKey(Player player) {
        return getLayout(player).key;
    }

    /**
     * Returns a message with & color codes for the caller to show, and sends nothing itself.
     * Checks run in order: premium, known name, then availability. Only a fully valid choice is
     * stored by player UUID, and the board is redrawn at once so the change shows without waiting
     * for the timer.
     */
    public String setLayout(Player player, String layoutName) {
        if (plugin.getPremiumManager() == null || !plugin.getPremiumManager().isPremium()) {
            return "&cDieses Scoreboard-Layout ist nur mit Premium verfügbar.";
        }

        Layout layout = Layout.fromKey(layoutName);
        if (layout == null) {
            return "&cUnbekanntes Layout. Nutze: &f" + String.join("&7, &f", listLayouts(player));
        }
        if (!isLayoutAvailable(player, layout)) {
            if (layout == Layout.CUSTOM) {
                return "&cDas Layout &fcustom &cbraucht &fscoreboard.premium.custom-scoreboard&c in der Config.";
            }
            return "&cDieses Layout ist aktuell nicht verfügbar.";
        }

        plugin.getDataManager().setScoreboardLayout(player.getUniqueId(), layout.key);
        updateScoreboard(player);
        return "&aDein Scoreboard-Layout wurde auf &f" + layout.key + " &agesetzt.";
    }

    /**
     * Each call builds a brand-new Scoreboard instead of editing the old one, so lines or teams
     * from the last tick never linger.
     */
    public void updateScoreboard(Player player) {
        if (!enabled) return;
        if (disableWhenTabPlugin && isTabPluginEnabled()) return;

        try {
            // Leaves another plugin's sidebar in place and still refreshes the header and footer.
            if (skipSidebarWhenExternal && hasForeignSidebar(player)) {
                updateTabList(player);
                return;
            }

            Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
            // The objective name "alarm" is what hasForeignSidebar uses to recognise this class's
            // own board.
            Objective obj = board.registerNewObjective("alarm", "dummy", ColorUtil.colorize(plugin.getConfig().getString("scoreboard.title", "&c&lMINECRAFT ALARM")));
            obj.setDisplaySlot(DisplaySlot.SIDEBAR);

            List<String> lines = buildLines(player);

            // Lines for sidebar using dummy entries
            int score = lines.size();
            for (String line : lines) {
                // Trick: use chat colors as unique entries
                String entry = ColorUtil.colorize(line);
                if (entry.length() > 40) entry = entry.substring(0, 40); // cap entry length
                // Sidebar entries must be unique strings, and identical lines such as two
                // separator rows would merge. Appending the color code picked by the score makes
                // them differ as long as there are fewer lines than ChatColor constants. Color
                // codes are invisible, so the text looks unchanged.
                obj.getScore(entry + ChatColor.values()[score % ChatColor.values().length]).setScore(score);
                score--;
            }

            // Teams (Prefix + Nametag color ordering by creation time)
            updateTeams(board);

            // The board is assigned only after all lines and teams are in place, so the player
            // never sees a half-built sidebar.
            player.setScoreboard(board);

            // TAB list header/footer
            updateTabList(player);

        } catch (Exception e) {
            // The rethrow compiles because the try block only throws unchecked exceptions.
            if (!safeMode) throw e;
            plugin.getLogger().warning("Scoreboard compatibility fallback for player " + player.getName() + ": " + e.getMessage());
        }
    }

    /**
     * Returns true only when the player's board is not the server's main board and its sidebar
     * objective has a name other than "alarm". A null board, the main board or an empty sidebar
     * slot all count as not foreign.
     */
    private boolean hasForeignSidebar(Player player) {
        Scoreboard board = player.getScoreboard();
        if (board == null) {
            return false;
        }
        if (board == Bukkit.getScoreboardManager().getMainScoreboard()) {
            return false;
        }
        Objective sidebar = board.getObjective(DisplaySlot.SIDEBAR);
        if (sidebar == null) {
            return false;
        }
        return !"alarm".equals(sidebar.getName());
    }

    /**
     * Does nothing when the header and footer are left to the tab plugin. When the premium
     * custom-tab feature is on, the text comes from config. Otherwise a fixed header with alarm
     * status and the current event is built, plus a footer that lists the teams in one of two
     * formats.
     */
    private void updateTabList(Player player) {
        if (disableHeaderFooterWhenTab && isTabPluginEnabled()) {
            return;
        }

        if (plugin.getPremiumManager() != null && plugin.getPremiumManager().isPremiumFeatureEnabled("scoreboard.premium.tab-list.custom-tab")) {
            updateTabHeaderFooter(player);
            return;
        }

        StringBuilder header = new StringBuilder();
        header.append("§c§lMINECRAFT ALARM");

        // Alarm Status
        if (plugin.getAlarmManager().isRunning()) {
            header.append("  §a● AKTIV");
        } else {
            header.append("  §c● GESTOPPT");
        }

        // Current event, if any
        if (plugin.getEventManager() != null && plugin.getEventManager().isEventRunning()) {
            header.append("\n§6Event: §e").append(plugin.getEventManager().getEventName());
        }

        // Footer: active and eliminated teams
        StringBuilder footer = new StringBuilder();
        // Teams whose isEliminated is false are listed as active, and true ones as eliminated,
        // each oldest first by getCreatedAt. updateTeams and the placeholder counts use the same
        // split.
        List<Team> aliveTeams = plugin.getTeamManager().getTeams().values().stream()
                .filter(t -> !t.isEliminated())
                .sorted(Comparator.comparingLong(Team::getCreatedAt))
                .toList();

        // Both lists hold the same objects as the team manager's map, so the footer shows the
        // state at the time this call runs.
        List<Team> elimTeams = plugin.getTeamManager().getTeams().values().stream()
                .filter(Team::isEliminated)
                .sorted(Comparator.comparingLong(Team::getCreatedAt))
                .toList();

        // Compact mode puts all active teams on one line with their remaining lives, and all
        // eliminated teams on a second line.
        boolean compactTeamLives = plugin.getPremiumManager() != null
                && plugin.getPremiumManager().isPremiumFeatureEnabled("scoreboard.premium.tab-list.compact-team-lives");

        if (compactTeamLives) {
            String active = aliveTeams.isEmpty()
                    ? "§7Keine Teams"
                    : aliveTeams.stream()
                    .map(team -> team.getColor() + team.getPrefix() + "§7(" + Math.max(0, team.getLives()) + ")")
                    .collect(Collectors.joining(" §8| §r"));
            String eliminated = elimTeams.isEmpty()
                    ? "§8Keine"
                    : elimTeams.stream()
                    .map(team -> "§8✗ " + team.getPrefix())
                    .collect(Collectors.joining(" §8| "));
            footer.append("§7Teams/Leben: ").append(active).append("\n");
            footer.append("§8Raus: ").append(eliminated).append("\n");
        } else {
            // The full format gives each team its own line with its member count in parentheses,
            // under struck-through divider headings.
            footer.append("§7§m        §r §7Teams §7§m        §r\n");
            if (aliveTeams.isEmpty()) {
                footer.append("§7Keine Teams §8(0)\n");
            } else {
                for (Team t : aliveTeams) {
                    footer.append(t.getColor().toString()).append("■ ").append(t.getPrefix())
                            .append(" §7(").append(t.getMemberCount()).append(")\n");
                }
            }

            footer.append("\n§8§m       §r §8Eliminated §8§m       §r\n");
            if (elimTeams.isEmpty()) {
                footer.append("§8Keine §8(0)\n");
            } else {
                for (Team t : elimTeams) {
                    footer.append("§8✗ ").append(t.getPrefix()).append("\n");
                }
            }
        }

        String headerText = ColorUtil.colorize(header.toString());
        String footerText = ColorUtil.colorize(footer.toString());

        // Both footer formats end every line with a newline, so cutting the last character removes
        // the trailing empty row. For example, "§7Teams: A\n" becomes "§7Teams: A". The empty
        // check keeps substring from getting -1.
        player.sendPlayerListHeaderAndFooter(
                LegacyComponentSerializer.legacySection().deserialize(headerText.replace("§", "§")),
                LegacyComponentSerializer.legacySection().deserialize(footerText.isEmpty() ? "" : footerText.substring(0, footerText.length() - 1))
        );
    }

    /**
     * Header and footer lines from config are joined with newlines, and their placeholders are
     * filled in. The plugin lines are appended below the footer only when both are non-blank. When
     * the footer is blank, they replace it, and a blank plugin block leaves the footer as it was.
     */
    private void updateTabHeaderFooter(Player player) {
        List<String> headerLines = plugin.getConfig().getStringList("scoreboard.premium.tab-list.header");
        List<String> footerLines = plugin.getConfig().getStringList("scoreboard.premium.tab-list.footer");
        List<String> pluginLines = plugin.getConfig().getStringList("scoreboard.tab-footer.plugin-lines");
        String header = replacePlaceholders(String.join("\n", headerLines), player);
        String footer = replacePlaceholders(String.join("\n", footerLines), player);

        if (pluginLines != null && !pluginLines.isEmpty()) {
            String pluginFooter = replacePlaceholders(String.join("\n", pluginLines), player);
            if (!footer.isBlank() && !pluginFooter.isBlank()) {
                footer = footer + "\n" + pluginFooter;
            } else if (!pluginFooter.isBlank()) {
                footer = pluginFooter;
            }
        }

        player.sendPlayerListHeaderAndFooter(
                LegacyComponentSerializer.legacySection().deserialize(ColorUtil.colorize(header)),
                LegacyComponentSerializer.legacySection().deserialize(ColorUtil.colorize(footer))
        );
    }

    /**
     * Fills the tab-list variables, where the alarm state is shown as colored words such as
     * &aAKTIV. applyVariables fills the sidebar variables with different wording. PlaceholderAPI
     * runs last, so its own placeholders can also appear in the text produced by the built-in
     * ones.
     */
    private String replacePlaceholders(String text, Player player) {
        String output = text
                .replace("%alarm_state%", plugin.getAlarmManager().isRunning() ? "&aAKTIV" : "&cGESTOPPT")
                .replace("%teams_active%", String.valueOf(plugin.getTeamManager().getTeams().values().stream().filter(t -> !t.isEliminated()).count()))
                .replace("%teams_eliminated%", String.valueOf(plugin.getTeamManager().getTeams().values().stream().filter(Team::isEliminated).count()))
                .replace("%online%", String.valueOf(Bukkit.getOnlinePlayers().size()))
                .replace("%max%", String.valueOf(Bukkit.getMaxPlayers()));

        if (plugin.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            output = PlaceholderAPI.setPlaceholders(player, output);
        }
        return output;
    }

    /**
     * Team entries are player names, so members who are offline get no entry, and their name tags
     * stay unchanged until they are online during a later refresh.
     */
    private void updateTeams(Scoreboard board) {
        // Prepare a deterministic ordering by team createdAt
        List<Team> alive = plugin.getTeamManager().getTeams().values().stream()
                .filter(t -> !t.isEliminated())
                .sorted(Comparator.comparingLong(Team::getCreatedAt))
                .toList();

        List<Team> elim = plugin.getTeamManager().getTeams().values().stream()
                .filter(Team::isEliminated)
                .sorted(Comparator.comparingLong(Team::getCreatedAt))
                .toList();

        // Register alive teams first (prefix + color)
        for (Team t : alive) {
            // Board team names are capped at 16 characters. For example, "t_" plus
            // "RedWarriorsTeam1" becomes "t_redwarriorstea". Because the board is new on each
            // refresh, getTeam only finds an existing team when two names cut down to the same 16
            // characters, and those teams then share one board team.
            String teamName = ("t_" + t.getName()).toLowerCase();
            if (teamName.length() > 16) teamName = teamName.substring(0, 16);

            org.bukkit.scoreboard.Team sbTeam = board.getTeam(teamName);
            if (sbTeam == null) sbTeam = board.registerNewTeam(teamName);

            // A ChatColor that is a format code rather than a color gives null, and the board team
            // then keeps its default color.
            NamedTextColor nc = toNamedColor(t.getColor());
            if (nc != null) {
                sbTeam.color(nc);
            }

            String prefix = t.getColor() + "[" + t.getPrefix() + "] " + ChatColor.RESET;
            sbTeam.prefix(LegacyComponentSerializer.legacySection().deserialize(ColorUtil.colorize(prefix)));

            // ensure entries
            for (UUID u : t.getMembers()) {
                Player pl = Bukkit.getPlayer(u);
                if (pl != null && pl.isOnline()) {
                    sbTeam.addEntry(pl.getName());
                }
            }
        }

        // Register eliminated teams at the end (gray + lowest priority)
        int j = 0;
        for (Team t : elim) {
            // Name sorts alphabetically, so we pad with index to keep stable order.
            String teamName = ("z_" + String.format("%02d", j) + "_" + t.getName()).toLowerCase();
            if (teamName.length() > 16) teamName = teamName.substring(0, 16);

            org.bukkit.scoreboard.Team sbTeam = board.getTeam(teamName);
            if (sbTeam == null) sbTeam = board.registerNewTeam(teamName);

            sbTeam.color(NamedTextColor.DARK_GRAY);
            // Gray brackets and a gray code after the prefix make eliminated players' names look
            // dimmed.
            sbTeam.prefix(LegacyComponentSerializer.legacySection().deserialize(ColorUtil.colorize(ChatColor.DARK_GRAY + "[" + t.getPrefix() + "] §8")));

            for (UUID u : t.getMembers()) {
                Player pl = Bukkit.getPlayer(u);
                if (pl != null && pl.isOnline()) {
                    sbTeam.addEntry(pl.getName());
                }
            }

            j++;
        }
    }

    /**
     * Layouts are picked in this order. First, custom config lines when the layout is CUSTOM and
     * the feature is on. Next, the lines built for any other non-default layout. Then, for
     * DEFAULT, the custom lines again if the feature is on. Last, the built-in default lines.
     * Every branch adds the configured footer lines at the end.
     */
    private List<String> buildLines(Player player) {
        Layout layout = getLayout(player);

        if (layout == Layout.CUSTOM && plugin.getPremiumManager().isPremiumFeatureEnabled("scoreboard.premium.custom-scoreboard")) {
            List<String> custom = plugin.getConfig().getStringList("scoreboard.premium.custom-lines");
            if (!custom.isEmpty()) {
                List<String> lines = new ArrayList<>();
                for (String line : custom) lines.add(applyVariables(player, line));
                appendFooterLines(player, lines);
                return lines;
            }
        }

        // A CUSTOM layout that reaches this point without usable custom lines falls to the default
        // case of the switch and gets defaultLines.
        if (layout != Layout.DEFAULT) {
            List<String> lines = switch (layout) {
                case COMPACT -> compactLines(player);
                case COMPETITIVE -> competitiveLines(player);
                case MINIMAL -> minimalLines(player);
                default -> defaultLines(player);
            };
            appendFooterLines(player, lines);
            return lines;
        }

        // Default layout can still use premium custom lines if the server owner enabled them.
        if (plugin.getPremiumManager().isPremiumFeatureEnabled("scoreboard.premium.custom-scoreboard")) {
            List<String> custom = plugin.getConfig().getStringList("scoreboard.premium.custom-lines");
            if (!custom.isEmpty()) {
                List<String> lines = new ArrayList<>();
                for (String line : custom) lines.add(applyVariables(player, line));
                appendFooterLines(player, lines);
                return lines;
            }
        }

        // The list is mutable, which appendFooterLines relies on when it adds lines.
        List<String> lines = defaultLines(player);
        appendFooterLines(player, lines);
        return lines;
    }

    private List<String> defaultLines(Player player) {
        List<String> lines = new ArrayList<>();
        // Integer.MAX_VALUE from the playtime manager stands for no time limit and is shown as
        // "Unlimited".
        int secLeft = plugin.getPlaytimeManager().getRemainingSeconds(player);

        lines.add("&7");
        lines.add("&fAlarm: " + (plugin.getAlarmManager().isRunning() ? "&aAKTIV" : "&cGESTOPPT"));
        lines.add("&fPlayer: &e" + player.getName());
        lines.add("&fTeam: &b" + plugin.getTeamManager().getTeamLabel(player));

        if (plugin.getTeamManager().isLivesEnabled()) {
            lines.add("&fTeam Lives: &d" + plugin.getTeamManager().getLivesLabel(player));
        }

        if (secLeft == Integer.MAX_VALUE) {
            lines.add("&fDim Time: &aUnlimited");
        } else {
            lines.add("&fDim Time: &6" + formatDuration(secLeft));
        }

        // The separator and repeated title are added only when the border line is enabled.
        if (plugin.getConfig().getBoolean("border.show-current-in-scoreboard", true)) {
            double curr = plugin.getBorderManager().getCurrentSize();
            double targ = plugin.getBorderManager().getTargetSize();

            // The "current → target" form is shown only while the alarm runs and the sizes differ
            // by more than 1 block. For example, 500.4 and 200 show "500 → 200", while 200.6 and
            // 200 show just "201".
            if (plugin.getAlarmManager().isRunning() && Math.abs(curr - targ) > 1.0) {
                lines.add("&fBorder: &e" + String.format(Locale.US, "%.0f", curr) + " &7→ &c" + String.format(Locale.US, "%.0f", targ));
            } else {
                lines.add("&fBorder: &e" + String.format(Locale.US, "%.0f", curr));
            }

            lines.add("&8&m----------------");
            lines.add(plugin.getConfig().getString("scoreboard.title", "&c&lMINECRAFT ALARM"));
        }

        if (plugin.getAlarmManager().isInSafePhase()) {
        }

        return lines;
    }

    /**
     * Lists are built without a blank first line, and the active and eliminated team counts are
     * taken again on each call.
     */
    private List<String> compactLines(Player player) {
        List<String> lines = new ArrayList<>();
        int secLeft = plugin.getPlaytimeManager().getRemainingSeconds(player);
        long aliveTeams = plugin.getTeamManager().getTeams().values().stream().filter(t -> !t.isEliminated()).count();
        long eliminatedTeams = plugin.getTeamManager().getTeams().values().stream().filter(Team::isEliminated).count();

        lines.add("&8&m----------------");
        lines.add("&c&lALARM &7| " + (plugin.getAlarmManager().isRunning() ? "&aAN" : "&cAUS"));
        lines.add("&fTeam: &b" + plugin.getTeamManager().getTeamLabel(player));
        lines.add("&fAktiv: &a" + aliveTeams + " &8| &fRaus: &c" + eliminatedTeams);
        lines.add("&fZeit: &6" + (secLeft == Integer.MAX_VALUE ? "Unlimited" : formatDuration(secLeft)));
        if (plugin.getTeamManager().isLivesEnabled()) {
            lines.add("&fLives: &d" + plugin.getTeamManager().getLivesLabel(player));
        }
        return lines;
    }

    /**
     * The border always shows the target here, even when it equals the current size. The
     * safe-phase countdown line is added only while that phase is active.
     */
    private List<String> competitiveLines(Player player) {
        List<String> lines = new ArrayList<>();
        int secLeft = plugin.getPlaytimeManager().getRemainingSeconds(player);
        double curr = plugin.getBorderManager().getCurrentSize();
        double targ = plugin.getBorderManager().getTargetSize();

        lines.add("&4&lKAMPFSTATUS");
        lines.add("&8&m----------------");
        lines.add("&fSpieler: &e" + player.getName());
        lines.add("&fTeam: &b" + plugin.getTeamManager().getTeamLabel(player));
        // A tagged player sees the seconds left in red; otherwise the line shows "Nein".
        lines.add("&fCombat: " + (plugin.getCombatManager().isTagged(player) ? "&c" + plugin.getCombatManager().remainingSeconds(player) + "s" : "&aNein"));
        lines.add("&fBorder: &e" + String.format(Locale.US, "%.0f", curr) + " &7-> &c" + String.format(Locale.US, "%.0f", targ));
        lines.add("&fPlaytime: &6" + (secLeft == Integer.MAX_VALUE ? "Unlimited" : formatDuration(secLeft)));
        if (plugin.getAlarmManager().isInSafePhase()) {
            lines.add("&fSafephase: &a" + plugin.getAlarmManager().getSecondsRemaining() + "s");
        }
        return lines;
    }

    /**
     * The fewest lines of all layouts, with no border, lives or combat info.
     */
    private List<String> minimalLines(Player player) {
        List<String> lines = new ArrayList<>();
        int secLeft = plugin.getPlaytimeManager().getRemainingSeconds(player);
        lines.add("&7");
        lines.add(plugin.getAlarmManager().isRunning() ? "&aAlarm aktiv" : "&cAlarm gestoppt");
        lines.add("&b" + plugin.getTeamManager().getTeamLabel(player));
        if (secLeft == Integer.MAX_VALUE) {
            lines.add("&6Zeit: Unlimited");
        } else {
            lines.add("&6Zeit: " + formatDuration(secLeft));
        }
        return lines;
    }

    /**
     * Each footer line from config gets the same variable substitution as the custom lines. A
     * missing or empty list adds nothing.
     */
    private void appendFooterLines(Player player, List<String> lines) {
        List<String> footer = plugin.getConfig().getStringList("scoreboard.footer-lines");
        if (footer == null || footer.isEmpty()) {
            return;
        }
        for (String line : footer) {
            lines.add(applyVariables(player, line));
        }
    }

    /**
     * The built-in % variables are replaced first, then the time-related ones, and PlaceholderAPI
     * comes last. A failure inside PlaceholderAPI is swallowed, so the line keeps its partly
     * substituted text and the refresh is not interrupted.
     */
    private String applyVariables(Player player, String line) {
        String teamName = "No Team";
        Team team = plugin.getTeamManager().getTeam(player.getUniqueId());
        if (team != null) teamName = team.getPrefix();

        String out = line
                .replace("%player%", player.getName())
                .replace("%team%", teamName)
                .replace("%team_lives%", plugin.getTeamManager().getLivesLabel(player))
                .replace("%combat_seconds%", String.valueOf(plugin.getCombatManager().remainingSeconds(player)))
                .replace("%alarm_state%", plugin.getAlarmManager().isRunning() ? "Active" : "Stopped")
                .replace("%border_current%", String.format(Locale.US, "%.1f", plugin.getBorderManager().getCurrentSize()))
                .replace("%teams_active%", String.valueOf(plugin.getTeamManager().getTeams().values().stream().filter(t -> !t.isEliminated()).count()))
                .replace("%teams_eliminated%", String.valueOf(plugin.getTeamManager().getTeams().values().stream().filter(Team::isEliminated).count()));

        // For example, 125 seconds gives %dimension_seconds% "125", %dimension_minutes% "2" and
        // %dimension_time% "2m 05s". With no limit, the first two show "UNLIMITED" and the third
        // "Unlimited".
        int secLeft = plugin.getPlaytimeManager().getRemainingSeconds(player);
        String dimensionTime = secLeft == Integer.MAX_VALUE ? "Unlimited" : formatDuration(secLeft);
        out = out
                .replace("%dimension_seconds%", secLeft == Integer.MAX_VALUE ? "UNLIMITED" : String.valueOf(secLeft))
                .replace("%dimension_minutes%", secLeft == Integer.MAX_VALUE ? "UNLIMITED" : String.valueOf(secLeft / 60))
                .replace("%dimension_time%", dimensionTime);

        if (plugin.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            try {
                out = PlaceholderAPI.setPlaceholders(player, out);
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    /**
     * Whole minutes are followed by seconds padded to two digits. For example, 125 gives "2m 05s"
     * and 59 gives "0m 59s".
     */
    private String formatDuration(int seconds) {
        int mins = seconds / 60;
        int secs = seconds % 60;
        return String.format(Locale.US, "%dm %02ds", mins, secs);
    }

    /**
     * Maps each of the 16 color constants to the matching adventure color. Format codes such as
     * BOLD or RESET give null, which callers must check for.
     */
    private NamedTextColor toNamedColor(ChatColor color) {
        return switch (color) {
            case BLACK -> NamedTextColor.BLACK;
            case DARK_BLUE -> NamedTextColor.DARK_BLUE;
            case DARK_GREEN -> NamedTextColor.DARK_GREEN;
            case DARK_AQUA -> NamedTextColor.DARK_AQUA;
            case DARK_RED -> NamedTextColor.DARK_RED;
            case DARK_PURPLE -> NamedTextColor.DARK_PURPLE;
            case GOLD -> NamedTextColor.GOLD;
            case GRAY -> NamedTextColor.GRAY;
            case DARK_GRAY -> NamedTextColor.DARK_GRAY;
            case BLUE -> NamedTextColor.BLUE;
            case GREEN -> NamedTextColor.GREEN;
            case AQUA -> NamedTextColor.AQUA;
            case RED -> NamedTextColor.RED;
            case LIGHT_PURPLE -> NamedTextColor.LIGHT_PURPLE;
            case YELLOW -> NamedTextColor.YELLOW;
            case WHITE -> NamedTextColor.WHITE;
            default -> null;
        };
    }

    /**
     * Looks at every loaded plugin on each call and matches the name TAB case-insensitively,
     * counting only plugins that are enabled right now. As a result the check follows plugins that
     * are enabled or disabled later on.
     */
    private boolean isTabPluginEnabled() {
        for (Plugin p : plugin.getServer().getPluginManager().getPlugins()) {
            if (!p.isEnabled()) {
                continue;
            }
            String name = p.getName();
            if ("TAB".equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Non-premium servers always use DEFAULT, whatever is stored. A stored key that is unknown, or
     * a layout that is no longer available, also falls back to DEFAULT. The stored value is kept,
     * so it takes effect again if the layout becomes available.
     */
    private Layout getLayout(Player player) {
        if (plugin.getPremiumManager() == null || !plugin.getPremiumManager().isPremium()) {
            return Layout.DEFAULT;
        }
        Layout stored = Layout.fromKey(plugin.getDataManager().getScoreboardLayout(player.getUniqueId()));
        if (stored == null || !isLayoutAvailable(player, stored)) {
            return Layout.DEFAULT;
        }
        return stored;
    }

    /**
     * DEFAULT is always available. The other layouts need premium, and CUSTOM also needs its
     * feature flag and at least one configured custom line.
     */
    private boolean isLayoutAvailable(Player player, Layout layout) {
        if (layout == Layout.DEFAULT) {
            return true;
        }
        if (plugin.getPremiumManager() == null || !plugin.getPremiumManager().isPremium()) {
            return false;
        }
        if (layout == Layout.CUSTOM) {
            return plugin.getPremiumManager().isPremiumFeatureEnabled("scoreboard.premium.custom-scoreboard")
                    && !plugin.getConfig().getStringList("scoreboard.premium.custom-lines").isEmpty();
        }
        return true;
    }

    private enum Layout {
        DEFAULT("default"),
        COMPACT("compact"),
        COMPETITIVE("competitive"),
        MINIMAL("minimal"),
        CUSTOM("custom");

        /**
         * Lower-case name used in commands, messages and stored player data.
         */
        private final String key;

        Layout(String key) {
            this.key = key;
        }

        /**
         * A null key means nothing stored and gives DEFAULT, while an unknown key gives null so
         * that callers can reject it. Matching trims the key and ignores case, so " Compact "
         * gives COMPACT.
         */
        private static Layout fromKey(String key) {
            if (key == null) {
                return DEFAULT;
            }
            for (Layout layout : values()) {
                if (layout.key.equalsIgnoreCase(key.trim())) {
                    return layout;
                }
            }
            return null;
        }
    }
}
