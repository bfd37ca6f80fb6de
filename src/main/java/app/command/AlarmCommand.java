/*
 * Handles the /alarm command and its tab completion for a Bukkit plugin that runs timed rounds
 * with teams, a shrinking border, a safe phase, votes, graves and events. onCommand lowercases the
 * first argument and tries, in order, help, per-topic help, the subcommands open to every sender,
 * a permission gate, and then a switch of admin-only subcommands. Each branch checks its
 * arguments, calls a manager fetched from the plugin object and sends the result to the sender
 * with ColorUtil.sendPrefixed. Some branches instead write a config key and call saveConfig.
 * onTabComplete walks a chain of argument-count and keyword tests, where the first match wins, and
 * passes its candidates through filterByPrefix. The only state held here is the plugin reference,
 * so every call reads the managers' current state.
 */
package app.command;

import com.zennotor.alarm.MinecraftAlarm;

import app.messages.ColorUtil;
import app.messages.MessageSender;
import app.model.InviteStatus;
import app.model.Team;
import app.model.TeamInvite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Acts as both the executor and the tab completer for the same command, so the subcommand names in
 * onCommand and the candidate lists in onTabComplete have to be kept in step by hand when either
 * one changes.
 */
public class AlarmCommand implements CommandExecutor, TabCompleter {
    /**
     * Gives access to every manager, the live config, saveConfig and reloadPlugin. It is set once
     * in the constructor and is the only thing this class shares between calls.
     */
    private final MinecraftAlarm plugin;

    /**
     * The instance keeps no other fields, so it only needs this plugin reference. Managers are
     * fetched again on every call instead of being cached.
     */
    public AlarmCommand(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path through this method and its helpers returns true, so Bukkit never prints the
     * command's usage text from the plugin description. Usage and error replies are sent here
     * instead. A new branch that returned false would bring back the Bukkit usage message on top
     * of the plugin's own reply.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /alarm prints the general help. What it shows depends on the sender's admin
        // permission, because sendHelp appends the admin lines only for holders.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // The lowercase copy is used for matching. Locale.ROOT keeps the mapping independent of
        // the server's locale, so "START" becomes "start" on every system. Messages that echo the
        // subcommand still use the original args[0].
        String sub = args[0].toLowerCase(Locale.ROOT);
        // "/alarm help border" shows the border topic. "/alarm help foo" prints a not-found line
        // and then the general help. A plain "/alarm help" skips straight to the general help.
        if (sub.equals("help")) {
            if (args.length >= 2) {
                if (sendTopicHelp(sender, args[1])) {
                    return true;
                }
                ColorUtil.sendPrefixed(sender, this.plugin, "&cKeine Hilfe für '&f" + args[1] + "&c' gefunden.");
            }
            sendHelp(sender);
            return true;
        }

        // This is the reverse form, "<sub> help". It is tried before any subcommand and before the
        // permission gate. "/alarm team help" and "/alarm border help" therefore show their topic
        // text to any sender. For a topic that sendTopicHelp does not know, such as "kick help",
        // it returns false and the command falls through, so "help" is then read as the kick
        // target.
        if (args.length >= 2 && args[1].equalsIgnoreCase("help") && sendTopicHelp(sender, sub)) {
            return true;
        }

        // team and vote are dispatched before the admin gate because they serve ordinary players.
        // Each handler does its own sender-type and permission checks: team random and vote
        // start/cancel need the admin permission.
        if (sub.equals("team")) {
            return this.handleTeam(sender, args);
        }
        if (sub.equals("vote")) {
            return this.handleVote(sender, args);
        }

        // Reads the stored flag, writes its negation, then chooses the message from the old value.
        // A player with sounds on (current true) gets them turned off and sees the deactivated
        // message. Console senders get the configurable player-only text.
        if (sub.equals("togglesound")) {
            if (sender instanceof Player player) {
                boolean current = this.plugin.getDataManager().isSoundEnabled(player.getUniqueId());
                this.plugin.getDataManager().setSoundEnabled(player.getUniqueId(), !current);
                if (!current) {
                    ColorUtil.sendPrefixed(player, this.plugin, "&aSounds &aaktiviert&a.");
                } else {
                    ColorUtil.sendPrefixed(player, this.plugin, "&cSounds &cdeaktiviert&c.");
                }
                return true;
            }
            ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getConfig().getString("messages.player-only", "&cPlayer only."));
            return true;
        }

        // Both spellings reach the same handler. The tab list and topic help also accept both.
        if (sub.equals("scorebord") || sub.equals("scoreboard")) {
            return this.handleScoreboard(sender, args);
        }

        // Only a player can kick, because kickPlayer is given the sender as the acting owner. The
        // manager decides whether the target is on that player's team and whether the round state
        // allows it, and it returns the reply text.
        if (sub.equals("kick")) {
            if (sender instanceof Player player) {
                if (args.length < 2) {
                    ColorUtil.sendPrefixed(player, this.plugin, "&7Benutzung: &f/alarm kick <spieler>");
                    return true;
                }
                // getOfflinePlayer(String) always returns an object, so a name that is offline or
                // never joined still reaches kickPlayer, which returns the reply text.
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                ColorUtil.sendPrefixed(player, this.plugin, this.plugin.getTeamManager().kickPlayer(player, target));
                return true;
            }
            ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getConfig().getString("messages.player-only", "&cPlayer only."));
            return true;
        }

        // A top-level shortcut for "/alarm team request <owner>". Both paths do the same online
        // lookup and call requestJoin with the same arguments.
        if (sub.equals("request")) {
            if (sender instanceof Player player) {
                if (args.length < 2) {
                    ColorUtil.sendPrefixed(player, this.plugin, "&7Benutzung: &f/alarm request <owner>");
                    return true;
                }
                // getPlayerExact returns null unless a player with exactly that name is online.
                // The owner must therefore be connected, while kick accepts offline names.
                Player receiver = Bukkit.getPlayerExact(args[1]);
                if (receiver == null) {
                    ColorUtil.sendPrefixed(player, this.plugin, "&cDer Team-Owner muss online sein.");
                    return true;
                }
                ColorUtil.sendPrefixed(player, this.plugin, this.plugin.getTeamManager().requestJoin(player, receiver));
                return true;
            }
            ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getConfig().getString("messages.player-only", "&cPlayer only."));
            return true;
        }

        // Everything below this gate needs minecraftalarm.admin. The branches above it (help,
        // team, vote, togglesound, scoreboard, kick, request) stay open to every sender. A new
        // player command has to go above this line or non-admins will get the no-permission text.
        if (!sender.hasPermission("minecraftalarm.admin")) {
            ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getConfig().getString("messages.no-permission", "&cNo permission."));
            return true;
        }

        // Arrow-form cases do not fall through. A case that ends without its own return reaches
        // the shared return true after the switch.
        switch (sub) {
            case "start" -> {
                // "/alarm start force" behaves exactly like "/alarm forcestart". Any other second
                // word, or none, makes a normal start.
                boolean force = args.length >= 2 && args[1].equalsIgnoreCase("force");
                return startAlarm(sender, force);
            }
            case "forcestart" -> {
                return startAlarm(sender, true);
            }
            // Unlike reset, stop calls the alarm manager's stop without checking isRunning, and it
            // only pardons eliminated players. Stored data, lives and the border are left alone.
            // The teleport to spawn can be turned off with the config key, which defaults to true.
            case "stop" -> {
                if (this.plugin.getStartCageManager() != null) {
                    this.plugin.getStartCageManager().stop();
                }
                this.plugin.getAlarmManager().stop();
                this.plugin.getDeathManager().pardonEliminated();
                if (this.plugin.getConfig().getBoolean("alarm.end-actions.teleport-online-players-to-spawn", true)) {
                    this.plugin.getTeamManager().teleportOnlinePlayersToSpawn();
                }
                MessageSender.broadcast(this.plugin, "announcements", this.plugin.getConfig().getString("messages.alarm-stopped", "&cAlarm stopped."));
            }
            // Full round reset. Unlike stop, it stops the alarm only if it is running, clears
            // graves, pardons the eliminated, wipes stored data and round state, restores team
            // lives, halts and resets the border, and always teleports to spawn.
            case "reset" -> {
                // The start cage and grave managers are null-checked before use, so they can be
                // absent. The alarm, death, data, team and border managers are called directly and
                // must exist. The cage is stopped first, before the alarm itself.
                if (this.plugin.getStartCageManager() != null) {
                    this.plugin.getStartCageManager().stop();
                }
                if (this.plugin.getAlarmManager().isRunning()) {
                    this.plugin.getAlarmManager().stop();
                }
                if (this.plugin.getGraveManager() != null) {
                    this.plugin.getGraveManager().removeAll(true);
                }
                this.plugin.getDeathManager().pardonEliminated();
                // Death status and playtime are cleared in stored data as well as in memory. After
                // a reset, "/alarm playtime get" reports 0m 0s for every player until tracking
                // starts again.
                this.plugin.getDataManager().clearDeathStatus();
                this.plugin.getDataManager().clearPlaytime();
                this.plugin.getTeamManager().resetRoundState();
                this.plugin.getTeamManager().resetLives();
                // The running shrink is stopped before the border is reset. The reset then leaves
                // the world border at its configured start state with no shrink still attached.
                this.plugin.getBorderManager().stop();
                this.plugin.getBorderManager().resetBorder();
                this.plugin.getTeamManager().teleportOnlinePlayersToSpawn();
                MessageSender.broadcast(this.plugin, "announcements", "&aAlarm wurde zurückgesetzt. Neue Runde kann beginnen!");
                ColorUtil.sendPrefixed(sender, this.plugin, "&aReset erfolgreich durchgeführt.");
            }
            case "pause" -> {
                // The checks run in order: a round must be running, then pause() must succeed.
                // pause() returning false is reported as already paused, so only a successful
                // pause is broadcast.
                if (!this.plugin.getAlarmManager().isRunning()) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cAlarm ist nicht aktiv.");
                    return true;
                }
                if (!this.plugin.getAlarmManager().pause()) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cAlarm ist bereits pausiert.");
                    return true;
                }
                MessageSender.broadcast(this.plugin, "announcements", "&eAlarm wurde pausiert.");
            }
            // Both spellings are accepted; only "continue" appears in tab completion. The checks
            // run in order: not running, not paused, then resume() failing, each with its own
            // reply.
            case "continiu", "continue" -> {
                if (!this.plugin.getAlarmManager().isRunning()) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cAlarm ist nicht aktiv.");
                    return true;
                }
                if (!this.plugin.getAlarmManager().isPaused()) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cAlarm ist nicht pausiert.");
                    return true;
                }
                if (!this.plugin.getAlarmManager().resume()) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cAlarm konnte nicht fortgesetzt werden.");
                    return true;
                }
                MessageSender.broadcast(this.plugin, "announcements", "&aAlarm wurde fortgesetzt.");
            }
            case "reload" -> {
                // The confirmation is read from the config after reloadPlugin, so a changed
                // messages.reloaded text is used in the very reply to the reload.
                this.plugin.reloadPlugin();
                ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getConfig().getString("messages.reloaded", "&aReloaded."));
            }
            case "revive" -> {
                // Reviving is refused between rounds. Eliminated players are pardoned by stop and
                // reset instead.
                if (!this.plugin.getAlarmManager().isRunning()) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&c/alarm revive ist nur während aktivem Alarm erlaubt.");
                    return true;
                }
                if (args.length < 2) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm revive <player> &8| &f/alarm revive team <teamid>");
                    return true;
                }
                // The keyword "team" in the second slot always selects the team form, so a player
                // literally named team cannot be revived by name through this command.
                if (args[1].equalsIgnoreCase("team")) {
                    if (args.length < 3) {
                        ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm revive team <teamid>");
                        return true;
                    }
                    // A negative count means the team id was not found. Zero is a valid result and
                    // reports "0 Spieler ... wiederbelebt" when the team had nobody to revive.
                    int revived = this.plugin.getDeathManager().reviveTeam(args[2]);
                    if (revived < 0) {
                        ColorUtil.sendPrefixed(sender, this.plugin, "&cTeam nicht gefunden: &f" + args[2]);
                    } else {
                        ColorUtil.sendPrefixed(sender, this.plugin, "&a" + revived + " Spieler in Team &f" + args[2] + " &awiederbelebt.");
                    }
                } else if (this.plugin.getDeathManager().reviveByName(args[1])) {
                    // reviveByName returned true. %player% is replaced with the name exactly as
                    // typed.
                    String msg = this.plugin.getConfig().getString("messages.revived", "&aPlayer %player% has been revived.");
                    ColorUtil.sendPrefixed(sender, this.plugin, msg.replace("%player%", args[1]));
                } else {
                    // reviveByName reports only true or false, so every failure reason (unknown
                    // name, not eliminated, and so on) shares this one message.
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cSpieler konnte nicht wiederbelebt werden.");
                }
            }
            case "border" -> {
                // Shows the usage line when the border action is missing. The topic help, reached
                // through "/alarm border help", lists the same actions.
                if (args.length < 2) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm border <set-start|set-end|set-duration|pause|continue|status>");
                    return true;
                }
                // The nested switch lowercases again with Locale.ROOT, so "SET-START" and
                // "set-start" are handled the same.
                switch (args[1].toLowerCase(Locale.ROOT)) {
                    case "set-start" -> {
                        if (args.length < 3) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm border set-start <size>");
                            return true;
                        }
                        try {
                            // parseDouble accepts forms like "1500", "1500.5" and "1.5e3". The
                            // reply shows the parsed double, so "1500" is echoed as "1500.0". Text
                            // that is not a number lands in the catch below, and nothing is
                            // changed.
                            double newSize = Double.parseDouble(args[2]);
                            this.plugin.getBorderManager().setStartSize(newSize);
                            ColorUtil.sendPrefixed(sender, this.plugin, "&aStart-Border in der Config gesetzt auf &f" + newSize);
                        } catch (NumberFormatException e) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&cBitte eine gültige Zahl angeben.");
                        }
                    }
                    case "set-end" -> {
                        if (args.length < 3) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm border set-end <size>");
                            return true;
                        }
                        try {
                            // Works the same way as set-start but writes the end size. No relation
                            // between the start and end sizes is checked here.
                            double newSize = Double.parseDouble(args[2]);
                            this.plugin.getBorderManager().setEndSize(newSize);
                            ColorUtil.sendPrefixed(sender, this.plugin, "&aEnd-Border in der Config gesetzt auf &f" + newSize);
                        } catch (NumberFormatException e) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&cBitte eine gültige Zahl angeben.");
                        }
                    }
                    case "set-duration" -> {
                        if (args.length < 3) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm border set-duration <minuten>");
                            return true;
                        }
                        try {
                            // The duration must be a whole number of minutes above zero. "0" and
                            // "-5" are rejected, "2.5" fails parseInt, and "10" is passed on as 10
                            // minutes.
                            int minutes = Integer.parseInt(args[2]);
                            if (minutes <= 0) {
                                ColorUtil.sendPrefixed(sender, this.plugin, "&cDie Border-Zeit muss größer als 0 sein.");
                                return true;
                            }
                            this.plugin.getBorderManager().setShrinkDurationMinutes(minutes);
                            ColorUtil.sendPrefixed(sender, this.plugin, "&aBorder-Dauer in der Config gesetzt auf &f" + minutes + " &aMinuten.");
                        } catch (NumberFormatException e) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&cBitte eine gültige Zahl angeben.");
                        }
                    }
                    case "pause" -> {
                        // Border pause and continue go through the alarm manager, not the border
                        // manager. A false result is reported as a plain failure without giving a
                        // reason.
                        if (!this.plugin.getAlarmManager().pauseBorder()) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&cBorder konnte nicht pausiert werden.");
                            return true;
                        }
                        ColorUtil.sendPrefixed(sender, this.plugin, "&eBorder wurde pausiert.");
                    }
                    case "continiu", "continue" -> {
                        if (!this.plugin.getAlarmManager().resumeBorder()) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&cBorder konnte nicht fortgesetzt werden.");
                            return true;
                        }
                        ColorUtil.sendPrefixed(sender, this.plugin, "&aBorder läuft wieder weiter.");
                    }
                    case "status" -> {
                        // Prints the three values from the border manager's getters, e.g.
                        // "start=1500.0 end=50.0 dauer=25m", whether or not a round is running.
                        ColorUtil.sendPrefixed(sender, this.plugin, "&7Border: start=&f" + this.plugin.getBorderManager().getStartSize()
                                + " &7end=&f" + this.plugin.getBorderManager().getEndSize()
                                + " &7dauer=&f" + this.plugin.getBorderManager().getShrinkDurationMinutes() + "m");
                    }
                    default -> ColorUtil.sendPrefixed(sender, this.plugin, "&cUnbekannter Border-Subcommand.");
                }
            }
            case "setspawn" -> {
                // "/alarm setspawn border <radius>" sets the spawn border, with the radius at
                // index 2. Any other second word, or none, sets the spawn point at the player's
                // position.
                if (args.length >= 2 && args[1].equalsIgnoreCase("border")) {
                    return handleSpawnBorder(sender, args, 2, "/alarm setspawn border <radius>");
                }
                if (sender instanceof Player player) {
                    // The spawn is stored from one call to getLocation and the reply from a second
                    // call. The int casts truncate toward zero, so X = -12.7 is shown as X:-12.
                    this.plugin.getSpawnManager().setSpawn(player.getLocation());
                    org.bukkit.Location loc = player.getLocation();
                    ColorUtil.sendPrefixed(sender, this.plugin, "&aSpawnpunkt gesetzt auf &fX:" + (int) loc.getX() + " Y:" + (int) loc.getY() + " Z:" + (int) loc.getZ());
                } else {
                    ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getConfig().getString("messages.player-only", "&cPlayer only."));
                }
            }
            // This is the older one-word form. It shares handleSpawnBorder with the setspawn
            // border form and differs only in where the radius is read (index 1) and in the usage
            // text.
            case "setspawnborder" -> {
                return handleSpawnBorder(sender, args, 1, "/alarm setspawnborder <radius>");
            }
            // Each dimension blocker is a boolean config key written by toggleBlocker. The name
            // argument is used only in the messages.
            case "nether" -> {
                return toggleBlocker(sender, args, "nether", "blocker.nonether");
            }
            case "end" -> {
                return toggleBlocker(sender, args, "end", "blocker.noend");
            }
            case "debug" -> {
                return handleDebug(sender, args);
            }
            case "graves" -> {
                return handleGraves(sender, args);
            }
            case "airdrop" -> {
                // With no second argument, or "gui", players get the airdrop menu. Console senders
                // cannot open an inventory and are pointed to the spawn form.
                if (args.length == 1 || args[1].equalsIgnoreCase("gui")) {
                    if (sender instanceof Player player) {
                        this.plugin.getAirdropGuiManager().openMainMenu(player);
                        return true;
                    }
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cNur Spieler können die Airdrop-GUI öffnen. Nutze &f/alarm airdrop spawn&c.");
                    return true;
                }
                if (args[1].equalsIgnoreCase("spawn")) {
                    // spawnAirdrop reports only success or failure, and the reply text is chosen
                    // from that flag.
                    boolean spawned = this.plugin.getAirdropManager().spawnAirdrop();
                    ColorUtil.sendPrefixed(sender, this.plugin, spawned ? "&aAirdrop wurde gespawnt." : "&cAirdrop konnte nicht gespawnt werden.");
                    return true;
                }
                // Any second word other than gui or spawn ends up here and prints the usage.
                ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm airdrop <gui|spawn>");
            }
            case "safephase" -> {
                if (args.length < 2) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm safephase <pause|continue|skip|set|reload>");
                    return true;
                }
                switch (args[1].toLowerCase(Locale.ROOT)) {
                    case "pause" -> {
                        // "pause" and "continue" map to freeze and unfreeze on the alarm manager.
                        // A false return gives a generic failure message, for example when no safe
                        // phase is active.
                        if (!this.plugin.getAlarmManager().freeze()) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&cSafephase konnte nicht pausiert werden.");
                            return true;
                        }
                        ColorUtil.sendPrefixed(sender, this.plugin, "&eSafephase wurde pausiert.");
                    }
                    case "continiu", "continue" -> {
                        if (!this.plugin.getAlarmManager().unfreeze()) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&cSafephase konnte nicht fortgesetzt werden.");
                            return true;
                        }
                        ColorUtil.sendPrefixed(sender, this.plugin, "&aSafephase läuft wieder weiter.");
                    }
                    case "skip" -> {
                        // endSafePhase returning false is read as there being no safe phase to
                        // skip right now.
                        if (!this.plugin.getAlarmManager().endSafePhase()) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&cEs gibt aktuell keine Safephase zum Überspringen.");
                            return true;
                        }
                        ColorUtil.sendPrefixed(sender, this.plugin, "&aSafephase wurde übersprungen.");
                    }
                    case "set" -> {
                        if (args.length < 3) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm safephase set <minuten>");
                            return true;
                        }
                        try {
                            int minutes = Integer.parseInt(args[2]);
                            // Zero minutes is allowed here, unlike the border duration, so "/alarm
                            // safephase set 0" is passed to the manager. Negative numbers are
                            // rejected before the manager is called.
                            if (minutes < 0) {
                                ColorUtil.sendPrefixed(sender, this.plugin, "&cBitte mindestens 0 Minuten angeben.");
                                return true;
                            }
                            this.plugin.getAlarmManager().setSafePhaseMinutes(minutes);
                            ColorUtil.sendPrefixed(sender, this.plugin, "&aSafephase auf &f" + minutes + " &aMinuten gesetzt.");
                        } catch (NumberFormatException e) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&cBitte eine gültige Zahl angeben.");
                        }
                    }
                    case "reload" -> {
                        // Re-reads the safe-phase values from the config through the alarm
                        // manager. A false return gets its own failure message.
                        if (!this.plugin.getAlarmManager().reloadSafePhase()) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&cSafephase konnte nicht neu geladen werden.");
                            return true;
                        }
                        ColorUtil.sendPrefixed(sender, this.plugin, "&aSafephase wurde aus der Config neu geladen.");
                    }
                    default -> ColorUtil.sendPrefixed(sender, this.plugin, "&cUnbekannter Safephase-Subcommand.");
                }
            }
            case "playtime" -> {
                if (args.length < 2) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm playtime <set|add|get|reset> <player> [minutes]");
                    return true;
                }
                // Playtime is kept per player under three dimension keys: overworld, nether and
                // end. Every action below handles all three together.
                switch (args[1].toLowerCase(Locale.ROOT)) {
                    case "set" -> {
                        if (args.length < 4) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm playtime set <player> <minutes>");
                            return true;
                        }
                        // The target is looked up before the number is parsed. An unparsable
                        // minutes value still costs that lookup, then ends in the catch block.
                        OfflinePlayer target = Bukkit.getOfflinePlayer(args[2]);
                        try {
                            int minutes = Integer.parseInt(args[3]);
                            if (minutes < 0) {
                                ColorUtil.sendPrefixed(sender, this.plugin, "&cBitte eine nicht-negative Zahl angeben.");
                                return true;
                            }
                            // Minutes become seconds, and the same value replaces each dimension's
                            // time. "set Alex 30" stores 1800 under overworld, nether and end.
                            int seconds = minutes * 60;
                            this.plugin.getDataManager().setPlaytime(target.getUniqueId(), "overworld", seconds);
                            this.plugin.getDataManager().setPlaytime(target.getUniqueId(), "nether", seconds);
                            this.plugin.getDataManager().setPlaytime(target.getUniqueId(), "end", seconds);
                            ColorUtil.sendPrefixed(sender, this.plugin, "&aPlaytime für &f" + target.getName() + " &aauf &f" + minutes + " &aMinuten gesetzt.");
                        } catch (NumberFormatException e) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&cBitte eine gültige Zahl angeben.");
                        }
                    }
                    case "add" -> {
                        if (args.length < 4) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm playtime add <player> <minutes>");
                            return true;
                        }
                        OfflinePlayer target = Bukkit.getOfflinePlayer(args[2]);
                        try {
                            int minutes = Integer.parseInt(args[3]);
                            if (minutes < 0) {
                                ColorUtil.sendPrefixed(sender, this.plugin, "&cBitte eine nicht-negative Zahl angeben.");
                                return true;
                            }
                            int seconds = minutes * 60;
                            // Each dimension is read separately and then increased by the same
                            // amount. With 600 s stored for nether, "add Alex 30" writes 600 +
                            // 1800 = 2400 for nether. Negative amounts are refused above.
                            int currentOverworld = this.plugin.getDataManager().getPlaytime(target.getUniqueId(), "overworld");
                            int currentNether = this.plugin.getDataManager().getPlaytime(target.getUniqueId(), "nether");
                            int currentEnd = this.plugin.getDataManager().getPlaytime(target.getUniqueId(), "end");
                            this.plugin.getDataManager().setPlaytime(target.getUniqueId(), "overworld", currentOverworld + seconds);
                            this.plugin.getDataManager().setPlaytime(target.getUniqueId(), "nether", currentNether + seconds);
                            this.plugin.getDataManager().setPlaytime(target.getUniqueId(), "end", currentEnd + seconds);
                            ColorUtil.sendPrefixed(sender, this.plugin, "&aPlaytime für &f" + target.getName() + " &aum &f" + minutes + " &aMinuten erhöht.");
                        } catch (NumberFormatException e) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&cBitte eine gültige Zahl angeben.");
                        }
                    }
                    case "get" -> {
                        if (args.length < 3) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm playtime get <player>");
                            return true;
                        }
                        OfflinePlayer target = Bukkit.getOfflinePlayer(args[2]);
                        // The stored values are seconds, split into whole minutes and the rest.
                        // 125 seconds is shown as "2m 5s".
                        int overworld = this.plugin.getDataManager().getPlaytime(target.getUniqueId(), "overworld");
                        int nether = this.plugin.getDataManager().getPlaytime(target.getUniqueId(), "nether");
                        int end = this.plugin.getDataManager().getPlaytime(target.getUniqueId(), "end");
                        ColorUtil.sendPrefixed(sender, this.plugin, "&7Spielzeit für &f" + target.getName() + ":");
                        ColorUtil.sendPrefixed(sender, this.plugin, "&7- Overworld: &f" + (overworld / 60) + "m " + (overworld % 60) + "s");
                        ColorUtil.sendPrefixed(sender, this.plugin, "&7- Nether: &f" + (nether / 60) + "m " + (nether % 60) + "s");
                        ColorUtil.sendPrefixed(sender, this.plugin, "&7- End: &f" + (end / 60) + "m " + (end % 60) + "s");
                    }
                    case "reset" -> {
                        if (args.length < 3) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm playtime reset <player>");
                            return true;
                        }
                        OfflinePlayer target = Bukkit.getOfflinePlayer(args[2]);
                        // Resetting writes 0 to each dimension for this player only. The reset
                        // subcommand of /alarm clears playtime for everyone.
                        this.plugin.getDataManager().setPlaytime(target.getUniqueId(), "overworld", 0);
                        this.plugin.getDataManager().setPlaytime(target.getUniqueId(), "nether", 0);
                        this.plugin.getDataManager().setPlaytime(target.getUniqueId(), "end", 0);
                        ColorUtil.sendPrefixed(sender, this.plugin, "&aPlaytime für &f" + target.getName() + " &azurückgesetzt.");
                    }
                    default -> ColorUtil.sendPrefixed(sender, this.plugin, "&cUnbekannter Playtime-Subcommand. Verwende: set, add, get, reset");
                }
            }
            case "event" -> {
                if (args.length < 2) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm event <eventname|stop>");
                    // After the usage, lists every registered event name, so the admin can see
                    // valid arguments without tab completion.
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7Verfügbare Events: &f" + String.join(", ", this.plugin.getEventManager().getEventNames()));
                    return true;
                }
                // "stop" is a reserved word and is matched case-insensitively. An event with that
                // name could not be started from here.
                if (args[1].equalsIgnoreCase("stop")) {
                    if (!this.plugin.getEventManager().isEventRunning()) {
                        ColorUtil.sendPrefixed(sender, this.plugin, "&cKein Event aktiv.");
                        return true;
                    }
                    this.plugin.getEventManager().stopEvent();
                    ColorUtil.sendPrefixed(sender, this.plugin, "&aEvent gestoppt.");
                } else {
                    // Any word other than stop is passed through as typed. startEvent also
                    // receives the sender, so it has to do the name check and send the reply
                    // itself, because nothing is sent here.
                    this.plugin.getEventManager().startEvent(args[1], sender);
                }
            }
            case "vote" -> {
                return handleVote(sender, args);
            }
            // Both aliases reach handleTeamLives. That handler checks the premium feature, and the
            // admin gate above has already passed.
            case "teamlives", "lives" -> {
                return handleTeamLives(sender, args);
            }
            case "spectools", "spectatortools" -> {
                return handleSpectools(sender, args);
            }
            case "deadchat", "deathchat" -> {
                return handleDeadchat(sender, args);
            }
            case "anouncement", "announcement" -> {
                // At least two words must follow the subcommand. "/alarm announcement Hallo" is
                // refused even though one word would make a title.
                if (args.length < 3) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm anouncement <Titel> | <Untertitel>");
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7Beispiel: &f/alarm anouncement &6Server startet | &7In 5 Minuten");
                    return true;
                }
                // The words after the subcommand are joined with single spaces and split at the
                // first '|'. "&6Server startet | &7In 5 Minuten" gives title "&6Server startet"
                // and subtitle "&7In 5 Minuten". Any later '|' stays in the subtitle.
                String all = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                int divider = all.indexOf('|');
                String title;
                String subtitle;
                if (divider >= 0) {
                    title = all.substring(0, divider).trim();
                    subtitle = all.substring(divider + 1).trim();
                } else {
                    // Without a divider the first word is the title
                    title = args[1];
                    // Without a divider, "/alarm announcement Hallo Welt heute" gives title
                    // "Hallo" and subtitle "Welt heute".
                    subtitle = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                }
                // The blank check runs after trimming. "| nur Untertitel" leaves an empty title
                // and is refused, but an empty subtitle is allowed.
                if (title.isBlank()) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cTitel darf nicht leer sein.");
                    return true;
                }
                MessageSender.announce(this.plugin, title, subtitle);
                ColorUtil.sendPrefixed(sender, this.plugin, "&aAnnouncement gesendet.");
            }
            case "adminteam" -> {
                // A bare "/alarm adminteam" prints the admin team help rather than an error.
                if (args.length < 2) {
                    sendAdminTeamHelp(sender);
                    return true;
                }
                // "delete" and "ownership" are checked before the default form, so in the second
                // slot these keywords win over a player name.
                if (args[1].equalsIgnoreCase("delete")) {
                    if (args.length < 3) {
                        ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm adminteam delete <team>");
                        return true;
                    }
                    ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getTeamManager().deleteTeam(args[2]));
                    return true;
                }
                if (args[1].equalsIgnoreCase("ownership")) {
                    if (args.length < 4) {
                        ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm adminteam ownership <team> <neuer-owner>");
                        return true;
                    }
                    // Ownership reads the team at index 2 and the new owner at index 3, the
                    // reverse of the default form's player-then-team order. The owner may be
                    // offline.
                    OfflinePlayer target = Bukkit.getOfflinePlayer(args[3]);
                    ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getTeamManager().setTeamOwner(args[2], target));
                    return true;
                }
                // The default form needs both a player and a team. With only a player given, the
                // help is shown again.
                if (args.length < 3) {
                    sendAdminTeamHelp(sender);
                    return true;
                }
                // Default form: the player named at index 1 is passed to assignToTeam together
                // with the team at index 2.
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getTeamManager().assignToTeam(target, args[2]));
            }
            case "teammember" -> {
                if (args.length < 3) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm teammember <spieler> <team>");
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7Verschiebt einen Spieler in ein vorhandenes Team. Erstellt kein neues Team.");
                    return true;
                }
                // Like adminteam's default form, but this calls moveToTeam, whose reply comes from
                // the team manager. The usage text says it does not create a team.
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getTeamManager().moveToTeam(target, args[2]));
            }
            case "createteam" -> {
                // Creating an empty team is gated on the premium check for the join-restriction
                // feature key, the same key used by openserver and lockserver.
                if (!this.plugin.getPremiumManager().isPremiumFeatureEnabled("join-restriction.enabled")) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cDiese Funktion benötigt Premium.");
                    return true;
                }
                if (args.length < 2) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm createteam <name>");
                    return true;
                }
                // Every remaining word becomes part of the name, so "/alarm createteam Rote
                // Woelfe" asks for the two-word name "Rote Woelfe".
                String name = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getTeamManager().createEmptyTeam(name));
            }
            case "openserver" -> {
                if (!this.plugin.getPremiumManager().isPremiumFeatureEnabled("join-restriction.enabled")) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cDiese Funktion benötigt Premium.");
                    return true;
                }
                // Two gates run in order: the premium feature check, then the restriction
                // manager's own isEnabled. Only when both pass is unlock called.
                if (!this.plugin.getJoinRestrictionManager().isEnabled()) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cJoin-Restriction ist in der config nicht aktiviert.");
                    return true;
                }
                this.plugin.getJoinRestrictionManager().unlock();
                // The mode is read after unlocking. Only the exact string "TEAM_ONLY" selects the
                // team-members-only wording; any other mode is announced as open to all.
                String mode = this.plugin.getJoinRestrictionManager().getMode();
                MessageSender.broadcast(this.plugin, "announcements", "&aServer wurde geöffnet! " +
                        ("TEAM_ONLY".equals(mode) ? "&7(Nur zugewiesene Team-Mitglieder können joinen)" : "&7(Alle Spieler können joinen)"));
                ColorUtil.sendPrefixed(sender, this.plugin, "&aServer erfolgreich geöffnet.");
            }
            case "lockserver" -> {
                if (!this.plugin.getPremiumManager().isPremiumFeatureEnabled("join-restriction.enabled")) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cDiese Funktion benötigt Premium.");
                    return true;
                }
                if (!this.plugin.getJoinRestrictionManager().isEnabled()) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cJoin-Restriction ist in der config nicht aktiviert.");
                    return true;
                }
                // Same two gates as openserver. Locking is not broadcast; only the sender is told.
                this.plugin.getJoinRestrictionManager().lock();
                ColorUtil.sendPrefixed(sender, this.plugin, "&cServer gesperrt. Neue Spieler können bis zum nächsten &f/alarm openserver &cnicht joinen.");
            }
            case "applications" -> {
                if (!this.plugin.getPremiumManager().isPremiumFeatureEnabled("applications.enabled")) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cDiese Funktion benötigt Premium.");
                    return true;
                }
                // The listing shows only PENDING applications, each with the first eight
                // characters of its id. That short id is what findApplicationId expects back.
                if (args.length < 2) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&6Bewerbungen:");
                    for (TeamInvite inv : this.plugin.getApplicationManager().getApplications()) {
                        if (inv.getStatus() == InviteStatus.PENDING) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&e[" + inv.getId().substring(0, 8) + "] &f" + inv.getPlayerName() + " &7-> Team &f" + inv.getTeamId() + " &7| Status: &aPENDING");
                        }
                    }
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7Optionen: accept <id> | reject <id> | reassign <id> <teamId>");
                    return true;
                }
                // The action is not checked until the id has been resolved. With a missing id,
                // even an unknown action gets the "ID fehlt" usage, which echoes the action word.
                String action = args[1].toLowerCase(Locale.ROOT);
                if (args.length < 3) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cBewerbungs-ID fehlt. Benutzung: &f/alarm applications " + action + " <id>");
                    return true;
                }
                // Resolution searches all applications, not only pending ones, and returns the
                // first match in the manager's list order. A null result stops here before the
                // action switch.
                String id = findApplicationId(args[2]);
                if (id == null) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cKeine Bewerbung mit dieser ID gefunden.");
                    return true;
                }
                // Each action returns the manager's reply text. Only reassign needs the extra team
                // id at index 3.
                switch (action) {
                    case "accept" -> ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getApplicationManager().acceptApplication(id));
                    case "reject" -> ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getApplicationManager().rejectApplication(id));
                    case "reassign" -> {
                        if (args.length < 4) {
                            ColorUtil.sendPrefixed(sender, this.plugin, "&cBenutzung: &f/alarm applications reassign <id> <teamId>");
                            return true;
                        }
                        ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getApplicationManager().reassignApplication(id, args[3]));
                    }
                    default -> ColorUtil.sendPrefixed(sender, this.plugin, "&cUnbekannter Subcommand fuer applications.");
                }
            }
            // The unknown-subcommand reply echoes args[0] in its original case and suggests topic
            // help for that same word.
            default -> {
                ColorUtil.sendPrefixed(sender, this.plugin, "&cUnbekannter Subcommand '&f" + args[0] + "&c'.");
                ColorUtil.sendPrefixed(sender, this.plugin, "&7Tipp: &f/alarm help " + args[0] + " &8| &f/alarm help");
            }
        }
        return true;
    }

    /**
     * Every team action needs a Player, because the manager acts on the sender's own team. Console
     * senders get the player-only text in the else branch.
     */
    private boolean handleTeam(CommandSender sender, String[] args) {
        if (sender instanceof Player p) {
            if (args.length < 2) {
                sendTeamHelp(p);
                return true;
            }

            String teamAction = args[1].toLowerCase(Locale.ROOT);
            switch (teamAction) {
                case "create" -> {
                    // Only the third word is used as the name. Without it, a player named Alex
                    // asks for "AlexTeam". Unlike rename, further words are ignored.
                    String name = args.length >= 3 ? args[2] : p.getName() + "Team";
                    ColorUtil.sendPrefixed(p, this.plugin, this.plugin.getTeamManager().createTeam(p, name));
                }
                case "invite" -> {
                    if (args.length < 3) {
                        ColorUtil.sendPrefixed(p, this.plugin, "&7Benutzung: &f/alarm team invite <player>");
                        return true;
                    }
                    // Invites need the target online, so the lookup returns null for offline
                    // players and the manager is never called.
                    Player target = Bukkit.getPlayerExact(args[2]);
                    if (target == null) {
                        ColorUtil.sendPrefixed(p, this.plugin, "&cDer Spieler ist offline.");
                        return true;
                    }
                    ColorUtil.sendPrefixed(p, this.plugin, this.plugin.getTeamManager().invitePlayer(p, target));
                }
                case "request" -> {
                    if (args.length < 3) {
                        ColorUtil.sendPrefixed(p, this.plugin, "&7Benutzung: &f/alarm team request <owner>");
                        return true;
                    }
                    Player target = Bukkit.getPlayerExact(args[2]);
                    if (target == null) {
                        ColorUtil.sendPrefixed(p, this.plugin, "&cDer Team-Owner muss online sein.");
                        return true;
                    }
                    ColorUtil.sendPrefixed(p, this.plugin, this.plugin.getTeamManager().requestJoin(p, target));
                }
                case "allow" -> {
                    if (args.length < 3) {
                        ColorUtil.sendPrefixed(p, this.plugin, "&7Benutzung: &f/alarm team allow <spieler>");
                        return true;
                    }
                    // Accepting a request works by name even if the requester has since logged
                    // off, so an offline lookup is used here.
                    OfflinePlayer requester = Bukkit.getOfflinePlayer(args[2]);
                    ColorUtil.sendPrefixed(p, this.plugin, this.plugin.getTeamManager().acceptRequest(p, requester));
                }
                case "join" -> {
                    // Without a third word, null is passed and the manager decides what joining
                    // with no team name means.
                    String name = args.length >= 3 ? args[2] : null;
                    ColorUtil.sendPrefixed(p, this.plugin, this.plugin.getTeamManager().joinTeam(p, name));
                }
                case "leave" -> ColorUtil.sendPrefixed(p, this.plugin, this.plugin.getTeamManager().leaveTeam(p));
                // Opens the team GUI and sends no chat reply. All feedback comes from the GUI.
                case "modify" -> this.plugin.getTeamModifyGui().openTeamMenu(p);
                case "info" -> {
                    // describeTeam returns a single string. It is split at newline characters so
                    // each line gets its own prefix.
                    for (String line : this.plugin.getTeamManager().describeTeam(p).split("\\n")) {
                        ColorUtil.sendPrefixed(p, this.plugin, line);
                    }
                }
                case "color" -> {
                    if (args.length < 3) {
                        ColorUtil.sendPrefixed(p, this.plugin, "&7Benutzung: &f/alarm team color <FARBE>");
                        return true;
                    }
                    // The colour word is passed through as typed. Validation and the reply are
                    // left to the team manager.
                    ColorUtil.sendPrefixed(p, this.plugin, this.plugin.getTeamManager().setTeamColor(p, args[2]));
                }
                case "rename" -> {
                    if (args.length < 3) {
                        ColorUtil.sendPrefixed(p, this.plugin, "&7Benutzung: &f/alarm team rename <neuer-name>");
                        return true;
                    }
                    // Everything after "rename" is joined with spaces, so "/alarm team rename Die
                    // Roten" asks for "Die Roten".
                    String newName = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                    ColorUtil.sendPrefixed(p, this.plugin, this.plugin.getTeamManager().renameTeam(p, newName));
                }
                case "transfer" -> {
                    if (args.length < 3) {
                        ColorUtil.sendPrefixed(p, this.plugin, "&7Benutzung: &f/alarm team transfer <spieler>");
                        return true;
                    }
                    // Ownership can only go to an online player. The manager checks whether that
                    // player is a member.
                    Player newOwner = Bukkit.getPlayerExact(args[2]);
                    if (newOwner == null) {
                        ColorUtil.sendPrefixed(p, this.plugin, "&cDer Spieler ist offline.");
                        return true;
                    }
                    ColorUtil.sendPrefixed(p, this.plugin, this.plugin.getTeamManager().transferOwnership(p, newOwner));
                }
                case "random" -> {
                    // random is the one team action that needs admin permission. The manager's
                    // reply goes to the sender, and the broadcast is sent whatever that reply
                    // says.
                    if (!sender.hasPermission("minecraftalarm.admin")) {
                        ColorUtil.sendPrefixed(p, this.plugin, "&cDafür hast du keine Berechtigung.");
                        return true;
                    }
                    ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getTeamManager().randomizeTeams());
                    MessageSender.broadcast(this.plugin, "announcements", "&eAlle Spieler wurden zufällig in Teams eingeteilt.");
                }
                default -> {
                    ColorUtil.sendPrefixed(p, this.plugin, "&cUnbekannter Team-Subcommand: &f" + teamAction);
                    ColorUtil.sendPrefixed(p, this.plugin, "&7Tipp: &f/alarm team help");
                }
            }
        } else {
            ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getConfig().getString("messages.player-only", "&cPlayer only."));
        }
        return true;
    }

    /**
     * The checks are tried top to bottom and the first one that matches returns. An earlier,
     * broader test shadows a later, narrower one for the same argument count, so the order matters
     * when adding cases.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1) {
            // This list must be updated whenever a top-level subcommand is added to onCommand.
            // "remove", "forcestart"'s variants and hyphenated vote types are accepted but not
            // offered.
            return filterByPrefix(List.of("help", "start", "pause", "continue", "stop", "reset", "reload", "revive", "border", "safephase", "setspawn", "setspawnborder", "airdrop", "playtime", "team", "request", "event", "anouncement", "announcement", "forcestart", "adminteam", "teammember", "togglesound", "kick", "nether", "end", "debug", "graves", "vote", "teamlives", "lives", "spectools", "spectatortools", "createteam", "openserver", "lockserver", "applications", "deadchat", "deathchat", "scorebord", "scoreboard"), args[0]);
        }

        if (args.length == 2 && (args[0].equalsIgnoreCase("scorebord") || args[0].equalsIgnoreCase("scoreboard"))) {
            return filterByPrefix(List.of("layout"), args[1]);
        }

        if (args.length == 3 && (args[0].equalsIgnoreCase("scorebord") || args[0].equalsIgnoreCase("scoreboard")) && args[1].equalsIgnoreCase("layout")) {
            if (sender instanceof Player p) {
                // Layout names depend on the player, so console senders get an empty list here.
                return filterByPrefix(this.plugin.getScoreboardManager().listLayouts(p), args[2]);
            }
            return List.of();
        }

        if (args.length == 2 && (args[0].equalsIgnoreCase("deadchat") || args[0].equalsIgnoreCase("deathchat"))) {
            return filterByPrefix(List.of("status", "chat", "voice"), args[1]);
        }
        if (args.length == 3 && (args[0].equalsIgnoreCase("deadchat") || args[0].equalsIgnoreCase("deathchat")) && (args[1].equalsIgnoreCase("chat") || args[1].equalsIgnoreCase("voice"))) {
            // The third word is offered only after chat or voice, matching the values that
            // handleDeadchat accepts.
            return filterByPrefix(List.of("on", "off", "toggle"), args[2]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("help")) {
            // Offers seven of the topics sendTopicHelp knows. Scoreboard and deadchat topic help
            // still work when typed in full.
            return filterByPrefix(List.of("team", "vote", "graves", "spectools", "adminteam", "safephase", "border"), args[1]);
        }
        if (args.length == 2 && (args[0].equalsIgnoreCase("teamlives") || args[0].equalsIgnoreCase("lives"))) {
            return filterByPrefix(List.of("set", "add", "take", "get", "list"), args[1]);
        }
        // Any lives action except list takes a team id as its third word, including get and
        // unknown actions.
        if (args.length == 3 && (args[0].equalsIgnoreCase("teamlives") || args[0].equalsIgnoreCase("lives")) && !args[1].equalsIgnoreCase("list")) {
            return filterByPrefix(new ArrayList<>(this.plugin.getTeamManager().getTeamIds()), args[2]);
        }
        if (args.length == 4 && (args[0].equalsIgnoreCase("teamlives") || args[0].equalsIgnoreCase("lives")) && (args[1].equalsIgnoreCase("set") || args[1].equalsIgnoreCase("add") || args[1].equalsIgnoreCase("take"))) {
            return filterByPrefix(List.of("1", "2", "3", "5", "10"), args[3]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("vote")) {
            return filterByPrefix(List.of("help", "start", "yes", "no", "status", "cancel"), args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("vote") && args[1].equalsIgnoreCase("start")) {
            return filterByPrefix(List.of("event", "skipnight", "borderaggressive", "airdrop", "safephaseskip", "borderpause", "borderresume"), args[2]);
        }
        // The event list starts with "random", which is also the default that handleVote uses when
        // no event name is typed.
        if (args.length == 4 && args[0].equalsIgnoreCase("vote") && args[1].equalsIgnoreCase("start") && args[2].equalsIgnoreCase("event")) {
            List<String> out = new ArrayList<>();
            out.add("random");
            out.addAll(this.plugin.getEventManager().getEventNames());
            return filterByPrefix(out, args[3]);
        }
        // Both spellings of the border-aggressive type get factor suggestions. The values are only
        // hints, and handleVote accepts any parsable double.
        if (args.length == 4 && args[0].equalsIgnoreCase("vote") && args[1].equalsIgnoreCase("start")
                && (args[2].equalsIgnoreCase("borderaggressive") || args[2].equalsIgnoreCase("border-aggressive"))) {
            return filterByPrefix(List.of("0.8", "0.7", "0.6", "0.5"), args[3]);
        }

        if (args.length == 2 && (args[0].equalsIgnoreCase("spectools") || args[0].equalsIgnoreCase("spectatortools"))) {
            return filterByPrefix(List.of("help", "heatmap", "path", "kills", "replay", "votepanel"), args[1]);
        }
        if (args.length == 3 && (args[0].equalsIgnoreCase("spectools") || args[0].equalsIgnoreCase("spectatortools")) && args[1].equalsIgnoreCase("path")) {
            return filterByPrefix(new ArrayList<>(this.plugin.getTeamManager().getTeamIds()), args[2]);
        }
        if (args.length == 3 && (args[0].equalsIgnoreCase("spectools") || args[0].equalsIgnoreCase("spectatortools")) && args[1].equalsIgnoreCase("votepanel")) {
            return filterByPrefix(List.of("on", "off", "status"), args[2]);
        }
        // The three actions take a numeric limit or index as their third word, so the same small
        // numbers are offered for each.
        if (args.length == 3 && (args[0].equalsIgnoreCase("spectools") || args[0].equalsIgnoreCase("spectatortools"))
                && (args[1].equalsIgnoreCase("heatmap") || args[1].equalsIgnoreCase("kills") || args[1].equalsIgnoreCase("replay"))) {
            return filterByPrefix(List.of("1", "3", "5", "10", "15"), args[2]);
        }
        if (args.length == 4 && (args[0].equalsIgnoreCase("spectools") || args[0].equalsIgnoreCase("spectatortools")) && args[1].equalsIgnoreCase("heatmap")) {
            // World names are offered only for heatmap, whose fourth word is the world filter.
            return filterByPrefix(Bukkit.getWorlds().stream().map(w -> w.getName()).collect(Collectors.toList()), args[3]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("airdrop")) {
            return filterByPrefix(List.of("gui", "spawn"), args[1]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("border")) {
            return filterByPrefix(List.of("set-start", "set-end", "set-duration", "pause", "continue", "status"), args[1]);
        }
        // Start and end sizes share one list of sample sizes; any number can be typed.
        if (args.length == 3 && args[0].equalsIgnoreCase("border") && (args[1].equalsIgnoreCase("set-start") || args[1].equalsIgnoreCase("set-end"))) {
            return filterByPrefix(List.of("1700", "1500", "500", "50"), args[2]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("border") && args[1].equalsIgnoreCase("set-duration")) {
            return filterByPrefix(List.of("5", "10", "25", "45"), args[2]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("safephase")) {
            return filterByPrefix(List.of("pause", "continue", "skip", "set", "reload"), args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("safephase") && args[1].equalsIgnoreCase("set")) {
            return filterByPrefix(List.of("0", "5", "10", "15"), args[2]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("playtime")) {
            return filterByPrefix(List.of("set", "add", "get", "reset"), args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("playtime")) {
            // Offline players whose name is unknown give null. These are mapped to "" and dropped,
            // so the filter never sees a null.
            return filterByPrefix(Arrays.stream(Bukkit.getOfflinePlayers())
                    .map(p -> p.getName() == null ? "" : p.getName())
                    .filter(name -> !name.isEmpty())
                    .collect(Collectors.toList()), args[2]);
        }
        // A minutes value is offered only for set and add. get and reset take no fourth word.
        if (args.length == 4 && args[0].equalsIgnoreCase("playtime") && (args[1].equalsIgnoreCase("set") || args[1].equalsIgnoreCase("add"))) {
            return filterByPrefix(List.of("0", "30", "60", "120", "180"), args[3]);
        }

        if (args.length == 2 && (args[0].equalsIgnoreCase("nether") || args[0].equalsIgnoreCase("end"))) {
            return filterByPrefix(List.of("on", "off"), args[1]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("debug")) {
            return filterByPrefix(List.of("on", "off", "status"), args[1]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("graves")) {
            return filterByPrefix(List.of("help", "info", "ttl", "interaction", "access"), args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("graves") && args[1].equalsIgnoreCase("access")) {
            return filterByPrefix(List.of("owner", "all"), args[2]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("graves") && args[1].equalsIgnoreCase("ttl")) {
            return filterByPrefix(List.of("0", "5", "10", "15", "30", "60"), args[2]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("graves") && args[1].equalsIgnoreCase("interaction")) {
            // The suggestions match the three values that handleGraves accepts for interaction.
            return filterByPrefix(List.of("0", "1", "2"), args[2]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("request")) {
            // Request completion offers only captain names, matching the owner that request
            // expects.
            return filterByPrefix(this.plugin.getTeamManager().getCaptainNames(), args[1]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("kick")) {
            // Players see only their teammates as kick targets. Other senders get every online
            // player.
            if (sender instanceof Player p) {
                return filterByPrefix(this.plugin.getTeamManager().getTeammateNames(p), args[1]);
            }
            return filterByPrefix(Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList()), args[1]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("start")) {
            return filterByPrefix(List.of("force"), args[1]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("revive")) {
            List<String> out = new ArrayList<>();
            out.add("team");
            // The length check only avoids streaming an empty array. "team" is offered first
            // either way.
            if (Bukkit.getOfflinePlayers().length > 0) {
                Arrays.stream(Bukkit.getOfflinePlayers()).map(p -> p.getName() == null ? "" : p.getName())
                        .filter(n -> !n.isEmpty())
                        .forEach(out::add);
            }
            return filterByPrefix(out, args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("revive") && args[1].equalsIgnoreCase("team")) {
            return filterByPrefix(new ArrayList<>(this.plugin.getTeamManager().getTeamIds()), args[2]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("setspawnborder")) {
            return filterByPrefix(List.of("10", "20", "30", "50", "100"), args[1]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("setspawn")) {
            return filterByPrefix(List.of("border"), args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("setspawn") && args[1].equalsIgnoreCase("border")) {
            return filterByPrefix(List.of("10", "20", "30", "50", "100"), args[2]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("team")) {
            // The base list is copied into a mutable ArrayList so that "random" can be appended
            // for admins, mirroring the permission check in handleTeam.
            List<String> out = new ArrayList<>(List.of("help", "create", "invite", "request", "allow", "join", "leave", "modify", "info", "color", "rename", "transfer"));
            if (sender.hasPermission("minecraftalarm.admin")) {
                out.add("random");
            }
            return filterByPrefix(out, args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("team") && args[1].equalsIgnoreCase("invite")) {
            return filterByPrefix(Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList()), args[2]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("team") && args[1].equalsIgnoreCase("request")) {
            return filterByPrefix(this.plugin.getTeamManager().getCaptainNames(), args[2]);
        }
        // The pattern binds p only when the sender is a player. For console senders this test
        // fails and the chain continues, ending in an empty list.
        if (args.length == 3 && args[0].equalsIgnoreCase("team") && args[1].equalsIgnoreCase("allow") && sender instanceof Player p) {
            return filterByPrefix(this.plugin.getTeamManager().getPendingRequestNames(p), args[2]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("team") && args[1].equalsIgnoreCase("join")) {
            return filterByPrefix(new ArrayList<>(this.plugin.getTeamManager().getTeamIds()), args[2]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("team") && args[1].equalsIgnoreCase("color")) {
            return filterByPrefix(this.plugin.getTeamManager().getTeamColorNames(), args[2]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("team") && args[1].equalsIgnoreCase("transfer")) {
            return filterByPrefix(Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList()), args[2]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("event")) {
            List<String> out = new ArrayList<>();
            out.add("stop");
            out.addAll(this.plugin.getEventManager().getEventNames());
            return filterByPrefix(out, args[1]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("adminteam")) {
            List<String> out = new ArrayList<>();
            out.add("ownership");
            out.add("delete");
            // The second slot mixes the two keywords with online player names, because the default
            // adminteam form takes a player there.
            Bukkit.getOnlinePlayers().forEach(p -> out.add(p.getName()));
            return filterByPrefix(out, args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("adminteam") && args[1].equalsIgnoreCase("ownership")) {
            return filterByPrefix(new ArrayList<>(this.plugin.getTeamManager().getTeamIds()), args[2]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("adminteam") && args[1].equalsIgnoreCase("delete")) {
            return filterByPrefix(new ArrayList<>(this.plugin.getTeamManager().getTeamIds()), args[2]);
        }
        // This broader test still catches the default form's team slot. The ownership and delete
        // cases above have already returned for their own arguments.
        if (args.length == 3 && args[0].equalsIgnoreCase("adminteam") && !args[1].equalsIgnoreCase("ownership")) {
            return filterByPrefix(new ArrayList<>(this.plugin.getTeamManager().getTeamIds()), args[2]);
        }
        if (args.length == 4 && args[0].equalsIgnoreCase("adminteam") && args[1].equalsIgnoreCase("ownership")) {
            return filterByPrefix(Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList()), args[3]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("applications")) {
            return filterByPrefix(List.of("accept", "reject", "reassign"), args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("applications")) {
            List<String> out = new ArrayList<>();
            // Only pending applications are suggested, with the same eight-character short id
            // shown by the listing.
            for (TeamInvite inv : this.plugin.getApplicationManager().getApplications()) {
                if (inv.getStatus() == InviteStatus.PENDING) {
                    out.add(inv.getId().substring(0, 8));
                }
            }
            return filterByPrefix(out, args[2]);
        }
        if (args.length == 4 && args[0].equalsIgnoreCase("applications") && args[1].equalsIgnoreCase("reassign")) {
            return filterByPrefix(new ArrayList<>(this.plugin.getTeamManager().getTeamIds()), args[3]);
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("teammember")) {
            return filterByPrefix(new ArrayList<>(this.plugin.getTeamManager().getTeamIds()), args[2]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("teammember")) {
            return filterByPrefix(Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList()), args[1]);
        }

        // Nothing matched, so an empty immutable list is returned. Bukkit then shows no
        // suggestions.
        return List.of();
    }

    /**
     * The first block of lines goes to every sender. The admin block is added only for permission
     * holders, so a player without it never sees admin commands here.
     */
    private void sendHelp(CommandSender sender) {
        ColorUtil.sendPrefixed(sender, this.plugin, "&c&lMinecraftAlarm &8- &7Befehle");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm help &8- &7Diese Hilfe");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm help <command> &8- &7Kontext-Hilfe nur zu einem Bereich");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm team &8- &7Zeigt alle Team-Befehle mit Erkl\u00e4rung");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm request <owner> &8- &7Alias fuer Team-Join-Request (mit Cooldown)");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm kick <spieler> &8- &7Als Team-Owner Spieler aus eigenem Team kicken (nur wenn Alarm gestoppt)");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm scorebord layout [layout] &8- &7Pers\u00f6nliches Premium-Scoreboard-Layout w\u00e4hlen");
        if (sender.hasPermission("minecraftalarm.admin")) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm start &8- &7Alarm starten");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm forcestart &8- &7Alarm unfair trotzdem starten (ohne Teamgroessen-Check)");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm pause &8- &7Alarm pausieren (ohne Reset)");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm continue &8- &7Alarm fortsetzen");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm stop &8- &7Alarm stoppen");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm reset &8- &7Nach dem Alarm: alles zur\u00fccksetzen (Border, Leben, Eliminierungen) f\u00fcr neue Runde");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm reload &8- &7Config und Systeme neu laden");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm revive <player> &8- &7Einzelnen Spieler wiederbeleben");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm revive team <id> &8- &7Ganzes Team wiederbeleben");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm border set-start <size> &8- &7Start-Border in der Config setzen");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm border set-end <size> &8- &7End-Border in der Config setzen");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm border set-duration <minuten> &8- &7Border-Dauer bis zum Endwert setzen");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm border <pause|continue|status> &8- &7Border pausieren, fortsetzen oder pr\u00fcfen");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm safephase <pause|continue|skip|set> &8- &7Safephase steuern");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm airdrop <gui|spawn> &8- &7Neue Airdrop-GUI \u00f6ffnen oder sofort spawnen");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm setspawn &8- &7Spawnpunkt auf aktuelle Position setzen");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm setspawn border <radius> &8- &7Spawn-Border setzen (geht beim Alarm-Start weg)");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm nether <on|off> &8- &7Nether-Portalzugang sperren/entsperren");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm end <on|off> &8- &7End-Portalzugang sperren/entsperren");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm debug <on|off|status> &8- &7Debug-Logs fuer Lizenzchecks");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm graves <info|ttl|interaction> &8- &7Graves konfigurieren");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm event <name|stop> &8- &7Event starten oder stoppen");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm vote <start|yes|no|status|cancel> &8- &7Ingame-Abstimmungen (Event, Night, Border, Airdrop, Safephase)");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm teamlives <set|add|take|get|list> &8- &7Team-Leben verwalten (Premium)");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm spectools <heatmap|path|kills|replay|votepanel> &8- &7Spectator-Tools (Admin)");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm deadchat <status|chat|voice> [on|off|toggle] &8- &7Chat/Voice f\u00fcr ausgeschiedene Spieler steuern");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm anouncement <Titel> | <Untertitel> &8- &7Titel-Announcement an alle");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm adminteam &8- &7Admin-Teamhilfe mit Erkl\u00e4rungen");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm adminteam delete <team> &8- &7Gesamtes Team loeschen");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm teammember <spieler> <team> &8- &7Spieler in bestehendes Team verschieben");
        }
    }

    /**
     * Returns true when the topic is known and its text was sent, false otherwise. Both help paths
     * in onCommand use that flag to decide whether to fall back or continue.
     */
    private boolean sendTopicHelp(CommandSender sender, String rawTopic) {
        // Lowercased with Locale.ROOT, so "Border" and "BORDER" both select the border topic.
        String topic = rawTopic.toLowerCase(Locale.ROOT);
        switch (topic) {
            case "team" -> {
                sendTeamHelp(sender);
                return true;
            }
            case "vote" -> {
                sendVoteHelp(sender);
                return true;
            }
            case "spectools", "spectatortools" -> {
                sendSpectoolsHelp(sender);
                return true;
            }
            case "scorebord", "scoreboard" -> {
                ColorUtil.sendPrefixed(sender, this.plugin, "&6&lScoreboard Layout Hilfe");
                ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm scorebord layout &8- &7Zeigt dein aktuelles Layout und alle verf\u00fcgbaren Varianten");
                ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm scorebord layout <default|compact|competitive|minimal|custom> &8- &7Setzt dein pers\u00f6nliches Premium-Layout");
                return true;
            }
            case "graves" -> {
                sendGravesHelp(sender);
                return true;
            }
            case "adminteam" -> {
                sendAdminTeamHelp(sender);
                return true;
            }
            case "safephase" -> {
                ColorUtil.sendPrefixed(sender, this.plugin, "&6&lSafephase Hilfe");
                ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm safephase pause &8- &7Pausiert die laufende Safephase");
                ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm safephase continue &8- &7Setzt pausierte Safephase fort");
                ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm safephase skip &8- &7Beendet die Safephase sofort");
                ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm safephase set <minuten> &8- &7Setzt die Dauer f\u00fcr die n\u00e4chste Runde");
                ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm safephase reload &8- &7L\u00e4dt Safephase-Werte neu aus der Config");
                return true;
            }
            case "border" -> {
                ColorUtil.sendPrefixed(sender, this.plugin, "&6&lBorder Hilfe");
                ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm border set-start <size> &8- &7Startgr\u00f6\u00dfe in Config setzen");
                ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm border set-end <size> &8- &7Endgr\u00f6\u00dfe in Config setzen");
                ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm border set-duration <minuten> &8- &7Shrink-Dauer setzen");
                ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm border <pause|continue|status> &8- &7Laufenden Border-Verlauf steuern");
                return true;
            }
            case "deadchat", "deathchat" -> {
                ColorUtil.sendPrefixed(sender, this.plugin, "&6&lDeadchat Hilfe");
                ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm deadchat status &8- &7Zeigt aktuelle Dead-Chat/Voice-Einstellungen");
                ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm deadchat chat <on|off|toggle> &8- &7Erlaubt/verbietet Chat f\u00fcr ausgeschiedene Spieler");
                ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm deadchat voice <on|off|toggle> &8- &7Erlaubt/verbietet Voicechat f\u00fcr ausgeschiedene Spieler");
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /**
     * Checks run in order: argument present, spawn point set, parsable number, radius above zero.
     * Only then is the radius stored. radiusIndex lets both spawn-border command forms share this
     * code.
     */
    private boolean handleSpawnBorder(CommandSender sender, String[] args, int radiusIndex, String usage) {
        // The radius sits at radiusIndex, so the array has to be longer than that index. For
        // "/alarm setspawnborder" alone, length 1 is at most 1, so the usage is shown.
        if (args.length <= radiusIndex) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f" + usage);
            ColorUtil.sendPrefixed(sender, this.plugin, "&7Beispiel: &f/alarm setspawn border 10 &8-> &7Border von 10 Bl\u00f6cke in jede Richtung (20x20)");
            return true;
        }
        if (!this.plugin.getSpawnManager().hasSpawn()) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&cKein Spawnpunkt gesetzt. Nutze zuerst: &f/alarm setspawn");
            return true;
        }
        try {
            double radius = Double.parseDouble(args[radiusIndex]);
            if (radius <= 0.0d) {
                ColorUtil.sendPrefixed(sender, this.plugin, "&cRadius muss gr\u00f6\u00dfer als 0 sein.");
                return true;
            }
            this.plugin.getSpawnManager().setBorderRadius(radius);
            // The full width is twice the radius, cut to an int. Radius 10 prints "20x20" and
            // radius 12.7 prints "25x25".
            ColorUtil.sendPrefixed(sender, this.plugin, "&aSpawn-Border gesetzt: &f" + radius + " &aBl\u00f6cke Radius (&f" + (int)(radius * 2) + "x" + (int)(radius * 2) + " &aGesamt)");
        } catch (NumberFormatException e) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&cBitte eine g\u00fcltige Zahl angeben.");
        }
        return true;
    }

    /**
     * Voting lines go to everyone. Start, cancel and the type list are added only for admins,
     * matching the gate in handleVote.
     */
    private void sendVoteHelp(CommandSender sender) {
        ColorUtil.sendPrefixed(sender, this.plugin, "&6&lVote Hilfe");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm vote status &8- &7Zeigt aktiven Vote, Restzeit, Mehrheitsziel und Cooldowns");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm vote yes|no &8- &7Stimme ab (nur aktive, stimmberechtigte Spieler)");
        if (sender.hasPermission("minecraftalarm.admin")) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm vote start <typ> [args] &8- &7Startet eine Abstimmung");
            ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm vote cancel &8- &7Bricht den aktiven Vote ab");
            sendVoteTypesHelp(sender);
        }
    }

    /**
     * Lists the start types handled in handleVote. Hyphenated spellings such as skip-night are
     * accepted there but not shown.
     */
    private void sendVoteTypesHelp(CommandSender sender) {
        ColorUtil.sendPrefixed(sender, this.plugin, "&6&lVote-Typen (Start)");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm vote start event [event|random] &8- &7Startet nach Annahme direkt ein Event");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm vote start skipnight &8- &7Setzt die Uhrzeit auf Tag");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm vote start borderaggressive [factor] &8- &7Beschleunigt aktuellen Border-Shrink");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm vote start airdrop &8- &7Spawned sofort einen Airdrop");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm vote start safephaseskip &8- &7\u00dcberspringt die laufende Safephase");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm vote start borderpause|borderresume &8- &7Pausiert/Fortsetzt Border-Verlauf");
    }

    /**
     * The optional arguments shown match the defaults in handleSpectools: limit 10, points 8 and
     * replay index 0.
     */
    private void sendSpectoolsHelp(CommandSender sender) {
        ColorUtil.sendPrefixed(sender, this.plugin, "&6&lSpectator-Tools");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm spectools heatmap [limit] [world] &8- &7Zeigt Hotspots nach Aktivit\u00e4t");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm spectools path <teamId> [points] &8- &7Zeigt letzten Team-Bewegungspfad");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm spectools kills [limit] &8- &7Zeigt letzte Kill-Events");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm spectools replay [index] &8- &7Teleportiert zur Kill-Replay-Position");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm spectools votepanel <on|off|status> &8- &7Live-Panel f\u00fcr Votes");
    }

    /**
     * The 0/1/2 interaction codes described here are the same ones interactionName turns into
     * labels.
     */
    private void sendGravesHelp(CommandSender sender) {
        ColorUtil.sendPrefixed(sender, this.plugin, "&6&lGraves Hilfe");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm graves info &8- &7Zeigt aktuelle Graves-Konfiguration");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm graves ttl <minuten> &8- &70 = unendlich, sonst Auto-Ablauf");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm graves interaction <0|1|2> &8- &70=Drop, 1=GUI, 2=GUI+Auto-Despawn");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm graves access <owner|all> &8- &7Zugriff nur Owner oder alle Spieler");
    }

    /**
     * Takes any sender: handleTeam calls it with a player, and sendTopicHelp calls it with whoever
     * asked for topic help.
     */
    private void sendTeamHelp(CommandSender sender) {
        ColorUtil.sendPrefixed(sender, this.plugin, "&6&lTeam-Befehle");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm team create <name> &8- &7Eigenes Team erstellen");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm team invite <spieler> &8- &7Spieler in dein Team einladen");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm team request <owner> &8- &7Teambeitritt beim Owner anfragen (nur vor Alarm)");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm team allow <spieler> &8- &7Team-Anfrage annehmen (nur Owner, nur vor Alarm)");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm team join <team> &8- &7Einem Team beitreten");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm team leave &8- &7Eigenes Team verlassen");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm team modify &8- &7GUI fuer Team-Verwaltung oeffnen");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm team info &8- &7Infos zu deinem Team anzeigen");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm team color <farbe> &8- &7Teamfarbe \u00e4ndern");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm team rename <name> &8- &7Teamnamen \u00e4ndern");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm team transfer <spieler> &8- &7Captain an Mitglied \u00fcbertragen");
    }

    /**
     * Checks run in order: round already running, cage countdown already running, then team checks
     * unless bypassed, then the force rule. The first failure replies and stops. All outcomes
     * return true.
     */
    private boolean startAlarm(CommandSender sender, boolean force) {
        if (this.plugin.getAlarmManager().isRunning()) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&cAlarm laeuft bereits.");
            return true;
        }

        // The cage manager may be null. A running countdown blocks a second start, so two
        // countdowns cannot queue two starts.
        if (this.plugin.getStartCageManager() != null && this.plugin.getStartCageManager().isCountdownRunning()) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&cDer Alarm-Countdown läuft bereits.");
            return true;
        }

        // Team checks are only skipped for a forced start with active premium
        boolean premiumBypass = force && this.plugin.getPremiumManager() != null && this.plugin.getPremiumManager().isPremium();

        // The checks run in order: overfilled teams, then players without a team, then underfilled
        // teams. Only the first problem found is reported, so fixing it may reveal the next one.
        if (!premiumBypass) {
            List<String> oversized = this.plugin.getTeamManager().getOverfilledTeams();
            if (!oversized.isEmpty()) {
                ColorUtil.sendPrefixed(sender, this.plugin, "&cAlarm kann nicht gestartet werden. Diese Teams ueberschreiten das Teamlimit: &f" + String.join(", ", oversized));
                return true;
            }

            List<String> notInTeam = this.plugin.getTeamManager().getUnteamedPlayerNames();
            if (!notInTeam.isEmpty()) {
                ColorUtil.sendPrefixed(sender, this.plugin, "&cAlarm kann nicht gestartet werden. Diese Spieler sind in keinem Team: &f" + String.join(", ", notInTeam));
                ColorUtil.sendPrefixed(sender, this.plugin, "&7Nutze &f/alarm forcestart &7nur mit Premium, um den Check zu \u00fcbergehen.");
                return true;
            }

            List<String> notFull = this.plugin.getTeamManager().getUnderfilledTeams();
            if (!notFull.isEmpty()) {
                ColorUtil.sendPrefixed(sender, this.plugin, "&cAlarm kann nicht gestartet werden. Diese Teams sind nicht voll: &f" + String.join(", ", notFull));
                ColorUtil.sendPrefixed(sender, this.plugin, "&7Nutze &f/alarm forcestart &7nur mit Premium, um unfair trotzdem zu starten.");
                return true;
            }
        }

        // Reached when force was asked for without premium and every team check passed. The start
        // is still refused, so forcestart never does more than a normal start.
        if (force && !premiumBypass) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&c/alarm forcestart überspringt Team-Checks nur mit gültigem Premium-Key.");
            return true;
        }

        if (this.plugin.getStartCageManager() != null && this.plugin.getStartCageManager().isEnabled()) {
            // The callback captures sender and premiumBypass and runs when the countdown finishes.
            // performAlarmStart checks sender for null before replying.
            boolean queued = this.plugin.getStartCageManager().startCountdown(() -> performAlarmStart(premiumBypass, sender));
            // startCountdown returning false means no countdown was queued, so the start happens
            // right away. When it returns true, the start is left to the queued callback.
            if (!queued) {
                performAlarmStart(premiumBypass, sender);
            }
            return true;
        }

        // Without an enabled cage, the round starts at once in the same tick as the command.
        performAlarmStart(premiumBypass, sender);
        return true;
    }

    /**
     * A false start() ends the method before tracking, lives or scoreboards are touched. Those
     * steps therefore run only for a round that really began.
     */
    private void performAlarmStart(boolean premiumBypass, CommandSender sender) {
        if (!this.plugin.getAlarmManager().start()) {
            if (sender != null) {
                ColorUtil.sendPrefixed(sender, this.plugin, "&cAlarm konnte nicht gestartet werden.");
            }
            return;
        }

        // The force notice is broadcast only when the team checks were really skipped, never for a
        // normal start.
        if (premiumBypass) {
            MessageSender.broadcast(this.plugin, "announcements", "&c[FORCE] Alarm wurde trotz unfairer Teams gestartet.");
        }
        // Playtime tracking and the lives mode are set up before the scoreboards update, so the
        // first boards already show the new round's data.
        this.plugin.getPlaytimeManager().startTracking();
        this.plugin.getTeamManager().applyLivesMode();
        // Every update builds a fresh board, so nothing of the last round carries over.
        this.plugin.getScoreboardManager().updateAll();
        MessageSender.broadcast(this.plugin, "announcements", this.plugin.getConfig().getString("messages.alarm-started", "&aAlarm started."));
    }

    /**
     * Layout choice needs a player and active premium, in that order. Console senders are refused
     * before the premium check.
     */
    private boolean handleScoreboard(CommandSender sender, String[] args) {
        if (!(sender instanceof Player p)) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&cNur Spieler können ihr Scoreboard-Layout ändern.");
            return true;
        }

        // The null check lets the command reply instead of failing when no premium manager exists.
        if (this.plugin.getPremiumManager() == null || !this.plugin.getPremiumManager().isPremium()) {
            ColorUtil.sendPrefixed(p, this.plugin, "&cDieses Feature ist nur mit aktivem Premium verfügbar.");
            return true;
        }

        // "layout" alone shows the current and available layouts. A fourth word is ignored,
        // because only args[2] is passed to setLayout.
        if (args.length >= 2 && args[1].equalsIgnoreCase("layout")) {
            if (args.length == 2) {
                ColorUtil.sendPrefixed(p, this.plugin, "&7Aktuelles Scoreboard-Layout: &f" + this.plugin.getScoreboardManager().getLayoutKey(p));
                ColorUtil.sendPrefixed(p, this.plugin, "&7Verfügbare Layouts: &f" + String.join("&7, &f", this.plugin.getScoreboardManager().listLayouts(p)));
                ColorUtil.sendPrefixed(p, this.plugin, "&7Setzen: &f/alarm scorebord layout <layout>");
                return true;
            }
            ColorUtil.sendPrefixed(p, this.plugin, this.plugin.getScoreboardManager().setLayout(p, args[2]));
            return true;
        }

        // Any other second word, or none, shows the usage together with the player's current and
        // available layouts.
        ColorUtil.sendPrefixed(p, this.plugin, "&7Benutzung: &f/alarm scorebord layout [layout]");
        ColorUtil.sendPrefixed(p, this.plugin, "&7Aktuell: &f" + this.plugin.getScoreboardManager().getLayoutKey(p));
        ColorUtil.sendPrefixed(p, this.plugin, "&7Verfügbar: &f" + String.join("&7, &f", this.plugin.getScoreboardManager().listLayouts(p)));
        return true;
    }

    /**
     * Help, yes/no and status are open to every sender. Cancel and start need admin permission.
     * This handler is reached from the vote branch before the admin gate in onCommand.
     */
    private boolean handleVote(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sendVoteHelp(sender);
            return true;
        }

        String sub = args[1].toLowerCase(Locale.ROOT);
        if (sub.equals("help")) {
            sendVoteHelp(sender);
            return true;
        }

        // The vote is cast as true only for "yes". The vote manager decides whether this player
        // may vote.
        if (sub.equals("yes") || sub.equals("no")) {
            if (sender instanceof Player p) {
                ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getVoteManager().castVote(p, sub.equals("yes")));
                return true;
            }
            ColorUtil.sendPrefixed(sender, this.plugin, "&cNur Spieler k\u00f6nnen abstimmen.");
            return true;
        }

        // Status lines come ready-made from the vote manager and are sent one by one with the
        // prefix.
        if (sub.equals("status")) {
            for (String line : this.plugin.getVoteManager().getStatusLines()) {
                ColorUtil.sendPrefixed(sender, this.plugin, line);
            }
            return true;
        }

        // Everything after this check changes vote state, so it needs the admin permission even
        // though the command itself is open.
        if (!sender.hasPermission("minecraftalarm.admin")) {
            ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getConfig().getString("messages.no-permission", "&cNo permission."));
            return true;
        }

        if (sub.equals("cancel")) {
            ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getVoteManager().cancelVote(sender));
            return true;
        }

        // Any word other than cancel or start is reported as unknown, followed by the help.
        if (!sub.equals("start")) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&cUnbekannter Vote-Subcommand: &f" + sub);
            sendVoteHelp(sender);
            return true;
        }

        if (args.length < 3) {
            sendVoteTypesHelp(sender);
            return true;
        }

        String type = args[2].toLowerCase(Locale.ROOT);
        switch (type) {
            case "event" -> {
                // Without an event name, "random" is passed, the same word offered first in tab
                // completion.
                String eventName = args.length >= 4 ? args[3] : "random";
                ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getVoteManager().startEventVote(sender, eventName));
            }
            case "skipnight", "skip-night" -> ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getVoteManager().startSkipNightVote(sender));
            case "borderaggressive", "border-aggressive" -> {
                // The factor stays null when it is omitted, and the vote manager then applies its
                // own value. A given value must parse as a double such as "0.6", or the vote is
                // not started.
                Double factor = null;
                if (args.length >= 4) {
                    try {
                        factor = Double.parseDouble(args[3]);
                    } catch (NumberFormatException e) {
                        ColorUtil.sendPrefixed(sender, this.plugin, "&cFactor muss eine Zahl sein, z.B. &f0.6");
                        return true;
                    }
                }
                ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getVoteManager().startBorderAggressiveVote(sender, factor));
            }
            case "airdrop" -> ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getVoteManager().startAirdropVote(sender));
            case "safephaseskip", "safephase-skip" -> ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getVoteManager().startSafephaseSkipVote(sender));
            case "borderpause", "border-pause" -> ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getVoteManager().startBorderPauseVote(sender));
            case "borderresume", "border-resume" -> ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getVoteManager().startBorderResumeVote(sender));
            default -> {
                ColorUtil.sendPrefixed(sender, this.plugin, "&cUnbekannter Vote-Typ: &f" + type);
                sendVoteTypesHelp(sender);
            }
        }
        return true;
    }

    private boolean handleTeamLives(CommandSender sender, String[] args) {
        // Checks run in order: premium feature, argument present, then admin permission. A
        // non-admin who types no action therefore sees the usage before the no-permission text.
        if (!this.plugin.getPremiumManager().isPremiumFeatureEnabled("death.team-lives.enabled")) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&cTeam-Leben ist deaktiviert oder benötigt Premium.");
            return true;
        }

        if (args.length < 2) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm teamlives <set|add|take|get|list> ...");
            return true;
        }

        if (!sender.hasPermission("minecraftalarm.admin")) {
            ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getConfig().getString("messages.no-permission", "&cNo permission."));
            return true;
        }

        // The team manager returns Integer.MIN_VALUE for an unknown team
        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "set" -> {
                if (args.length < 4) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm teamlives set <team> <leben>");
                    return true;
                }
                try {
                    // set passes the parsed number unchanged and reports whatever setLives
                    // returns.
                    int newLives = Integer.parseInt(args[3]);
                    // The reply shows the manager's result, not the typed number, so whatever
                    // setLives stored is echoed back.
                    int result = this.plugin.getTeamManager().setLives(args[2], newLives);
                    if (result == Integer.MIN_VALUE) {
                        ColorUtil.sendPrefixed(sender, this.plugin, "&cTeam nicht gefunden.");
                        return true;
                    }
                    ColorUtil.sendPrefixed(sender, this.plugin, "&aTeam-Leben gesetzt: &f" + args[2] + " &7-> &f" + result);
                } catch (NumberFormatException e) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cBitte eine gültige Zahl angeben.");
                }
            }
            case "add" -> {
                if (args.length < 4) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm teamlives add <team> <anzahl>");
                    return true;
                }
                try {
                    int amount = Integer.parseInt(args[3]);
                    // Negative amounts are refused so that add only raises lives. Lowering is done
                    // through take.
                    if (amount < 0) {
                        ColorUtil.sendPrefixed(sender, this.plugin, "&cNur positive Zahlen erlaubt.");
                        return true;
                    }
                    int result = this.plugin.getTeamManager().addLives(args[2], amount);
                    if (result == Integer.MIN_VALUE) {
                        ColorUtil.sendPrefixed(sender, this.plugin, "&cTeam nicht gefunden.");
                        return true;
                    }
                    ColorUtil.sendPrefixed(sender, this.plugin, "&aTeam-Leben erhöht: &f" + args[2] + " &7-> &f" + result);
                } catch (NumberFormatException e) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cBitte eine gültige Zahl angeben.");
                }
            }
            case "take", "remove" -> {
                if (args.length < 4) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm teamlives take <team> <anzahl>");
                    return true;
                }
                try {
                    int amount = Integer.parseInt(args[3]);
                    if (amount < 0) {
                        ColorUtil.sendPrefixed(sender, this.plugin, "&cNur positive Zahlen erlaubt.");
                        return true;
                    }
                    // take is an add with the negated amount, e.g. "take 3" calls
                    // addLives(team, -3). "remove" is an alias that tab completion does not
                    // offer.
                    int result = this.plugin.getTeamManager().addLives(args[2], -amount);
                    if (result == Integer.MIN_VALUE) {
                        ColorUtil.sendPrefixed(sender, this.plugin, "&cTeam nicht gefunden.");
                        return true;
                    }
                    ColorUtil.sendPrefixed(sender, this.plugin, "&aTeam-Leben verringert: &f" + args[2] + " &7-> &f" + result);
                } catch (NumberFormatException e) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cBitte eine gültige Zahl angeben.");
                }
            }
            case "get" -> {
                if (args.length < 3) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm teamlives get <team>");
                    return true;
                }
                int result = this.plugin.getTeamManager().getTeamLives(args[2]);
                if (result == Integer.MIN_VALUE) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cTeam nicht gefunden.");
                    return true;
                }
                // Negative lives are shown as 0, so a team at -2 reads "hat 0 Leben".
                ColorUtil.sendPrefixed(sender, this.plugin, "&7Team &f" + args[2] + " &7hat &f" + Math.max(0, result) + " &7Leben.");
            }
            case "list" -> {
                ColorUtil.sendPrefixed(sender, this.plugin, "&6&lTeam-Leben Übersicht:");
                // Iterates every team in the manager's map and prints its prefix, name and lives,
                // with negative values clamped to 0.
                for (var entry : this.plugin.getTeamManager().getTeams().entrySet()) {
                    Team team = entry.getValue();
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7- &f" + team.getPrefix() + " &8(" + team.getName() + ") &7= &f" + Math.max(0, team.getLives()));
                }
            }
            default -> ColorUtil.sendPrefixed(sender, this.plugin, "&cUnbekannter Subcommand. Nutze: set, add, take, get, list");
        }
        return true;
    }

    /**
     * Checks the admin permission before the premium feature, the reverse of handleTeamLives, so
     * non-admins never learn whether the feature is on.
     */
    private boolean handleSpectools(CommandSender sender, String[] args) {
        if (!sender.hasPermission("minecraftalarm.admin")) {
            ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getConfig().getString("messages.no-permission", "&cNo permission."));
            return true;
        }

        if (!this.plugin.getPremiumManager().isPremiumFeatureEnabled("spectator-tools.enabled")) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&cSpectator-Tools sind deaktiviert oder benötigen Premium.");
            return true;
        }

        if (args.length < 2 || args[1].equalsIgnoreCase("help")) {
            sendSpectoolsHelp(sender);
            return true;
        }

        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "heatmap" -> {
                // The limit defaults to 10 when omitted. A word that is not a number stops the
                // command. The parsed value, including 0 or negative, goes to the manager
                // unchecked.
                int limit = 10;
                if (args.length >= 3) {
                    try {
                        limit = Integer.parseInt(args[2]);
                    } catch (NumberFormatException e) {
                        ColorUtil.sendPrefixed(sender, this.plugin, "&cLimit muss eine Zahl sein.");
                        return true;
                    }
                }
                // The world filter is null when omitted, leaving it to the manager to decide what
                // an unfiltered heatmap covers.
                String world = args.length >= 4 ? args[3] : null;
                for (String line : this.plugin.getSpectatorToolsManager().getHeatmapLines(limit, world)) {
                    ColorUtil.sendPrefixed(sender, this.plugin, line);
                }
            }
            case "path" -> {
                if (args.length < 3) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm spectools path <teamId> [points]");
                    return true;
                }
                // The team id at index 2 is required. The point count defaults to 8 and is parsed
                // like the other numeric arguments.
                int points = 8;
                if (args.length >= 4) {
                    try {
                        points = Integer.parseInt(args[3]);
                    } catch (NumberFormatException e) {
                        ColorUtil.sendPrefixed(sender, this.plugin, "&cPoints muss eine Zahl sein.");
                        return true;
                    }
                }
                for (String line : this.plugin.getSpectatorToolsManager().getTeamPathLines(args[2], points)) {
                    ColorUtil.sendPrefixed(sender, this.plugin, line);
                }
            }
            case "kills" -> {
                int limit = 10;
                if (args.length >= 3) {
                    try {
                        limit = Integer.parseInt(args[2]);
                    } catch (NumberFormatException e) {
                        ColorUtil.sendPrefixed(sender, this.plugin, "&cLimit muss eine Zahl sein.");
                        return true;
                    }
                }
                for (String line : this.plugin.getSpectatorToolsManager().getKillLines(limit)) {
                    ColorUtil.sendPrefixed(sender, this.plugin, line);
                }
            }
            case "replay" -> {
                if (!(sender instanceof Player spectator)) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cNur Spieler können die Replay-Kamera nutzen.");
                    return true;
                }
                // Index 0 is the default and is passed to replayKill, which also receives the
                // player to move.
                int index = 0;
                if (args.length >= 3) {
                    try {
                        index = Integer.parseInt(args[2]);
                    } catch (NumberFormatException e) {
                        ColorUtil.sendPrefixed(sender, this.plugin, "&cIndex muss eine Zahl sein.");
                        return true;
                    }
                }
                ColorUtil.sendPrefixed(sender, this.plugin, this.plugin.getSpectatorToolsManager().replayKill(spectator, index));
            }
            case "votepanel" -> {
                if (!(sender instanceof Player player)) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cNur Spieler können das Live-Vote-Panel nutzen.");
                    return true;
                }
                // A missing word or "status" shows the current state. "on" and "off" switch it,
                // and any other word gets the invalid-value message.
                if (args.length < 3 || args[2].equalsIgnoreCase("status")) {
                    boolean enabled = this.plugin.getSpectatorToolsManager().isVotePanelEnabled(player);
                    ColorUtil.sendPrefixed(player, this.plugin, "&7Live-Vote-Panel: " + (enabled ? "&aAKTIV" : "&cINAKTIV"));
                    ColorUtil.sendPrefixed(player, this.plugin, "&7Benutzung: &f/alarm spectools votepanel <on|off|status>");
                    return true;
                }
                if (args[2].equalsIgnoreCase("on")) {
                    ColorUtil.sendPrefixed(player, this.plugin, this.plugin.getSpectatorToolsManager().setVotePanel(player, true));
                    return true;
                }
                if (args[2].equalsIgnoreCase("off")) {
                    ColorUtil.sendPrefixed(player, this.plugin, this.plugin.getSpectatorToolsManager().setVotePanel(player, false));
                    return true;
                }
                ColorUtil.sendPrefixed(player, this.plugin, "&cUnbekannter Wert. Nutze &fon&c, &foff &coder &fstatus&c.");
            }
            default -> {
                ColorUtil.sendPrefixed(sender, this.plugin, "&cUnbekannter Subcommand. Nutze: heatmap, path, kills, replay, votepanel");
                ColorUtil.sendPrefixed(sender, this.plugin, "&7Tipp: &f/alarm spectools help");
            }
        }
        return true;
    }

    /**
     * Reached only after the admin gate. Status is read from two config keys with false as the
     * default, so a missing key shows AUS.
     */
    private boolean handleDeadchat(CommandSender sender, String[] args) {
        if (args.length < 2 || args[1].equalsIgnoreCase("status")) {
            boolean chat = this.plugin.getConfig().getBoolean("death.chat.allow-when-dead", false);
            boolean voice = this.plugin.getConfig().getBoolean("death.chat.allow-voicechat-when-dead", false);
            ColorUtil.sendPrefixed(sender, this.plugin, "&6&lDeadchat Status");
            ColorUtil.sendPrefixed(sender, this.plugin, "&7Chat für ausgeschiedene Spieler: " + (chat ? "&aAN" : "&cAUS"));
            ColorUtil.sendPrefixed(sender, this.plugin, "&7Voicechat für ausgeschiedene Spieler: " + (voice ? "&aAN" : "&cAUS"));
            ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm deadchat <chat|voice> <on|off|toggle>");
            return true;
        }

        String type = args[1].toLowerCase(Locale.ROOT);
        if (!type.equals("chat") && !type.equals("voice")) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&cUnbekannter Typ. Nutze &fchat&c oder &fvoice&c.");
            return true;
        }

        if (args.length < 3) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm deadchat " + type + " <on|off|toggle>");
            return true;
        }

        // chat and voice each map to their own config key. Both are read with a false default, so
        // toggle on a missing key turns it on.
        String path = type.equals("chat") ? "death.chat.allow-when-dead" : "death.chat.allow-voicechat-when-dead";
        boolean current = this.plugin.getConfig().getBoolean(path, false);
        // The switch yields a Boolean and null marks an unrecognised word. A primitive here could
        // not represent that "no value" case.
        Boolean parsed = switch (args[2].toLowerCase(Locale.ROOT)) {
            case "on" -> true;
            case "off" -> false;
            case "toggle" -> !current;
            default -> null;
        };
        // Nothing is written for an invalid value, so the config and the players stay as they
        // were.
        if (parsed == null) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&cUngültiger Wert. Nutze &fon&c, &foff &coder &ftoggle&c.");
            return true;
        }

        // The config is set and saved first; DeathManager reads it live and re-applies it to the
        // online players, so the change takes effect without a plugin reload.
        this.plugin.getConfig().set(path, parsed);
        this.plugin.saveConfig();
        this.plugin.getDeathManager().refreshAllPlayers();
        String label = type.equals("chat") ? "Dead-Chat" : "Dead-Voicechat";
        ColorUtil.sendPrefixed(sender, this.plugin, "&a" + label + " ist jetzt " + (parsed ? "&aAN" : "&cAUS") + "&a.");
        return true;
    }

    /**
     * The adminteam help also lists teammember, because the two commands cover assigning players
     * to teams between them.
     */
    private void sendAdminTeamHelp(CommandSender sender) {
        ColorUtil.sendPrefixed(sender, this.plugin, "&c&lAdmin-Team-Befehle");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm adminteam <spieler> <team> &8- &7Spieler Team zuweisen; Team wird bei Bedarf erstellt");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm teammember <spieler> <team> &8- &7Spieler in bestehendes Team verschieben");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm adminteam ownership <team> <owner> &8- &7Team-Captain setzen");
        ColorUtil.sendPrefixed(sender, this.plugin, "&f/alarm adminteam delete <team> &8- &7Gesamtes Team loeschen");
    }

    // Resolves a shortened application id (as shown in the list) to the full id
    private String findApplicationId(String shortId) {
        for (TeamInvite inv : this.plugin.getApplicationManager().getApplications()) {
            // A short id from the listing matches by case-sensitive prefix, and the full id
            // matches ignoring case. Given "a1b2c3d4", the first application whose id starts with
            // those characters wins, in list order.
            if (inv.getId().startsWith(shortId) || inv.getId().equalsIgnoreCase(shortId)) {
                return inv.getId();
            }
        }
        // No application matched, and the caller replies with the not-found message.
        return null;
    }

    /**
     * Writes a boolean to the given config path and saves it. name is used only in the usage and
     * confirmation text.
     */
    private boolean toggleBlocker(CommandSender sender, String[] args, String name, String configPath) {
        if (args.length < 2) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm " + name + " <on|off>");
            // With no value given, the current flag is shown along with the usage. A missing key
            // is read as OFF.
            boolean current = this.plugin.getConfig().getBoolean(configPath, false);
            ColorUtil.sendPrefixed(sender, this.plugin, "&7Aktuell: " + (current ? "&aON" : "&cOFF"));
            return true;
        }

        String value = args[1].toLowerCase(Locale.ROOT);
        if (!value.equals("on") && !value.equals("off")) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&cUngültiger Wert. Nutze &fon &coder &foff&c.");
            return true;
        }

        // Only "on" and "off" pass the check above, so enabled is true only for "on".
        boolean enabled = value.equals("on");
        this.plugin.getConfig().set(configPath, enabled);
        this.plugin.saveConfig();
        // The name's first letter is capitalised for the message, so "nether" gives
        // "Nether-Blocker ist jetzt ...".
        ColorUtil.sendPrefixed(sender, this.plugin, "&a" + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "-Blocker ist jetzt " + (enabled ? "&aAKTIVIERT" : "&cDEAKTIVIERT") + "&a.");
        return true;
    }

    /**
     * Works the same way as toggleBlocker, but for debug.enabled, and "status" is accepted as an
     * explicit word.
     */
    private boolean handleDebug(CommandSender sender, String[] args) {
        if (args.length < 2 || args[1].equalsIgnoreCase("status")) {
            boolean current = this.plugin.getConfig().getBoolean("debug.enabled", false);
            ColorUtil.sendPrefixed(sender, this.plugin, "&7Debug-Modus: " + (current ? "&aON" : "&cOFF"));
            ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm debug <on|off|status>");
            return true;
        }

        String value = args[1].toLowerCase(Locale.ROOT);
        if (!value.equals("on") && !value.equals("off")) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&cUngültiger Wert. Nutze &fon&c, &foff &coder &fstatus&c.");
            return true;
        }

        boolean enabled = value.equals("on");
        // The flag is written and saved. Whatever reads debug.enabled sees the new value from then
        // on.
        this.plugin.getConfig().set("debug.enabled", enabled);
        this.plugin.saveConfig();
        ColorUtil.sendPrefixed(sender, this.plugin, "&aDebug-Modus ist jetzt " + (enabled ? "&aAKTIVIERT" : "&cDEAKTIVIERT") + "&a.");
        return true;
    }

    /**
     * Every graves action, including help, is refused unless the premium feature check for
     * graves.enabled passes.
     */
    private boolean handleGraves(CommandSender sender, String[] args) {
        if (!this.plugin.getPremiumManager().isPremiumFeatureEnabled("graves.enabled")) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&cGraves ist in der Config deaktiviert oder benötigt Premium.");
            return true;
        }

        if (args.length < 2 || args[1].equalsIgnoreCase("help")) {
            sendGravesHelp(sender);
            return true;
        }

        if (args[1].equalsIgnoreCase("info")) {
            ColorUtil.sendPrefixed(sender, this.plugin, "&6&lGraves Konfiguration:");
            // info reads each key with its own default, e.g. interaction type 1 and TTL 30 minutes
            // when the keys are missing.
            ColorUtil.sendPrefixed(sender, this.plugin, "&7Status: &a" + (this.plugin.getConfig().getBoolean("graves.enabled", false) ? "ENABLED" : "DISABLED"));
            // The stored interaction code is turned into its German label by interactionName.
            // Codes outside 0 to 2 show "Unbekannt".
            ColorUtil.sendPrefixed(sender, this.plugin, "&7Interaction-Type: &e" + interactionName(this.plugin.getConfig().getInt("graves.interaction-type", 1)));
            ColorUtil.sendPrefixed(sender, this.plugin, "&7TTL: &e" + this.plugin.getConfig().getInt("graves.ttl-minutes", 30) + " Minuten");
            ColorUtil.sendPrefixed(sender, this.plugin, "&7Auto-Drop on Expiry: &a" + (this.plugin.getConfig().getBoolean("graves.auto-drop-on-expiry", true) ? "JA" : "NEIN"));
            ColorUtil.sendPrefixed(sender, this.plugin, "&7Zugriff: &e" + (this.plugin.getConfig().getBoolean("graves.allow-any-player-access", false) ? "ALLE SPIELER" : "NUR OWNER"));
            ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm graves <ttl|interaction|access> <value>");
            return true;
        }

        String action = args[1].toLowerCase(Locale.ROOT);
        if (action.equals("ttl")) {
            if (args.length < 3) {
                ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm graves ttl <minuten>&7 (0 = unendlich)");
                return true;
            }
            try {
                int minutes = Integer.parseInt(args[2]);
                // Zero is kept as a valid TTL, which the usage text calls unlimited. Only negative
                // values are refused.
                if (minutes < 0) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cNegative Werte sind nicht erlaubt.");
                    return true;
                }
                this.plugin.getConfig().set("graves.ttl-minutes", minutes);
                this.plugin.saveConfig();
                ColorUtil.sendPrefixed(sender, this.plugin, "&aGraves TTL auf &e" + minutes + " Minuten &agesetzt.");
            } catch (NumberFormatException e) {
                ColorUtil.sendPrefixed(sender, this.plugin, "&cBitte geben Sie eine gültige Zahl ein.");
            }
            return true;
        }

        if (action.equals("interaction")) {
            if (args.length < 3) {
                ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm graves interaction <0|1|2>");
                ColorUtil.sendPrefixed(sender, this.plugin, "&70 = &eDirekt Droppen");
                ColorUtil.sendPrefixed(sender, this.plugin, "&71 = &eGUI zum Ausw\u00e4hlen");
                ColorUtil.sendPrefixed(sender, this.plugin, "&72 = &eGUI + Auto-Despawn nach Zeit");
                return true;
            }
            try {
                int type = Integer.parseInt(args[2]);
                // Only 0, 1 and 2 are stored, the codes interactionName knows, so the info line
                // never shows "Unbekannt" after this command.
                if (type < 0 || type > 2) {
                    ColorUtil.sendPrefixed(sender, this.plugin, "&cBitte w\u00e4hlen Sie 0, 1 oder 2.");
                    return true;
                }
                this.plugin.getConfig().set("graves.interaction-type", type);
                this.plugin.saveConfig();
                ColorUtil.sendPrefixed(sender, this.plugin, "&aGraves Interaction-Type auf &e" + interactionName(type) + " &agesetzt.");
            } catch (NumberFormatException e) {
                ColorUtil.sendPrefixed(sender, this.plugin, "&cBitte geben Sie eine g\u00fcltige Zahl ein.");
            }
            return true;
        }

        if (action.equals("access")) {
            if (args.length < 3) {
                ColorUtil.sendPrefixed(sender, this.plugin, "&7Benutzung: &f/alarm graves access <owner|all>");
                return true;
            }
            String mode = args[2].toLowerCase(Locale.ROOT);
            if (!mode.equals("owner") && !mode.equals("all")) {
                ColorUtil.sendPrefixed(sender, this.plugin, "&cUngültiger Wert. Nutze &fowner &coder &fall&c.");
                return true;
            }
            // "all" stores true for any-player access and "owner" stores false. The reply is
            // chosen from that same flag.
            boolean allowAll = mode.equals("all");
            this.plugin.getConfig().set("graves.allow-any-player-access", allowAll);
            this.plugin.saveConfig();
            ColorUtil.sendPrefixed(sender, this.plugin, allowAll
                    ? "&aGrave-Zugriff ist jetzt f\u00fcr alle Spieler erlaubt."
                    : "&aGrave-Zugriff ist jetzt nur f\u00fcr den Owner erlaubt.");
            return true;
        }

        ColorUtil.sendPrefixed(sender, this.plugin, "&cUnbekannter Subcommand. Nutze &finfo&c, &fttl&c, &finteraction &coder &faccess&c.");
        ColorUtil.sendPrefixed(sender, this.plugin, "&7Tipp: &f/alarm graves help");
        return true;
    }

    /**
     * Turns the grave interaction code into a label for messages. Any code other than 0, 1 or 2
     * falls to "Unbekannt".
     */
    private String interactionName(int interactionType) {
        return switch (interactionType) {
            case 0 -> "Direktes Droppen";
            case 1 -> "GUI (Standard)";
            case 2 -> "GUI + Auto-Despawn";
            default -> "Unbekannt";
        };
    }

    /**
     * Keeps the options whose lowercase form starts with the lowercase input, in their original
     * order. Options ["start", "stop", "safephase"] with input "ST" give start and stop. An empty
     * input keeps every option.
     */
    private List<String> filterByPrefix(List<String> options, String input) {
        String prefix = input.toLowerCase(Locale.ROOT);
        // The result is collected into a new ArrayList, so it is mutable even when the options
        // came from an immutable List.of.
        return options.stream()
                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(prefix))
                .collect(Collectors.toCollection(ArrayList::new));
    }
}
