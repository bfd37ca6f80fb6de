package vote;

import app.messages.ColorUtil;
import app.messages.MessageSender;

import com.zennotor.alarm.MinecraftAlarm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs at most one vote at a time. Each vote type has its own cooldown, counted from when a vote
 * of that type was last started.
 */
public class VoteManager {

    private enum VoteType {
        START_EVENT,
        SKIP_NIGHT,
        BORDER_AGGRESSIVE,
        AIRDROP_SPAWN,
        SAFEPHASE_SKIP,
        BORDER_PAUSE,
        BORDER_RESUME
    }

    private final MinecraftAlarm plugin;

    private boolean votesEnabled;
    private int durationSeconds;
    private double requiredMajority;

    private boolean nextEventEnabled;
    private boolean skipNightEnabled;
    private boolean borderAggressiveEnabled;
    private boolean airdropSpawnEnabled;
    private boolean safephaseSkipEnabled;
    private boolean borderPauseEnabled;
    private boolean borderResumeEnabled;
    private double borderAggressiveFactor;
    private int defaultCooldown;
    private final Map<VoteType, Integer> cooldowns = new HashMap<>();
    private final Map<VoteType, Long> lastStarted = new HashMap<>();

    private VoteSession activeVote;

    public VoteManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
        loadConfig();
    }

    public void loadConfig() {
        votesEnabled = plugin.getConfig().getBoolean("votes.enabled", true);
        // Votes last at least 10 seconds, however low the configured value.
        durationSeconds = Math.max(10, plugin.getConfig().getInt("votes.duration-seconds", 45));
        // The config holds a percentage, so 66 becomes 0.66.
        requiredMajority = plugin.getConfig().getDouble("votes.required-majority-percent", 50.0) / 100.0;

        nextEventEnabled = plugin.getConfig().getBoolean("votes.options.next-event", true);
        skipNightEnabled = plugin.getConfig().getBoolean("votes.options.skip-night", true);
        borderAggressiveEnabled = plugin.getConfig().getBoolean("votes.options.border-aggressive", true);
        airdropSpawnEnabled = plugin.getConfig().getBoolean("votes.options.airdrop-spawn", true);
        safephaseSkipEnabled = plugin.getConfig().getBoolean("votes.options.safephase-skip", true);
        borderPauseEnabled = plugin.getConfig().getBoolean("votes.options.border-pause", true);
        borderResumeEnabled = plugin.getConfig().getBoolean("votes.options.border-resume", true);
        borderAggressiveFactor = plugin.getConfig().getDouble("votes.options.border-aggressive-factor", 0.6);
        defaultCooldown = Math.max(0, plugin.getConfig().getInt("votes.cooldown-seconds-default", 60));
        cooldowns.clear();
        cooldowns.put(VoteType.START_EVENT, getCooldownSetting("votes.cooldown-seconds.next-event", defaultCooldown));
        cooldowns.put(VoteType.SKIP_NIGHT, getCooldownSetting("votes.cooldown-seconds.skip-night", defaultCooldown));
        cooldowns.put(VoteType.BORDER_AGGRESSIVE, getCooldownSetting("votes.cooldown-seconds.border-aggressive", defaultCooldown));
        cooldowns.put(VoteType.AIRDROP_SPAWN, getCooldownSetting("votes.cooldown-seconds.airdrop-spawn", defaultCooldown));
        cooldowns.put(VoteType.SAFEPHASE_SKIP, getCooldownSetting("votes.cooldown-seconds.safephase-skip", defaultCooldown));
        cooldowns.put(VoteType.BORDER_PAUSE, getCooldownSetting("votes.cooldown-seconds.border-pause", defaultCooldown));
        cooldowns.put(VoteType.BORDER_RESUME, getCooldownSetting("votes.cooldown-seconds.border-resume", defaultCooldown));

        // A value of 100 percent or more would ask for more yes votes than there are eligible
        // players, so any value outside the open range falls back to a simple majority.
        if (requiredMajority <= 0.0 || requiredMajority >= 1.0) {
            requiredMajority = 0.5;
        }
        // The factor is shown as round((1 - factor) * 100) percent faster, so 0.6 is announced as
        // 40%. Only values strictly between 0 and 1 are accepted.
        if (borderAggressiveFactor <= 0.0 || borderAggressiveFactor >= 1.0) {
            borderAggressiveFactor = 0.6;
        }
    }

    public boolean isVotesEnabled() {
        return votesEnabled;
    }

    public boolean hasActiveVote() {
        return activeVote != null;
    }

    /**
     * Cancels the pending timeout so it cannot fire after shutdown.
     */
    public void shutdown() {
        if (activeVote != null) {
            activeVote.cancel();
            activeVote = null;
        }
    }

    public String startEventVote(CommandSender sender, String eventName) {
        if (!votesEnabled) {
            return "&cVotes sind deaktiviert.";
        }
        if (!nextEventEnabled) {
            return "&cEvent-Votes sind deaktiviert.";
        }
        if (activeVote != null) {
            return "&cEs läuft bereits ein Vote.";
        }

        String chosenEvent = eventName;
        // An empty value or "random" resolves to a concrete event now, so the announcement and the
        // execution name the same event.
        if (chosenEvent == null || chosenEvent.isBlank() || chosenEvent.equalsIgnoreCase("random")) {
            chosenEvent = pickRandomEvent();
            if (chosenEvent == null) {
                return "&cKeine Events verfügbar.";
            }
        } else {
            // Event names are compared in lower case. The error message repeats the player's
            // original spelling.
            chosenEvent = chosenEvent.toLowerCase(Locale.ROOT);
            if (!plugin.getEventManager().getEventNames().contains(chosenEvent)) {
                return "&cUnbekanntes Event: &f" + eventName;
            }
        }
        return startVote(sender, VoteType.START_EVENT, chosenEvent, "&6Vote gestartet: &eNächstes Event = &f" + chosenEvent + "&e?");
    }

    public String startSkipNightVote(CommandSender sender) {
        if (!votesEnabled) {
            return "&cVotes sind deaktiviert.";
        }
        if (!skipNightEnabled) {
            return "&cSkip-Night-Votes sind deaktiviert.";
        }
        if (activeVote != null) {
            return "&cEs läuft bereits ein Vote.";
        }
        return startVote(sender, VoteType.SKIP_NIGHT, null, "&6Vote gestartet: &eNacht überspringen?");
    }

    public String startBorderAggressiveVote(CommandSender sender, Double customFactor) {
        if (!votesEnabled) {
            return "&cVotes sind deaktiviert.";
        }
        if (!borderAggressiveEnabled) {
            return "&cBorder-Aggressive-Votes sind deaktiviert.";
        }
        if (activeVote != null) {
            return "&cEs läuft bereits ein Vote.";
        }

        double factor = customFactor == null ? borderAggressiveFactor : customFactor;
        // Rounded to the two decimals that are stored, so 0.004 is refused as 0.
        factor = Math.round(factor * 100.0) / 100.0;
        if (factor <= 0.0 || factor >= 1.0) {
            return "&cFactor muss zwischen 0 und 1 liegen, z.B. &f0.6";
        }
        // Formatted with the US locale so the decimal point is a dot. A comma would make
        // Double.parseDouble fail later, and the default factor would be used instead. Two
        // decimals are kept, so 0.625 is stored as "0.63".
        String factorArg = String.format(java.util.Locale.US, "%.2f", factor);
        int percent = (int) Math.round((1.0 - factor) * 100.0);
        return startVote(sender, VoteType.BORDER_AGGRESSIVE, factorArg,
                "&6Vote gestartet: &eBorder aggressiver machen? &7(" + percent + "% schneller)");
    }

    public String startAirdropVote(CommandSender sender) {
        if (!votesEnabled) {
            return "&cVotes sind deaktiviert.";
        }
        if (!airdropSpawnEnabled) {
            return "&cAirdrop-Votes sind deaktiviert.";
        }
        if (activeVote != null) {
            return "&cEs läuft bereits ein Vote.";
        }
        return startVote(sender, VoteType.AIRDROP_SPAWN, null, "&6Vote gestartet: &eSofort einen Airdrop spawnen?");
    }

    public String startSafephaseSkipVote(CommandSender sender) {
        if (!votesEnabled) {
            return "&cVotes sind deaktiviert.";
        }
        if (!safephaseSkipEnabled) {
            return "&cSafephase-Skip-Votes sind deaktiviert.";
        }
        if (activeVote != null) {
            return "&cEs läuft bereits ein Vote.";
        }
        return startVote(sender, VoteType.SAFEPHASE_SKIP, null, "&6Vote gestartet: &eSafephase überspringen?");
    }

    public String startBorderPauseVote(CommandSender sender) {
        if (!votesEnabled) {
            return "&cVotes sind deaktiviert.";
        }
        if (!borderPauseEnabled) {
            return "&cBorder-Pause-Votes sind deaktiviert.";
        }
        if (activeVote != null) {
            return "&cEs läuft bereits ein Vote.";
        }
        return startVote(sender, VoteType.BORDER_PAUSE, null, "&6Vote gestartet: &eBorder pausieren?");
    }

    public String startBorderResumeVote(CommandSender sender) {
        if (!votesEnabled) {
            return "&cVotes sind deaktiviert.";
        }
        if (!borderResumeEnabled) {
            return "&cBorder-Resume-Votes sind deaktiviert.";
        }
        if (activeVote != null) {
            return "&cEs läuft bereits ein Vote.";
        }
        return startVote(sender, VoteType.BORDER_RESUME, null, "&6Vote gestartet: &eBorder fortsetzen?");
    }

    public String castVote(Player player, boolean accepted) {
        if (!votesEnabled) {
            return "&cVotes sind deaktiviert.";
        }
        if (activeVote == null) {
            return "&cAktuell läuft kein Vote.";
        }
        if (!activeVote.eligiblePlayers.contains(player.getUniqueId())) {
            return "&cDu bist für diesen Vote nicht stimmberechtigt.";
        }

        // A second vote from the same player overwrites the first, so players can change their
        // answer.
        activeVote.votes.put(player.getUniqueId(), accepted);

        int yes = countVotes(true);
        int no = countVotes(false);
        ColorUtil.sendPrefixed(player, plugin, "&aDeine Stimme wurde gezählt: " + (accepted ? "&aJA" : "&cNEIN"));

        // This may end the vote and broadcast the result before the tally below is returned. The
        // tally still shows the counts as they were before the vote finished.
        evaluateVotes(yes, no);
        return "&7Vote-Stand: &a" + yes + " Ja &8| &c" + no + " Nein";
    }

    /**
     * Cancelling does not reset the cooldown of the vote type.
     */
    public String cancelVote(CommandSender sender) {
        if (activeVote == null) {
            return "&cKein aktiver Vote.";
        }
        // The description is read before activeVote is cleared.
        String description = activeVote.description;
        activeVote.cancel();
        activeVote = null;
        MessageSender.broadcast(plugin, "announcements", "&cVote abgebrochen: &f" + description);
        return "&aVote wurde abgebrochen.";
    }

    public String getStatus() {
        List<String> lines = getStatusLines();
        return lines.isEmpty() ? "&7Kein aktiver Vote." : lines.getFirst();
    }

    public List<String> getStatusLines() {
        List<String> lines = new ArrayList<>();
        if (activeVote == null) {
            lines.add("&7Kein aktiver Vote.");
        } else {
            int yes = countVotes(true);
            int no = countVotes(false);
            int required = requiredVotes(activeVote.eligiblePlayers.size());
            // Integer division drops partial seconds. The clamp shows 0 if the timeout task runs
            // late.
            long remaining = Math.max(0L, (activeVote.endTime - System.currentTimeMillis()) / 1000L);
            lines.add("&7Aktiver Vote: &f" + activeVote.description + " &8| &aJa: " + yes + " &8| &cNein: " + no + " &8| &7Benötigt: &f" + required + " &8| &7Rest: &f" + remaining + "s");
        }

        lines.add("&7Cooldowns:");
        for (VoteType type : VoteType.values()) {
            long remaining = remainingCooldown(type);
            // Types without a cooldown get their own label, whatever their last start time.
            if (cooldowns.getOrDefault(type, defaultCooldown) <= 0) {
                lines.add("&8- &f" + getTypeKey(type) + ": &abereit &8(kein Cooldown)");
                continue;
            }
            if (remaining <= 0L) {
                lines.add("&8- &f" + getTypeKey(type) + ": &abereit");
            } else {
                lines.add("&8- &f" + getTypeKey(type) + ": &e" + remaining + "s");
            }
        }
        return lines;
    }

    private String startVote(CommandSender sender, VoteType type, String argument, String description) {
        // The cooldown is checked before eligibility, so a blocked type reports its cooldown even
        // when nobody could vote.
        String cooldownMessage = cooldownMessage(type);
        if (cooldownMessage != null) {
            return cooldownMessage;
        }

        // The eligible set is fixed when the vote starts. Players who join later, or whose state
        // changes afterwards, neither gain nor lose their vote.
        Set<UUID> eligible = Bukkit.getOnlinePlayers().stream()
                .filter(this::canVote)
                .map(OfflinePlayer::getUniqueId)
                .collect(Collectors.toSet());

        if (eligible.isEmpty()) {
            return "&cKeine stimmberechtigten Spieler online (nur aktive Nicht-Spectator).";
        }

        VoteSession session = new VoteSession(
                type,
                argument,
                description,
                eligible,
                System.currentTimeMillis() + durationSeconds * 1000L
        );
        // Bukkit runs 20 ticks per second, so 45 seconds becomes a delay of 900 ticks.
        session.task = Bukkit.getScheduler().runTaskLater(plugin, this::onTimeout, durationSeconds * 20L);
        activeVote = session;
        // The cooldown starts with the vote, so it also applies after a vote that is rejected or
        // cancelled.
        lastStarted.put(type, System.currentTimeMillis());

        MessageSender.broadcast(plugin, "announcements", description);
        MessageSender.broadcast(plugin, "announcements", "&7Was passiert: &f" + describeEffect(type, argument));
        MessageSender.broadcast(plugin, "announcements", "&7Betroffen: &f" + describeAffected(type));
        MessageSender.broadcast(plugin, "announcements", "&7Stimme mit &f/alarm vote yes &7oder &f/alarm vote no&7. Dauer: &f" + durationSeconds + "s");

        // The sender may be null. The same text is also returned to the caller.
        if (sender != null) {
            ColorUtil.sendPrefixed(sender, plugin, "&aVote gestartet.");
        }
        return "&aVote gestartet.";
    }

    private String describeEffect(VoteType type, String argument) {
        return switch (type) {
            case START_EVENT -> "Startet direkt das Event '" + (argument == null || argument.isBlank() ? "random" : argument) + "'.";
            case SKIP_NIGHT -> "Setzt die Uhrzeit auf Tag (Nacht wird übersprungen).";
            case BORDER_AGGRESSIVE -> {
                double factor = borderAggressiveFactor;
                if (argument != null && !argument.isBlank()) {
                    try {
                        factor = Double.parseDouble(argument);
                    } catch (NumberFormatException ignored) {
                    }
                }
                yield "Beschleunigt den aktuellen Border-Shrink um ca. " + (int) Math.round((1.0 - factor) * 100.0) + "%.";
            }
            case AIRDROP_SPAWN -> "Spawned sofort einen zufälligen Airdrop.";
            case SAFEPHASE_SKIP -> "Beendet die aktuelle Safephase sofort.";
            case BORDER_PAUSE -> "Pausiert die aktuelle Border-Bewegung.";
            case BORDER_RESUME -> "Setzt eine pausierte Border-Bewegung fort.";
        };
    }

    private String describeAffected(VoteType type) {
        return switch (type) {
            case START_EVENT, SKIP_NIGHT, BORDER_AGGRESSIVE, AIRDROP_SPAWN, SAFEPHASE_SKIP -> "Alle aktiven Spieler der Runde.";
            case BORDER_PAUSE, BORDER_RESUME -> "Alle aktiven Spieler indirekt über Border-Tempo/Position.";
        };
    }

    private void evaluateVotes(int yes, int no) {
        if (activeVote == null) {
            return;
        }

        int eligibleCount = activeVote.eligiblePlayers.size();
        int required = requiredVotes(eligibleCount);
        int totalCast = yes + no;
        // Only eligible players can cast votes, so totalCast never exceeds eligibleCount. The
        // clamp keeps remaining at zero or above.
        int remaining = Math.max(0, eligibleCount - totalCast);

        if (yes >= required) {
            finishVote(true, "&aVote angenommen.");
            return;
        }

        // Rejected early once the outstanding votes can no longer reach the required count
        if (yes + remaining < required) {
            // With 5 eligible and 3 required, three no votes leave 0 yes plus 2 outstanding, which
            // is below 3, so the vote is rejected at once.
            finishVote(false, "&cVote abgelehnt.");
        }
    }

    private void onTimeout() {
        if (activeVote == null) {
            return;
        }
        int yes = countVotes(true);
        int required = requiredVotes(activeVote.eligiblePlayers.size());
        // Only yes votes count here. Players who did not vote have the same effect as a no.
        boolean accepted = yes >= required;
        finishVote(accepted, accepted ? "&aVote angenommen (Timeout)." : "&cVote abgelehnt (Timeout).");
    }

    private void finishVote(boolean accepted, String resultMessage) {
        if (activeVote == null) {
            return;
        }
        // The vote is detached and its timeout cancelled before anything is broadcast or executed,
        // so the timeout cannot finish it a second time. A new vote may also start during
        // execution.
        VoteSession finishedVote = activeVote;
        finishedVote.cancel();
        activeVote = null;

        MessageSender.broadcast(plugin, "announcements", resultMessage + " &7(" + finishedVote.description + "&7)");
        if (!accepted) {
            return;
        }
        executeVote(finishedVote);
    }

    private void executeVote(VoteSession session) {
        switch (session.type) {
            case START_EVENT -> {
                // Checked again at execution time, because an event may have started while the
                // vote was running.
                if (plugin.getEventManager().isEventRunning()) {
                    MessageSender.broadcast(plugin, "announcements", "&cVote-Ergebnis konnte nicht ausgeführt werden: Event läuft bereits.");
                    return;
                }
                String eventName = session.argument;
                // Falls back to a random event if no name was stored.
                if (eventName == null || eventName.isBlank()) {
                    eventName = pickRandomEvent();
                }
                if (eventName == null) {
                    MessageSender.broadcast(plugin, "announcements", "&cVote-Ergebnis konnte nicht ausgeführt werden: Kein Event verfügbar.");
                    return;
                }
                plugin.getEventManager().startEvent(eventName, null);
            }
            case SKIP_NIGHT -> {
                World world = Bukkit.getWorld(plugin.getConfig().getString("alarm.world-name", "world"));
                // If the configured world is not loaded, the first loaded world is used instead.
                if (world == null && !Bukkit.getWorlds().isEmpty()) {
                    world = Bukkit.getWorlds().getFirst();
                }
                if (world == null) {
                    MessageSender.broadcast(plugin, "announcements", "&cVote-Ergebnis konnte nicht ausgeführt werden: Keine Welt gefunden.");
                    return;
                }
                // Time 1000 is early morning on the Minecraft day clock.
                world.setTime(1000L);
                MessageSender.broadcast(plugin, "announcements", "&eDie Nacht wurde übersprungen.");
            }
            case BORDER_AGGRESSIVE -> {
                double factor = borderAggressiveFactor;
                // An unparsable stored factor falls back to the configured default, the same
                // fallback describeEffect uses.
                if (session.argument != null && !session.argument.isBlank()) {
                    try {
                        factor = Double.parseDouble(session.argument);
                    } catch (NumberFormatException ignored) {
                    }
                }
                boolean applied = plugin.getBorderManager().accelerate(factor);
                if (!applied) {
                    MessageSender.broadcast(plugin, "announcements", "&cVote-Ergebnis konnte nicht ausgeführt werden: Border schrumpft gerade nicht.");
                } else {
                    int percent = (int) Math.round((1.0 - factor) * 100.0);
                    MessageSender.broadcast(plugin, "announcements", "&eBorder wurde aggressiver gestellt (&f" + percent + "% schneller&e).");
                }
            }
            case AIRDROP_SPAWN -> {
                // A missing airdrop manager is reported the same way as a failed spawn.
                boolean spawned = plugin.getAirdropManager() != null && plugin.getAirdropManager().spawnAirdrop();
                if (!spawned) {
                    MessageSender.broadcast(plugin, "announcements", "&cVote-Ergebnis konnte nicht ausgeführt werden: Airdrop konnte nicht gespawnt werden.");
                }
            }
            case SAFEPHASE_SKIP -> {
                boolean skipped = plugin.getAlarmManager().endSafePhase();
                if (!skipped) {
                    MessageSender.broadcast(plugin, "announcements", "&cVote-Ergebnis konnte nicht ausgeführt werden: Keine aktive Safephase.");
                }
            }
            case BORDER_PAUSE -> {
                boolean paused = plugin.getAlarmManager().pauseBorder();
                if (!paused) {
                    MessageSender.broadcast(plugin, "announcements", "&cVote-Ergebnis konnte nicht ausgeführt werden: Border konnte nicht pausiert werden.");
                } else {
                    MessageSender.broadcast(plugin, "announcements", "&eBorder wurde pausiert.");
                }
            }
            case BORDER_RESUME -> {
                boolean resumed = plugin.getAlarmManager().resumeBorder();
                if (!resumed) {
                    MessageSender.broadcast(plugin, "announcements", "&cVote-Ergebnis konnte nicht ausgeführt werden: Border konnte nicht fortgesetzt werden.");
                } else {
                    MessageSender.broadcast(plugin, "announcements", "&aBorder läuft wieder weiter.");
                }
            }
        }
    }

    private int countVotes(boolean value) {
        if (activeVote == null) {
            return 0;
        }
        int count = 0;
        for (Boolean vote : activeVote.votes.values()) {
            // Compares unboxed booleans. The map never holds null values, because
            // ConcurrentHashMap rejects them.
            if (vote == value) {
                count++;
            }
        }
        return count;
    }

    // More than the configured share of eligible players, but at least one
    private int requiredVotes(int eligibleCount) {
        // With majority 0.5, 4 eligible players need floor(2.0)+1 = 3 yes votes and 3 eligible
        // need floor(1.5)+1 = 2. The majority is kept below 1.0, so the result never exceeds the
        // eligible count and a vote can always pass.
        return Math.max(1, (int) Math.floor(eligibleCount * requiredMajority) + 1);
    }

    private String pickRandomEvent() {
        // Copied into a list so a random element can be picked by index. An empty result makes
        // callers report that no event is available.
        List<String> events = new ArrayList<>(plugin.getEventManager().getEventNames());
        if (events.isEmpty()) {
            return null;
        }
        return events.get(ThreadLocalRandom.current().nextInt(events.size()));
    }

    private int getCooldownSetting(String path, int defaultValue) {
        return Math.max(0, plugin.getConfig().getInt(path, defaultValue));
    }

    private String cooldownMessage(VoteType type) {
        long remaining = remainingCooldown(type);
        if (remaining <= 0) {
            return null;
        }
        return "&cDieser Vote-Typ ist im Cooldown. Bitte warte noch &f" + remaining + "s&c.";
    }

    /**
     * Returns 0 when the type has no cooldown or has never been started in this session. Cooldown
     * changes from loadConfig apply at once to running cooldowns, because start times are kept.
     */
    private long remainingCooldown(VoteType type) {
        int cooldownSeconds = cooldowns.getOrDefault(type, defaultCooldown);
        if (cooldownSeconds <= 0) {
            return 0L;
        }
        long started = lastStarted.getOrDefault(type, 0L);
        if (started <= 0L) {
            return 0L;
        }
        long elapsedMillis = System.currentTimeMillis() - started;
        long cooldownMillis = cooldownSeconds * 1000L;
        if (elapsedMillis >= cooldownMillis) {
            return 0L;
        }
        long remainingMillis = cooldownMillis - elapsedMillis;
        // Rounded up, so 1500 ms left shows as 2 s and a blocked type never shows 0.
        return Math.max(1L, (long) Math.ceil(remainingMillis / 1000.0));
    }

    private String getTypeKey(VoteType type) {
        return switch (type) {
            case START_EVENT -> "event";
            case SKIP_NIGHT -> "skipnight";
            case BORDER_AGGRESSIVE -> "borderaggressive";
            case AIRDROP_SPAWN -> "airdrop";
            case SAFEPHASE_SKIP -> "safephaseskip";
            case BORDER_PAUSE -> "borderpause";
            case BORDER_RESUME -> "borderresume";
        };
    }

    private boolean canVote(Player player) {
        if (player == null || !player.isOnline()) {
            return false;
        }
        // Spectators can never vote, even outside a round.
        if (player.getGameMode() == GameMode.SPECTATOR) {
            return false;
        }
        // Outside a running round every non-spectator may vote
        if (!plugin.getAlarmManager().isActive()) {
            return true;
        }
        // During a round, only players who are in a team and not eliminated may vote.
        return plugin.getTeamManager().hasTeam(player.getUniqueId())
                && !plugin.getDataManager().isEliminated(player.getUniqueId());
    }

    /**
     * State of one running vote. Votes are keyed by player UUID, and task is the pending timeout,
     * cleared once it has been cancelled.
     */
    private static final class VoteSession {
        private final VoteType type;
        private final String argument;
        private final String description;
        private final Set<UUID> eligiblePlayers;
        private final long endTime;
        private final Map<UUID, Boolean> votes = new ConcurrentHashMap<>();
        private BukkitTask task;

        private VoteSession(VoteType type, String argument, String description, Set<UUID> eligiblePlayers, long endTime) {
            this.type = type;
            this.argument = argument;
            this.description = description;
            this.eligiblePlayers = eligiblePlayers;
            this.endTime = endTime;
        }

        /**
         * Safe to call more than once, because the task is cleared after it is cancelled.
         */
        private void cancel() {
            if (task != null) {
                task.cancel();
                task = null;
            }
        }
    }
}
