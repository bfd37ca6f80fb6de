/*
 * Runs the admin report command: after a permission check, the first argument picks a handler. The
 * handlers show audit entries, mark, unmark or check players through the suspicion guard, or file
 * an abuse report into the audit log and broadcast it. The guard arrives through
 * setSuspicionManager after construction. Until it is set, mark and unmark change nothing and
 * check reports no suspicion. Tab completion suggests subcommands and then online player names,
 * both matched case-insensitively by prefix.
 */
package app.command;

import app.audit.AuditLog;
import app.listeners.AdminActivityGuard;
import app.messages.ColorUtil;

import com.zennotor.alarm.MinecraftAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class AdminReportCommand implements CommandExecutor, TabCompleter {
    private final MinecraftAlarm plugin;
    /**
     * Stays null until setSuspicionManager is called, so every handler that uses it tests for null
     * first.
     */
    private AdminActivityGuard suspicionManager;

    public AdminReportCommand(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    public void setSuspicionManager(AdminActivityGuard suspicionManager) {
        this.suspicionManager = suspicionManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission is checked before any argument is read, so a sender without it only gets
        // the no-permission text from config, or its built-in fallback.
        if (!sender.hasPermission("minecraftalarm.admin")) {
            ColorUtil.sendPrefixed(sender, plugin, plugin.getConfig().getString("messages.no-permission", "&cNo permission."));
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercased so that "LOG" and "log" both match; any unknown word falls through to the
        // help text.
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "help" -> sendHelp(sender);
            case "log" -> showLog(sender, args);
            case "mark" -> mark(sender, args);
            case "unmark" -> unmark(sender, args);
            case "check" -> check(sender, args);
            case "today" -> showToday(sender);
            case "report" -> report(sender, args);
            default -> sendHelp(sender);
        }

        // Returns true on every path, so Bukkit never prints the command's usage line; each
        // handler sends its own usage text instead.
        return true;
    }

    private void showLog(CommandSender sender, String[] args) {
        if (args.length < 2) {
            ColorUtil.sendPrefixed(sender, plugin, "&7Benutzung: &f/adminreport log <spieler>");
            return;
        }

        String playerName = args[1];
        // Every entry returned is sent as its own prefixed line after a header showing the count.
        List<String> logs = AuditLog.getEntriesFor(playerName);

        if (logs.isEmpty()) {
            ColorUtil.sendPrefixed(sender, plugin, "&7Keine Audit-Einträge für &f" + playerName + "&7 gefunden.");
            return;
        }

        ColorUtil.sendPrefixed(sender, plugin, "&6&lAudit-Log für &f" + playerName + " &6(&f" + logs.size() + " Einträge&6)");
        for (String log : logs) {
            ColorUtil.sendPrefixed(sender, plugin, log);
        }
    }

    private void mark(CommandSender sender, String[] args) {
        if (args.length < 2) {
            ColorUtil.sendPrefixed(sender, plugin, "&7Benutzung: &f/adminreport mark <spieler> [grund]");
            return;
        }

        String playerName = args[1];
        // The reason joins all words after the player name with single spaces, so "mark Steve fly
        // hack" gives "fly hack"; with no extra words the default reason is used.
        String reason = args.length > 2 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : "Manuell markiert";

        // getPlayerExact only finds an online player with exactly this name, so offline targets
        // are refused before the guard is touched.
        Player target = Bukkit.getPlayerExact(playerName);
        if (target == null) {
            ColorUtil.sendPrefixed(sender, plugin, "&cSpieler nicht online.");
            return;
        }

        if (suspicionManager != null) {
            suspicionManager.markSuspect(target, reason);
            ColorUtil.sendPrefixed(sender, plugin, "&a&lERFOLG: &a" + playerName + " §aist jetzt markiert.");
            ColorUtil.sendPrefixed(sender, plugin, "&7Grund: &f" + reason);
        }
    }

    private void unmark(CommandSender sender, String[] args) {
        if (args.length < 2) {
            ColorUtil.sendPrefixed(sender, plugin, "&7Benutzung: &f/adminreport unmark <spieler>");
            return;
        }

        String playerName = args[1];
        Player target = Bukkit.getPlayerExact(playerName);
        if (target == null) {
            ColorUtil.sendPrefixed(sender, plugin, "&cSpieler nicht online.");
            return;
        }

        // Without a guard the player is still looked up, but nothing is cleared and no reply is
        // sent.
        if (suspicionManager != null) {
            suspicionManager.clearSuspect(target);
            ColorUtil.sendPrefixed(sender, plugin, "&a&lERFOLG: §a" + playerName + " §aist freigespielt.");
        }
    }

    private void check(CommandSender sender, String[] args) {
        if (args.length < 2) {
            ColorUtil.sendPrefixed(sender, plugin, "&7Benutzung: &f/adminreport check <spieler>");
            return;
        }

        String targetName = args[1];
        // Unlike mark and unmark, this does not require the player to be online, because the guard
        // is asked by name.
        boolean marked = suspicionManager != null && suspicionManager.isSuspectByName(targetName);

        if (marked) {
            ColorUtil.sendPrefixed(sender, plugin, "&c⚠ &e" + targetName + " &cist MARKIERT als verdächtig.");
        } else {
            ColorUtil.sendPrefixed(sender, plugin, "&a✓ &e" + targetName + " &ahat keinen Verdacht.");
        }
    }

    private void showToday(CommandSender sender) {
        // Lists whatever AuditLog.getSuspiciousEntries returns, with the count in the header line.
        List<String> today = AuditLog.getSuspiciousEntries();

        if (today.isEmpty()) {
            ColorUtil.sendPrefixed(sender, plugin, "&7Heute keine verdächtigen Aktivitäten gefunden.");
            return;
        }

        ColorUtil.sendPrefixed(sender, plugin, "&6&lHeutige verdächtige Aktivitäten &6(&f" + today.size() + " Einträge&6)");
        for (String entry : today) {
            ColorUtil.sendPrefixed(sender, plugin, entry);
        }
    }

    private void report(CommandSender sender, String[] args) {
        // Needs the admin name plus at least one word of description, so "report Steve" alone only
        // shows the usage line.
        if (args.length < 3) {
            ColorUtil.sendPrefixed(sender, plugin, "&7Benutzung: &f/adminreport report <admin> <grund>");
            return;
        }

        String adminName = args[1];
        String description = String.join(" ", Arrays.copyOfRange(args, 2, args.length));

        Player admin = Bukkit.getPlayerExact(adminName);
        if (admin == null) {
            ColorUtil.sendPrefixed(sender, plugin, "&cAdmin nicht online.");
            return;
        }

        // The console has no UUID, so "CONSOLE" fills both the name and the UUID fields of the
        // audit entry.
        String reporterName = sender instanceof Player ? sender.getName() : "CONSOLE";
        String reporterUuid = sender instanceof Player ? ((Player) sender).getUniqueId().toString() : "CONSOLE";

        // The entry is typed ABUSE_REPORT and stores the reported admin's UUID and current
        // location text next to the description.
        AuditLog.logSuspiciousItem(reporterName, reporterUuid, "ABUSE_REPORT", adminName, admin.getUniqueId().toString(),
                "Admin-Abuse Meldung", admin.getLocation().toString(), description);

        ColorUtil.sendPrefixed(sender, plugin, "&a&lERFOLG: &aMeldung eingereicht!");

        String message = String.format("&6&lADMIN-REPORT: &e%s &6meldet &e%s &6wegen: &f%s",
                reporterName, adminName, description);
        // The broadcast reaches every online holder of the admin permission, which includes the
        // reported admin if they hold it.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("minecraftalarm.admin")) {
                p.sendMessage(ColorUtil.colorize(message));
            }
        }

        // Removes the colour codes before writing to the server log.
        Bukkit.getLogger().warning(ChatColor.stripColor(ColorUtil.colorize(message)));
    }

    private void sendHelp(CommandSender sender) {
        ColorUtil.sendPrefixed(sender, plugin, "&6&lAdmin-Report & Audit Hilfe");
        ColorUtil.sendPrefixed(sender, plugin, "&f/adminreport log <spieler> &8- &7Zeigt Audit-Log eines Spielers");
        ColorUtil.sendPrefixed(sender, plugin, "&f/adminreport mark <spieler> [grund] &8- &7Markiert Spieler als verdächtig");
        ColorUtil.sendPrefixed(sender, plugin, "&f/adminreport unmark <spieler> &8- &7Entfernt Verdacht von Spieler");
        ColorUtil.sendPrefixed(sender, plugin, "&f/adminreport check <spieler> &8- &7Prüft ob Spieler verdächtig ist");
        ColorUtil.sendPrefixed(sender, plugin, "&f/adminreport today &8- &7Zeigt verdächtige Aktivitäten von heute");
        ColorUtil.sendPrefixed(sender, plugin, "&f/adminreport report <admin> <grund> &8- &7Meldet Admin-Abuse");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Senders without the admin permission get an empty list, so subcommands are not revealed
        // to them.
        if (!sender.hasPermission("minecraftalarm.admin")) return new ArrayList<>();

        if (args.length == 1) {
            List<String> commands = new ArrayList<>();
            commands.add("help");
            commands.add("log");
            commands.add("mark");
            commands.add("unmark");
            commands.add("check");
            commands.add("today");
            commands.add("report");
            return filterByPrefix(commands, args[0]);
        }

        // The second argument completes to online player names for every subcommand except today,
        // which takes no argument.
        if (args.length == 2 && !args[0].equalsIgnoreCase("today")) {
            return filterByPrefix(onlinePlayerNames(), args[1]);
        }

        return new ArrayList<>();
    }

    private List<String> onlinePlayerNames() {
        List<String> names = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            names.add(p.getName());
        }
        return names;
    }

    /**
     * Keeps the original capitalisation of each value but compares lowercased, so "st" matches
     * "Steve"; empty input keeps every value.
     */
    private List<String> filterByPrefix(List<String> values, String input) {
        List<String> result = new ArrayList<>();
        for (String value : values) {
            if (value.toLowerCase().startsWith(input.toLowerCase())) {
                result.add(value);
            }
        }
        return result;
    }
}
