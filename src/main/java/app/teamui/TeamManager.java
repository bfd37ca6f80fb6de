/*
 * Keeps the server's teams in memory and carries out the team commands on them: creating,
 * inviting, join requests, kicks, admin moves, renames, colours, team lives and elimination. Two
 * maps must stay in step: teams maps a lowercase id to its Team, and playerTeams maps each member
 * UUID back to that id. Most changing paths update both, persist through saveTeams, refresh
 * tab-list names and ask the scoreboard manager to redraw. The constructor runs reloadConfig first
 * so that teamMode and the flags read by the checks are set. The elimination paths mark a team as
 * out and broadcast a wipe. While the alarm is active and exactly one non-empty team remains, that
 * team is announced as winner, which stops the alarm and runs the end actions.
 */
package app.teamui;

import com.zennotor.alarm.MinecraftAlarm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.FireworkMeta;

import app.messages.ColorUtil;
import app.messages.MessageSender;
import app.model.Team;
import app.model.TeamSize;

public class TeamManager {
    private final MinecraftAlarm plugin;
    /**
     * Teams keyed by their lowercase id; lookups by name lowercase the input with Locale.ROOT
     * before they reach this map.
     */
    private final Map<String, Team> teams = new HashMap<>();
    /**
     * Reverse index from member UUID to team id; getTeam resolves through it, so a member missing
     * here counts as having no team.
     */
    private final Map<UUID, String> playerTeams = new HashMap<>();
    /**
     * At most one open invite per player: a newer invite overwrites the team id of an older one.
     */
    private final Map<UUID, String> pendingInvites = new HashMap<>();
    /**
     * Open join requests per team id. LinkedHashSet keeps arrival order for listing and rejects a
     * second request from the same player.
     */
    private final Map<String, Set<UUID>> joinRequests = new HashMap<>();
    /**
     * Epoch milliseconds until which a player may not send another join request; entries are never
     * removed except by loadTeams.
     */
    private final Map<UUID, Long> joinCooldowns = new HashMap<>();
    /**
     * Its size is Integer.MAX_VALUE for an unlimited mode, which isTeamFull, getTeamLabel and
     * randomizeTeams treat specially.
     */
    private TeamSize teamMode;
    private boolean friendlyFire;
    private boolean lockSwitch;
    private boolean requireInvite;
    private boolean allowRename;
    private int joinRequestCooldown;
    private String colorMode;
    private String defaultColor;
    private boolean livesEnabled;
    private int defaultLives;

    public TeamManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
        this.reloadConfig();
    }

    /**
     * Reads every team and lives setting from the plugin config; the second argument of each
     * getter is the value used when the key is absent.
     */
    public void reloadConfig() {
        FileConfiguration cfg = this.plugin.getConfig();
        this.teamMode = TeamSize.parseTeamSize(cfg.getString("team.mode", "TRIO"));
        this.friendlyFire = this.plugin.getPremiumManager() != null ? this.plugin.getPremiumManager().isPremiumFeatureEnabled("team.friendly-fire") : cfg.getBoolean("team.friendly-fire", false);
        this.lockSwitch = cfg.getBoolean("team.lock-switch-while-alarm-active", true);
        this.requireInvite = cfg.getBoolean("team.require-invite-while-alarm-active", true);
        this.allowRename = cfg.getBoolean("team.allow-rename", true);
        // Negative values clamp to 0, and 0 turns the cooldown off because requestJoin only
        // records one when the value is positive.
        this.joinRequestCooldown = Math.max(0, cfg.getInt("team.join-request-cooldown-seconds", 12));
        this.colorMode = cfg.getString("team.color-mode", "STANDARD");
        this.defaultColor = cfg.getString("team.default-color", "RED");
        this.livesEnabled = this.plugin.getPremiumManager() != null ? this.plugin.getPremiumManager().isPremiumFeatureEnabled("death.team-lives.enabled") : cfg.getBoolean("death.team-lives.enabled", false);
        // Clamped to at least 1, so a configured 0 or negative count still gives each team one
        // life.
        this.defaultLives = Math.max(1, cfg.getInt("death.team-lives.default-lives", 3));
    }

    /**
     * Rebuilds the in-memory state from the data manager's stored teams, replacing whatever was
     * held before.
     */
    public void loadTeams() {
        // pendingInvites is not cleared here, so invites survive a reload as long as the team id
        // still exists.
        this.teams.clear();
        this.playerTeams.clear();
        this.joinRequests.clear();
        this.joinCooldowns.clear();
        this.teams.putAll(this.plugin.getDataManager().loadTeams());
        for (Team team : this.teams.values()) {
            // Rebuilds the reverse index from each team's member set, since only teams are stored.
            for (UUID member : team.getMembers()) {
                this.playerTeams.put(member, team.getName());
            }
            // A stored team without a leader gets the first member in its set's iteration order,
            // so leader checks keep working.
            if (team.getLeader() == null && !team.getMembers().isEmpty()) {
                team.setLeader(team.getMembers().iterator().next());
            }
            // Every loaded team gets a request set so requestJoin and acceptRequest find one
            // without creating it.
            this.joinRequests.putIfAbsent(team.getName(), new LinkedHashSet<>());
        }
        this.refreshAllPlayerListNames();
    }

    public void saveTeams() {
        this.plugin.getDataManager().saveTeams(this.teams);
    }

    /**
     * Creates a team led by its creator. The prefix is kept as the display name, and its sanitised
     * form becomes the id.
     */
    public String createTeam(Player owner, String prefix) {
        if (this.playerTeams.containsKey(owner.getUniqueId())) {
            return "&cYou are already in a team.";
        }
        // A blank prefix falls back to the owner's name. For example, "Red Wolves!" becomes the id
        // "redwolves", so a later "redwolves" collides with it at the next check.
        String name = this.toTeamId(prefix, owner.getName());
        if (this.teams.containsKey(name)) {
            return "&cA team with this id already exists.";
        }
        Team team = new Team(name, prefix);
        team.addMember(owner.getUniqueId());
        team.setLeader(owner.getUniqueId());
        // The colour is picked before the team is put into the map, so a new team never counts its
        // own colour as used.
        team.setColorName(this.pickTeamColor());
        this.teams.put(name, team);
        this.joinRequests.put(name, new LinkedHashSet<>());
        this.playerTeams.put(owner.getUniqueId(), name);
        this.saveTeams();
        this.refreshPlayerListName(owner);
        return "&aTeam " + prefix + " created.";
    }

    /**
     * Only records an invite and messages the target; no slot is reserved, so joinTeam checks for
     * a free slot again.
     */
    public String invitePlayer(Player owner, Player target) {
        Team team = this.getTeam(owner.getUniqueId());
        if (team == null) {
            return "&cYou are not in a team.";
        }
        // checkTeamElimination and eliminateTeam set this flag, and reviveAllTeams clears it.
        if (team.isEliminated()) {
            return "&cYour team is eliminated.";
        }
        // Fullness is checked against the current member count, so several invites can be out for
        // the last free slot.
        if (this.isTeamFull(team)) {
            return "&cYour team is full for mode " + this.teamMode.name() + ".";
        }
        if (this.playerTeams.containsKey(target.getUniqueId())) {
            return "&cThat player is already in a team.";
        }
        this.pendingInvites.put(target.getUniqueId(), team.getName());
        ColorUtil.sendPrefixed(target, this.plugin, "&eYou were invited to team " + team.getPrefix() + ". Use /alarm team join " + team.getName());
        return "&aInvite sent to " + target.getName() + ".";
    }

    /**
     * Joins either the named team or, when no name is given, the team from the pending invite.
     */
    public String joinTeam(Player player, String name) {
        if (this.playerTeams.containsKey(player.getUniqueId())) {
            return "&cYou are already in a team.";
        }
        // While the alarm is active and invites are required, the typed name is discarded so that
        // only the pending invite can decide the team.
        if (this.plugin.getAlarmManager().isActive() && this.requireInvite) {
            name = null;
        }
        String invited = this.pendingInvites.get(player.getUniqueId());
        String resolvedName = name;
        // A blank or null name falls back to the invite. Otherwise the given name is used as
        // typed, and this path needs no invite at that point.
        if (resolvedName == null || resolvedName.isBlank()) {
            resolvedName = invited;
        }
        if (this.plugin.getAlarmManager().isActive() && this.requireInvite && resolvedName == null) {
            return "&cWährend des aktiven Alarms ist ein Invite zum Joinen nötig.";
        }
        if (resolvedName == null) {
            return "&cYou do not have a pending invite.";
        }
        // Ids are stored lowercase, so "Wolves" and "wolves" reach the same team.
        Team team = this.teams.get(resolvedName.toLowerCase(Locale.ROOT));
        if (team == null) {
            return "&cTeam not found.";
        }
        if (team.isEliminated()) {
            return "&cThis team is eliminated.";
        }
        if (this.isTeamFull(team)) {
            return "&cThat team is already full.";
        }
        team.addMember(player.getUniqueId());
        this.playerTeams.put(player.getUniqueId(), team.getName());
        // After joining, the invite and the player's requests to every team are dropped, so no
        // stale entry can add them a second time.
        this.pendingInvites.remove(player.getUniqueId());
        this.removeJoinRequests(player.getUniqueId());
        this.saveTeams();
        this.refreshPlayerListName(player);
        this.plugin.getScoreboardManager().updateAll();
        return "&aYou joined team " + team.getPrefix() + ".";
    }

    /**
     * Sends a join request to a team captain; it works only before the alarm starts and targets
     * the leader, not any member.
     */
    public String requestJoin(Player requester, Player ownerTarget) {
        if (this.plugin.getAlarmManager().isActive()) {
            return "&cTeam-Requests sind nur vor Alarm-Start erlaubt.";
        }
        if (this.playerTeams.containsKey(requester.getUniqueId())) {
            return "&cDu bist bereits in einem Team.";
        }
        long now = System.currentTimeMillis();
        long blockedUntil = this.joinCooldowns.getOrDefault(requester.getUniqueId(), 0L);
        if (blockedUntil > now) {
            // Rounds the remaining wait up to whole seconds: 2300 ms left gives 2.3, which is
            // shown as 3s.
            long waitSec = (long)Math.ceil((blockedUntil - now) / 1000.0);
            return "&cBitte warte noch &f" + waitSec + "s&c, bevor du die nächste Anfrage sendest.";
        }
        Team team = this.getTeam(ownerTarget.getUniqueId());
        if (team == null) {
            return "&cDieser Spieler ist in keinem Team.";
        }
        // Only the leader can receive requests, because acceptRequest also demands the leader.
        if (!ownerTarget.getUniqueId().equals(team.getLeader())) {
            return "&cDu musst den Team-Owner (Captain) anfragen.";
        }
        if (this.isTeamFull(team)) {
            return "&cDas Team ist bereits voll (" + this.teamMode.name() + ").";
        }
        if (requester.getUniqueId().equals(ownerTarget.getUniqueId())) {
            return "&cDu kannst dich nicht selbst anfragen.";
        }
        Set<UUID> requests = this.joinRequests.computeIfAbsent(team.getName(), key -> new LinkedHashSet<>());
        // Set.add returns false for a repeat, so a duplicate request neither notifies the owner
        // nor restarts the cooldown.
        if (!requests.add(requester.getUniqueId())) {
            return "&eDu hast bereits eine Anfrage an dieses Team geschickt.";
        }
        if (this.joinRequestCooldown > 0) {
            // The cooldown starts only after a request was stored; with the default of 12 it
            // blocks further requests for 12000 ms.
            this.joinCooldowns.put(requester.getUniqueId(), now + this.joinRequestCooldown * 1000L);
        }
        ColorUtil.sendPrefixed(ownerTarget, this.plugin, "&e" + requester.getName() + " moechte deinem Team beitreten.");
        ColorUtil.sendPrefixed(ownerTarget, this.plugin, "&7Nutze &f/alarm team allow " + requester.getName() + " &7zum Annehmen." );
        return "&aAnfrage an Team &f" + team.getPrefix() + " &agesendet.";
    }

    /**
     * Captain-side acceptance; the requester may be offline and is still added, with the message
     * and name refresh only sent when online.
     */
    public String acceptRequest(Player owner, OfflinePlayer requester) {
        if (this.plugin.getAlarmManager().isActive()) {
            return "&cTeam-Requests können nur vor Alarm-Start angenommen werden.";
        }
        Team team = this.getTeam(owner.getUniqueId());
        if (team == null) {
            return "&cDu bist in keinem Team.";
        }
        if (!owner.getUniqueId().equals(team.getLeader())) {
            return "&cNur der Team-Owner kann Anfragen annehmen.";
        }
        if (requester.getUniqueId() == null) {
            return "&cSpieler konnte nicht gefunden werden.";
        }
        if (this.playerTeams.containsKey(requester.getUniqueId())) {
            return "&cDer Spieler ist bereits in einem Team.";
        }
        if (this.isTeamFull(team)) {
            return "&cDein Team ist bereits voll (" + this.teamMode.name() + ").";
        }
        Set<UUID> requests = this.joinRequests.get(team.getName());
        // remove both checks for and consumes the request in one step, so a request can be
        // accepted only once.
        if (requests == null || !requests.remove(requester.getUniqueId())) {
            return "&cKeine offene Anfrage von diesem Spieler gefunden.";
        }
        team.addMember(requester.getUniqueId());
        this.playerTeams.put(requester.getUniqueId(), team.getName());
        this.pendingInvites.remove(requester.getUniqueId());
        // Drops the requester's pending requests to any other team as well.
        this.removeJoinRequests(requester.getUniqueId());
        this.saveTeams();
        Player requesterPlayer = requester.getPlayer();
        if (requesterPlayer != null && requesterPlayer.isOnline()) {
            this.refreshPlayerListName(requesterPlayer);
            ColorUtil.sendPrefixed(requesterPlayer, this.plugin, "&aDeine Team-Anfrage wurde akzeptiert. Team: &f" + team.getPrefix());
        }
        this.plugin.getScoreboardManager().updateAll();
        // An offline player may have no known name, so the UUID is shown instead.
        return "&a" + (requester.getName() == null ? requester.getUniqueId() : requester.getName()) + " &awurde deinem Team hinzugefuegt.";
    }

    /**
     * Captain-only removal of a member, allowed only while the alarm is stopped.
     */
    public String kickPlayer(Player owner, OfflinePlayer targetPlayer) {
        if (this.plugin.getAlarmManager().isActive()) {
            return "&c/alarm kick ist nur möglich, wenn Alarm gestoppt ist.";
        }
        Team team = this.getTeam(owner.getUniqueId());
        if (team == null) {
            return "&cDu bist in keinem Team.";
        }
        if (!owner.getUniqueId().equals(team.getLeader())) {
            return "&cNur der Team-Owner kann Spieler kicken.";
        }
        if (targetPlayer.getUniqueId() == null) {
            return "&cSpieler konnte nicht gefunden werden.";
        }
        // Because the leader can never kick himself, the leader never changes here and the team
        // never becomes empty.
        if (targetPlayer.getUniqueId().equals(owner.getUniqueId())) {
            return "&cDu kannst dich nicht selbst kicken.";
        }
        if (!team.getMembers().contains(targetPlayer.getUniqueId())) {
            return "&cDieser Spieler ist nicht in deinem Team.";
        }
        team.removeMember(targetPlayer.getUniqueId());
        this.playerTeams.remove(targetPlayer.getUniqueId());
        this.pendingInvites.remove(targetPlayer.getUniqueId());
        this.removeJoinRequests(targetPlayer.getUniqueId());
        this.saveTeams();
        Player targetOnline = targetPlayer.getPlayer();
        if (targetOnline != null && targetOnline.isOnline()) {
            this.refreshPlayerListName(targetOnline);
            ColorUtil.sendPrefixed(targetOnline, this.plugin, "&cDu wurdest aus Team &f" + team.getPrefix() + " &centfernt.");
        }
        this.plugin.getScoreboardManager().updateAll();
        return "&a" + (targetPlayer.getName() == null ? targetPlayer.getUniqueId() : targetPlayer.getName()) + " &awurde aus deinem Team gekickt.";
    }

    /**
     * Removes the caller from their team; while the alarm runs this is blocked only when
     * lockSwitch is set.
     */
    public String leaveTeam(Player player) {
        Team team = this.getTeam(player.getUniqueId());
        if (team == null) {
            return "&cYou are not in a team.";
        }
        if (this.plugin.getAlarmManager().isActive() && this.lockSwitch) {
            return "&cWährend des aktiven Alarms kannst du dein Team nicht verlassen.";
        }
        team.removeMember(player.getUniqueId());
        this.playerTeams.remove(player.getUniqueId());
        if (player.getUniqueId().equals(team.getLeader())) {
            // If the leaving player led the team, leadership passes to the first remaining member
            // in set order, or to null when none remain.
            team.setLeader(team.getMembers().stream().findFirst().orElse(null));
        }
        // An emptied team is deleted along with its request set, so its id becomes free again.
        if (team.getMemberCount() == 0) {
            this.teams.remove(team.getName());
            this.joinRequests.remove(team.getName());
        }
        this.saveTeams();
        this.refreshPlayerListName(player);
        this.plugin.getScoreboardManager().updateAll();
        return "&cYou left your team.";
    }

    /**
     * Builds a multi-line text about the caller's team; names that cannot be resolved fall back to
     * the UUID, and the captain falls back to "Unknown".
     */
    public String describeTeam(Player player) {
        Team team = this.getTeam(player.getUniqueId());
        if (team == null) {
            return "&7You are not in a team.";
        }
        StringBuilder members = new StringBuilder();
        for (UUID uuid : team.getMembers()) {
            OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
            if (!members.isEmpty()) {
                members.append(", ");
            }
            members.append(op.getName() == null ? uuid.toString() : op.getName());
        }
        String captainName = "Unknown";
        if (team.getLeader() != null) {
            OfflinePlayer captain = Bukkit.getOfflinePlayer(team.getLeader());
            if (captain.getName() != null) {
                captainName = captain.getName();
            }
        }
        return "&eTeam: &f" + team.getPrefix() + " &7(" + team.getName() + ")\n&eMembers: &f" + members + "\n&eCaptain: &f" + captainName + "\n&eColor: &f" + team.getColorName() + "\n&eEliminated: &f" + team.isEliminated();
    }

    public boolean areTeammates(Player first, Player second) {
        String firstTeam = this.playerTeams.get(first.getUniqueId());
        String secondTeam = this.playerTeams.get(second.getUniqueId());
        // Two players without a team are not teammates, because a null first id returns false; a
        // player counts as his own teammate.
        return firstTeam != null && firstTeam.equals(secondTeam);
    }

    /**
     * UUID variant of areTeammates that also returns false when either id is null.
     */
    public boolean areTeammatesById(UUID first, UUID second) {
        if (first == null || second == null) {
            return false;
        }
        String firstTeam = this.playerTeams.get(first);
        String secondTeam = this.playerTeams.get(second);
        return firstTeam != null && firstTeam.equals(secondTeam);
    }

    public boolean isEliminated(UUID uuid) {
        Team team = this.getTeam(uuid);
        // A player without a team counts as eliminated.
        return team == null || team.isEliminated();
    }

    public boolean isFriendlyFire() {
        return this.friendlyFire;
    }

    public Team getTeam(UUID uuid) {
        String teamName = this.playerTeams.get(uuid);
        if (teamName == null) {
            return null;
        }
        return this.teams.get(teamName);
    }

    public boolean isOwner(UUID uuid) {
        Team team = this.getTeam(uuid);
        return team != null && uuid.equals(team.getLeader());
    }

    // Returns the pending join requests of the team with the given id.
    public Set<UUID> getJoinRequests(String teamId) {
        if (teamId == null) {
            return Set.of();
        }
        Set<UUID> requests = this.joinRequests.get(teamId.toLowerCase(Locale.ROOT));
        if (requests == null || requests.isEmpty()) {
            return Set.of();
        }
        // The wrapper is a live read-only view, so later additions and removals show through it.
        return Collections.unmodifiableSet(requests);
    }

    /**
     * Names of players with open requests, in arrival order, listed only for the team's leader.
     */
    public List<String> getPendingRequestNames(Player owner) {
        Team team = this.getTeam(owner.getUniqueId());
        if (team == null || !owner.getUniqueId().equals(team.getLeader())) {
            return List.of();
        }
        Set<UUID> requests = this.joinRequests.get(team.getName());
        if (requests == null || requests.isEmpty()) {
            return List.of();
        }
        ArrayList<String> names = new ArrayList<>();
        for (UUID id : requests) {
            OfflinePlayer off = Bukkit.getOfflinePlayer(id);
            names.add(off.getName() == null ? id.toString() : off.getName());
        }
        return names;
    }

    /**
     * Names of the other members, listed only for the leader, with the leader himself left out.
     */
    public List<String> getTeammateNames(Player owner) {
        Team team = this.getTeam(owner.getUniqueId());
        if (team == null || !owner.getUniqueId().equals(team.getLeader())) {
            return List.of();
        }
        ArrayList<String> names = new ArrayList<>();
        for (UUID id : team.getMembers()) {
            if (id.equals(owner.getUniqueId())) continue;
            OfflinePlayer off = Bukkit.getOfflinePlayer(id);
            names.add(off.getName() == null ? id.toString() : off.getName());
        }
        return names;
    }

    /**
     * Only online players are considered, so captains who are offline are left out.
     */
    public List<String> getCaptainNames() {
        ArrayList<String> names = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!this.isOwner(player.getUniqueId())) continue;
            names.add(player.getName());
        }
        return names;
    }

    /**
     * Read-only view of the map; the Team objects in it are still mutable.
     */
    public Map<String, Team> getTeams() {
        return Collections.unmodifiableMap(this.teams);
    }

    public Set<String> getTeamIds() {
        return Collections.unmodifiableSet(this.teams.keySet());
    }

    /**
     * Builds the short label shown for a player, for example "Wolves (2/3)", or "Wolves (2/INF)"
     * in an unlimited mode.
     */
    public String getTeamLabel(Player player) {
        Team team = this.getTeam(player.getUniqueId());
        if (team == null) {
            return "No Team";
        }
        if (team.isEliminated()) {
            return team.getPrefix() + " (ELIMINATED)";
        }
        String max = this.teamMode.getSize() == Integer.MAX_VALUE ? "INF" : String.valueOf(this.teamMode.getSize());
        return team.getPrefix() + " (" + team.getMemberCount() + "/" + max + ")";
    }

    /**
     * Captain-only colour change; the name must be a ChatColor constant, in any letter case.
     */
    public String setTeamColor(Player player, String colorName) {
        Team team = this.getTeam(player.getUniqueId());
        if (team == null) {
            return "&cYou are not in a team.";
        }
        if (team.getLeader() == null || !team.getLeader().equals(player.getUniqueId())) {
            return "&cNur der Team-Captain kann die Farbe ändern.";
        }
        ChatColor color;
        try {
            color = ChatColor.valueOf(colorName.toUpperCase(Locale.ROOT));
        }
        catch (IllegalArgumentException ex) {
            return "&cUngültige Farbe. Beispiele: RED, GREEN, YELLOW, AQUA.";
        }
        // isColor rejects formatting codes such as BOLD or RESET, which are valid constants but
        // not colours.
        if (!color.isColor()) {
            return "&cBitte eine normale Farbe wählen (kein Formatcode).";
        }
        team.setColorName(color.name());
        this.saveTeams();
        // Every online name is refreshed rather than only the caller's, because all members' tab
        // tags carry the colour.
        this.refreshAllPlayerListNames();
        this.plugin.getScoreboardManager().updateAll();
        return "&aTeamfarbe wurde auf " + color.name() + " gesetzt.";
    }

    /**
     * Captain-only rename of the display prefix; the id stays the same, so commands that take a
     * team id keep using the old one.
     */
    public String renameTeam(Player player, String newPrefix) {
        if (!this.allowRename) {
            return "&cTeam-Umbenennung ist deaktiviert.";
        }
        Team team = this.getTeam(player.getUniqueId());
        if (team == null) {
            return "&cDu bist in keinem Team.";
        }
        if (!player.getUniqueId().equals(team.getLeader())) {
            return "&cNur der Team-Captain kann das Team umbenennen.";
        }
        if (newPrefix == null || newPrefix.isBlank()) {
            return "&cBitte einen gültigen Namen angeben.";
        }
        // The same 24-character limit applies in renameTeamById and createEmptyTeam.
        if (newPrefix.length() > 24) {
            return "&cDer Teamname darf maximal 24 Zeichen lang sein.";
        }
        team.setPrefix(newPrefix);
        this.saveTeams();
        this.refreshAllPlayerListNames();
        this.plugin.getScoreboardManager().updateAll();
        return "&aTeam wurde in &f" + newPrefix + "&a umbenannt.";
    }

    /**
     * Hands leadership to another member; the member check runs first, so naming yourself passes
     * it and is then stopped as already captain.
     */
    public String transferOwnership(Player currentOwner, Player newOwner) {
        Team team = this.getTeam(currentOwner.getUniqueId());
        if (team == null) {
            return "&cDu bist in keinem Team.";
        }
        if (!currentOwner.getUniqueId().equals(team.getLeader())) {
            return "&cNur der aktuelle Team-Captain kann die Ownership uebertragen.";
        }
        if (!team.getMembers().contains(newOwner.getUniqueId())) {
            return "&c" + newOwner.getName() + " ist nicht in deinem Team.";
        }
        if (newOwner.getUniqueId().equals(currentOwner.getUniqueId())) {
            return "&cDu bist bereits Captain.";
        }
        team.setLeader(newOwner.getUniqueId());
        this.saveTeams();
        ColorUtil.sendPrefixed(newOwner, this.plugin, "&aDir wurde die Team-Ownership von &f" + team.getPrefix() + "&a uebertragen.");
        return "&aDie Team-Ownership wurde auf &f" + newOwner.getName() + "&a uebertragen.";
    }

    /**
     * Admin deletion by id. Each member loses their index entry, and online members get their list
     * name reset to the plain account name and are told.
     */
    public String deleteTeam(String teamName) {
        Team team = this.teams.get(teamName.toLowerCase(Locale.ROOT));
        if (team == null) {
            return "&cTeam nicht gefunden: &f" + teamName;
        }
        for (UUID member : team.getMembers()) {
            this.playerTeams.remove(member);
            Player online = Bukkit.getPlayer(member);
            if (online == null || !online.isOnline()) continue;
            online.setPlayerListName(online.getName());
            ColorUtil.sendPrefixed(online, this.plugin, "&cDein Team &f" + team.getPrefix() + " &cwurde von einem Admin geloescht.");
        }
        this.teams.remove(team.getName());
        this.joinRequests.remove(team.getName());
        this.saveTeams();
        this.plugin.getScoreboardManager().updateAll();
        return "&aTeam &f" + team.getPrefix() + " &awurde geloescht.";
    }

    /**
     * Admin placement of a player into a team by name or id. If no such team exists it is created
     * with that player as leader, and any previous team membership is moved over.
     */
    public String assignToTeam(OfflinePlayer targetPlayer, String teamName) {
        if (targetPlayer.getUniqueId() == null) {
            return "&cSpieler konnte nicht gefunden werden.";
        }
        UUID uuid = targetPlayer.getUniqueId();
        Team oldTeam = this.getTeam(uuid);
        Team newTeam = this.teams.get(teamName.toLowerCase(Locale.ROOT));
        if (newTeam == null) {
            // An unknown name is turned into an id, for example "Blue Team" becomes "blueteam". An
            // existing team with that id is reused, otherwise a new team is made.
            String id = this.toTeamId(teamName, teamName);
            if (this.teams.containsKey(id)) {
                newTeam = this.teams.get(id);
            } else {
                newTeam = new Team(id, teamName);
                newTeam.setLeader(uuid);
                newTeam.setColorName(this.pickTeamColor());
                this.teams.put(id, newTeam);
            }
        }
        // Placing a player into the team they are already in is rejected before anything is
        // changed.
        if (oldTeam != null && oldTeam.getName().equalsIgnoreCase(newTeam.getName())) {
            return "&eDer Spieler ist bereits in diesem Team.";
        }
        if (this.isTeamFull(newTeam)) {
            return "&cDieses Team ist bereits voll fuer den Modus " + this.teamMode.name() + ".";
        }
        // The old team is cleaned up only after the full check passed, with the same leader
        // handover and empty-team removal as leaveTeam.
        if (oldTeam != null) {
            oldTeam.removeMember(uuid);
            if (uuid.equals(oldTeam.getLeader())) {
                oldTeam.setLeader(oldTeam.getMembers().stream().findFirst().orElse(null));
            }
            if (oldTeam.getMemberCount() == 0) {
                this.teams.remove(oldTeam.getName());
                this.joinRequests.remove(oldTeam.getName());
            }
        }
        newTeam.addMember(uuid);
        // A team that had no leader, such as one made by createEmptyTeam, takes its first added
        // member as leader.
        if (newTeam.getLeader() == null) {
            newTeam.setLeader(uuid);
        }
        // Makes sure the target team has a request set, since it may have just been created here.
        this.joinRequests.putIfAbsent(newTeam.getName(), new LinkedHashSet<>());
        this.playerTeams.put(uuid, newTeam.getName());
        this.pendingInvites.remove(uuid);
        this.removeJoinRequests(uuid);
        this.saveTeams();
        Player online = targetPlayer.getPlayer();
        if (online != null && online.isOnline()) {
            this.refreshPlayerListName(online);
        }
        this.plugin.getScoreboardManager().updateAll();
        return "&a" + (targetPlayer.getName() == null ? uuid.toString() : targetPlayer.getName()) + " &awurde Team &f" + newTeam.getPrefix() + " &azugeteilt.";
    }

    /**
     * Admin leader change with no captain check; the new owner must already be a member.
     */
    public String setTeamOwner(String teamName, OfflinePlayer targetPlayer) {
        Team team = this.teams.get(teamName.toLowerCase(Locale.ROOT));
        if (team == null) {
            return "&cTeam nicht gefunden.";
        }
        if (targetPlayer.getUniqueId() == null || !team.getMembers().contains(targetPlayer.getUniqueId())) {
            return "&cNeuer Owner muss Mitglied des Teams sein.";
        }
        team.setLeader(targetPlayer.getUniqueId());
        this.saveTeams();
        return "&aOwnership von Team &f" + team.getPrefix() + " &awurde gesetzt auf &f" + (targetPlayer.getName() == null ? targetPlayer.getUniqueId() : targetPlayer.getName()) + "&a.";
    }

    /**
     * Admin move into an existing team only; unlike assignToTeam it never creates a team, and it
     * hands the actual move to assignToTeam.
     */
    public String moveToTeam(OfflinePlayer targetPlayer, String targetTeamName) {
        if (targetPlayer.getUniqueId() == null) {
            return "&cSpieler konnte nicht gefunden werden.";
        }
        Team targetTeam = this.teams.get(targetTeamName.toLowerCase(Locale.ROOT));
        if (targetTeam == null) {
            return "&cZiel-Team nicht gefunden.";
        }
        if (this.isTeamFull(targetTeam)) {
            return "&cZiel-Team ist bereits voll.";
        }
        return this.assignToTeam(targetPlayer, targetTeam.getName());
    }

    /**
     * Admin removal that, unlike leaveTeam, ignores the alarm lock but otherwise applies the same
     * leader handover and empty-team deletion.
     */
    public String removeFromTeam(OfflinePlayer targetPlayer) {
        if (targetPlayer == null || targetPlayer.getUniqueId() == null) {
            return "&cSpieler konnte nicht gefunden werden.";
        }
        UUID uuid = targetPlayer.getUniqueId();
        Team oldTeam = this.getTeam(uuid);
        if (oldTeam == null) {
            return "&eDer Spieler ist in keinem Team.";
        }
        oldTeam.removeMember(uuid);
        this.playerTeams.remove(uuid);
        if (uuid.equals(oldTeam.getLeader())) {
            oldTeam.setLeader(oldTeam.getMembers().stream().findFirst().orElse(null));
        }
        if (oldTeam.getMemberCount() == 0) {
            this.teams.remove(oldTeam.getName());
            this.joinRequests.remove(oldTeam.getName());
        }
        this.saveTeams();
        Player online = targetPlayer.getPlayer();
        if (online != null && online.isOnline()) {
            this.refreshPlayerListName(online);
        }
        this.plugin.getScoreboardManager().updateAll();
        return "&a" + (targetPlayer.getName() == null ? uuid : targetPlayer.getName()) + " &awurde aus dem Team entfernt.";
    }

    /**
     * Admin rename by id; it does not check allowRename, so it works even when player renames are
     * turned off.
     */
    public String renameTeamById(String teamName, String newPrefix) {
        Team team = this.teams.get(teamName.toLowerCase(Locale.ROOT));
        if (team == null) {
            return "&cTeam nicht gefunden.";
        }
        if (newPrefix == null || newPrefix.isBlank()) {
            return "&cBitte einen gültigen Namen angeben.";
        }
        if (newPrefix.length() > 24) {
            return "&cDer Teamname darf maximal 24 Zeichen lang sein.";
        }
        team.setPrefix(newPrefix);
        this.saveTeams();
        this.refreshAllPlayerListNames();
        this.plugin.getScoreboardManager().updateAll();
        return "&aTeam wurde umbenannt auf &f" + newPrefix + "&a.";
    }

    /**
     * Admin colour change by id, with the same validation as setTeamColor but no captain check.
     */
    public String setTeamColorById(String teamName, String colorName) {
        Team team = this.teams.get(teamName.toLowerCase(Locale.ROOT));
        if (team == null) {
            return "&cTeam nicht gefunden.";
        }
        ChatColor color;
        try {
            color = ChatColor.valueOf(colorName.toUpperCase(Locale.ROOT));
        }
        catch (IllegalArgumentException ex) {
            return "&cUngültige Farbe. Beispiele: RED, GREEN, YELLOW, AQUA.";
        }
        if (!color.isColor()) {
            return "&cBitte eine normale Farbe wählen (kein Formatcode).";
        }
        team.setColorName(color.name());
        this.saveTeams();
        this.refreshAllPlayerListNames();
        this.plugin.getScoreboardManager().updateAll();
        return "&aTeamfarbe wurde auf " + color.name() + " gesetzt.";
    }

    public List<String> getUnteamedPlayerNames() {
        ArrayList<String> names = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Operators are left out as well as players who already have a team.
            if (player.isOp() || this.getTeam(player.getUniqueId()) != null) continue;
            names.add(player.getName());
        }
        return names;
    }

    /**
     * Lists non-empty, non-eliminated teams below the mode size, for example "Wolves (2/3)" when a
     * team of size 3 has two members, sorted ignoring case.
     */
    public List<String> getUnderfilledTeams() {
        ArrayList<String> names = new ArrayList<>();
        // An unlimited mode has no size to fall short of, so the list is empty.
        if (this.teamMode.getSize() == Integer.MAX_VALUE) {
            return names;
        }
        for (Team team : this.teams.values()) {
            if (team == null || team.isEliminated() || team.getMemberCount() <= 0 || team.getMemberCount() >= this.teamMode.getSize()) continue;
            names.add(team.getPrefix() + " (" + team.getMemberCount() + "/" + this.teamMode.getSize() + ")");
        }
        names.sort(String::compareToIgnoreCase);
        return names;
    }

    /**
     * Lists teams above the mode size, which can occur after the mode is changed or teams are
     * loaded, since joins are blocked once a team is full.
     */
    public List<String> getOverfilledTeams() {
        ArrayList<String> names = new ArrayList<>();
        if (this.teamMode.getSize() == Integer.MAX_VALUE) {
            return names;
        }
        for (Team team : this.teams.values()) {
            if (team == null || team.isEliminated() || team.getMemberCount() <= 0 || team.getMemberCount() <= this.teamMode.getSize()) continue;
            names.add(team.getPrefix() + " (" + team.getMemberCount() + "/" + this.teamMode.getSize() + ")");
        }
        names.sort(String::compareToIgnoreCase);
        return names;
    }

    public boolean hasTeam(UUID uuid) {
        return this.getTeam(uuid) != null;
    }

    /**
     * Names of the ChatColor constants that are colours, leaving formatting codes out; these are
     * the values setTeamColor accepts.
     */
    public List<String> getTeamColorNames() {
        return Arrays.stream(ChatColor.values())
                .filter(ChatColor::isColor)
                .map(Enum::name)
                .toList();
    }

    public void checkPlayerElimination(Player player) {
        this.checkTeamElimination(player.getUniqueId());
    }

    /**
     * After a death that cost no team life: once every member is dead or eliminated, the team is
     * wiped through eliminateTeam, which runs once per team and checks for a winner.
     */
    public void handlePlayerDeath(Player player) {
        Team team = this.getTeam(player.getUniqueId());
        if (team != null && TeamManager.allMatch(team.getMembers(), id -> this.plugin.getDataManager().isDead(id) || this.plugin.getDataManager().isEliminated(id))) {
            this.eliminateTeam(team, null);
        }
    }

    /**
     * Marks a team eliminated once every member is flagged eliminated in the data manager, then
     * tells each member, broadcasts the wipe and checks for a winner.
     */
    public void checkTeamElimination(UUID uuid) {
        Team team = this.getTeam(uuid);
        if (team == null || team.isEliminated()) {
            return;
        }
        // allMatch returns false for an empty member set, so a team with no members is never wiped
        // here.
        if (!TeamManager.allMatch(team.getMembers(), this.plugin.getDataManager()::isEliminated)) {
            return;
        }
        // The flag is set before the per-member calls, so any further call for this team returns
        // at the guard above.
        team.setEliminated(true);
        for (UUID member : team.getMembers()) {
            this.plugin.getDeathManager().eliminatePlayer(member, "&cYour team has been eliminated.");
        }
        String wipeMessage = this.plugin.getConfig().getString("death.wipe-message", "&cTeam %team% has been eliminated!");
        MessageSender.broadcast(this.plugin, "announcements", wipeMessage.replace("%team%", team.getPrefix()));
        this.plugin.getDeathManager().updateVisibility();
        if (this.plugin.getAlarmManager().isActive()) {
            // Counts teams still in play: not eliminated and not empty. With three teams of which
            // two are out, exactly one remains and wins; with none left, no winner is announced.
            List<Team> teams = this.teams.values().stream().filter(t -> !t.isEliminated() && !t.getMembers().isEmpty()).toList();
            if (teams.size() == 1) {
                this.announceWinner(teams.get(0));
            }
        }
        this.saveTeams();
    }

    public boolean isLivesEnabled() {
        return this.livesEnabled;
    }

    /**
     * The compact lives view, decided as in ScoreboardManager's tab footer.
     */
    public boolean isLivesDisplayEnabled() {
        // Only a premium manager can turn this view on; without one it is always off.
        return this.plugin.getPremiumManager() != null && this.plugin.getPremiumManager().isPremiumFeatureEnabled("scoreboard.premium.tab-list.compact-team-lives");
    }

    public int getDefaultLives() {
        return this.defaultLives;
    }

    /**
     * Refills every non-empty team to defaultLives, and only when lives are enabled.
     */
    public void resetLives() {
        if (!this.livesEnabled) {
            return;
        }
        for (Team team : this.teams.values()) {
            if (team == null || team.getMembers().isEmpty()) continue;
            team.setLives(this.defaultLives);
        }
        this.saveTeams();
    }

    /**
     * -1 marks lives as off. Teams without members
     * are skipped.
     */
    public void applyLivesMode() {
        for (Team team : this.teams.values()) {
            if (team == null || team.getMembers().isEmpty()) continue;
            // Disabling lives writes -1 into each non-empty team, which getLivesLabel shows as OFF
            // and loseLife leaves untouched.
            team.setLives(this.livesEnabled ? this.defaultLives : -1);
        }
        this.saveTeams();
    }

    /**
     * Returns -1 both for a player without a team and for a team with lives off.
     */
    public int getLivesOf(UUID uuid) {
        Team team = this.getTeam(uuid);
        if (team == null) {
            return -1;
        }
        return team.getLives();
    }

    public String getLivesLabel(Player player) {
        Team team = this.getTeam(player.getUniqueId());
        if (team == null) {
            return "-";
        }
        if (team.getLives() < 0) {
            return "OFF";
        }
        // Negative values were handled above; for example two lives left with a default of 3 gives
        // "2/3".
        return Math.max(0, team.getLives()) + "/" + this.defaultLives;
    }

    /**
     * Takes one life from the player's team and returns what is left; -1 means no team or lives
     * off, and the count never drops below 0.
     */
    public int loseLife(UUID uuid) {
        Team team = this.getTeam(uuid);
        if (team == null) {
            return -1;
        }
        int current = team.getLives();
        if (current < 0) {
            return -1;
        }
        // Floors at 0, so a team at 0 stays at 0; for example 1 becomes 0 and 0 is returned.
        int updated = Math.max(0, current - 1);
        team.setLives(updated);
        this.saveTeams();
        return updated;
    }

    /**
     * Adds lives to a team by id; Integer.MIN_VALUE signals an unknown team.
     */
    public int addLives(String teamName, int amount) {
        Team team = this.teams.get(teamName.toLowerCase(Locale.ROOT));
        if (team == null) {
            return Integer.MIN_VALUE;
        }
        // The off marker -1 is treated as 0, so adding 2 to a team with lives off gives 2. A
        // negative amount clamps, so 3 plus -5 gives 0.
        int current = Math.max(0, team.getLives());
        int updated = Math.max(0, current + amount);
        team.setLives(updated);
        this.saveTeams();
        return updated;
    }

    /**
     * Sets an exact count clamped at 0, so this cannot switch a team's lives off.
     */
    public int setLives(String teamName, int amount) {
        Team team = this.teams.get(teamName.toLowerCase(Locale.ROOT));
        if (team == null) {
            return Integer.MIN_VALUE;
        }
        int updated = Math.max(0, amount);
        team.setLives(updated);
        this.saveTeams();
        return updated;
    }

    /**
     * Returns the raw stored count, including -1 for off, or Integer.MIN_VALUE for an unknown id.
     */
    public int getTeamLives(String teamName) {
        Team team = this.teams.get(teamName.toLowerCase(Locale.ROOT));
        if (team == null) {
            return Integer.MIN_VALUE;
        }
        return team.getLives();
    }

    /**
     * Forced wipe of a team. Unlike checkTeamElimination it also sets each member's eliminated
     * flag in the data manager, and it passes the given reason, which may be null, to the death
     * manager.
     */
    public void eliminateTeam(Team team, String reason) {
        if (team == null || team.isEliminated()) {
            return;
        }
        team.setEliminated(true);
        for (UUID member : team.getMembers()) {
            this.plugin.getDataManager().setEliminated(member, true);
            this.plugin.getDeathManager().eliminatePlayer(member, reason);
        }
        String wipeMessage = this.plugin.getConfig().getString("death.wipe-message", "&cTeam %team% has been eliminated!");
        MessageSender.broadcast(this.plugin, "announcements", wipeMessage.replace("%team%", team.getPrefix()));
        this.plugin.getDeathManager().updateVisibility();
        if (this.plugin.getAlarmManager().isActive()) {
            List<Team> teams = this.teams.values().stream().filter(t -> !t.isEliminated() && !t.getMembers().isEmpty()).toList();
            if (teams.size() == 1) {
                this.announceWinner(teams.get(0));
            }
        }
        this.saveTeams();
    }

    /**
     * End-of-round sequence for the last team standing. The alarm is stopped after the broadcast
     * and titles, and eliminated players are pardoned before fireworks and the optional teleport.
     */
    private void announceWinner(Team winner) {
        MessageSender.broadcast(this.plugin, "announcements", "&6Das Team &e" + winner.getPrefix() + " &6hat gewonnen!");
        this.showWinTitle(winner);
        this.plugin.getAlarmManager().stop();
        this.plugin.getDeathManager().pardonEliminated();
        this.launchFireworks(winner);
        if (this.plugin.getConfig().getBoolean("alarm.end-actions.teleport-online-players-to-spawn", true)) {
            this.teleportOnlinePlayersToSpawn();
        }
    }

    private void showWinTitle(Team winner) {
        // The title fades in over 300 ms, stays for 3000 ms and fades out over 800 ms.
        Title.Times timings = Title.Times.times(Duration.ofMillis(300), Duration.ofMillis(3000), Duration.ofMillis(800));
        TextComponent mainTitle = LegacyComponentSerializer.legacyAmpersand().deserialize("&6Team");
        TextComponent subtitle = LegacyComponentSerializer.legacyAmpersand().deserialize("&e" + winner.getPrefix() + " &6hat gewonnen!");
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.showTitle(Title.title(mainTitle, subtitle, timings));
        }
    }

    /**
     * Each online winner gets three fireworks, scheduled 0, 12 and 24 ticks from now.
     */
    private void launchFireworks(Team winner) {
        Color fwColor = this.toBukkitColor(winner.getColorName());
        for (UUID uuid : winner.getMembers()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null || !p.isOnline()) continue;
            for (int i = 0; i < 3; ++i) {
                // The location is read when the task runs, not when it is scheduled, so later
                // fireworks follow a moving player.
                Bukkit.getScheduler().runTaskLater(this.plugin, () -> this.spawnFirework(p.getLocation(), fwColor), i * 12);
            }
        }
    }

    private void spawnFirework(Location location, Color color) {
        if (location.getWorld() == null) {
            return;
        }
        // Spawned one block above the given location, on a clone so the caller's Location is left
        // unchanged.
        Firework firework = location.getWorld().spawn(location.clone().add(0.0, 1.0, 0.0), Firework.class);
        FireworkMeta meta = firework.getFireworkMeta();
        FireworkEffect.Type[] types = FireworkEffect.Type.values();
        // Each firework takes a random effect type in the team colour, with flicker and trail.
        FireworkEffect effect = FireworkEffect.builder().with(types[ThreadLocalRandom.current().nextInt(types.length)]).withColor(color).flicker(true).trail(true).build();
        meta.clearEffects();
        meta.addEffect(effect);
        meta.setPower(1);
        firework.setFireworkMeta(meta);
    }

    /**
     * Runs 50 ticks later, which is 2.5 seconds at the standard 20 ticks per second. It puts every
     * online player, spectators included, into survival and teleports them to the spawn found at
     * that moment.
     */
    public void teleportOnlinePlayersToSpawn() {
        Bukkit.getScheduler().runTaskLater(this.plugin, () -> {
            Location spawnLoc = this.findSpawnLocation();
            if (spawnLoc == null) {
                return;
            }
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.setGameMode(GameMode.SURVIVAL);
                player.teleport(spawnLoc);
            }
        }, 50L);
    }

    /**
     * Tries the spawn manager's set spawn first, then the spawn of the configured world, then the
     * first loaded world, and gives null only when no world exists.
     */
    private Location findSpawnLocation() {
        if (this.plugin.getSpawnManager() != null && this.plugin.getSpawnManager().hasSpawn()) {
            return this.plugin.getSpawnManager().getSpawnLocation();
        }
        String worldName = this.plugin.getConfig().getString("alarm.world-name", "world");
        World world = Bukkit.getWorld(worldName);
        if (world != null) {
            return world.getSpawnLocation();
        }
        if (!Bukkit.getWorlds().isEmpty()) {
            return Bukkit.getWorlds().getFirst().getSpawnLocation();
        }
        return null;
    }

    /**
     * Maps a ChatColor name to a firework colour; dark and light variants share one colour, and
     * unknown names or null give white.
     */
    private Color toBukkitColor(String colorName) {
        if (colorName == null) {
            return Color.WHITE;
        }
        return switch (colorName.toUpperCase(Locale.ROOT)) {
            case "BLACK" -> Color.BLACK;
            case "DARK_BLUE", "BLUE" -> Color.BLUE;
            case "DARK_GREEN", "GREEN" -> Color.GREEN;
            case "DARK_AQUA", "AQUA" -> Color.AQUA;
            case "DARK_RED", "RED" -> Color.RED;
            case "DARK_PURPLE", "LIGHT_PURPLE" -> Color.PURPLE;
            case "GOLD", "YELLOW" -> Color.YELLOW;
            case "GRAY", "DARK_GRAY" -> Color.GRAY;
            case "WHITE" -> Color.WHITE;
            default -> Color.WHITE;
        };
    }

    public void refreshAllPlayerListNames() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            this.refreshPlayerListName(player);
        }
    }

    /**
     * Sets the tab-list name to the team tag plus the nick, or the account name when no nick is
     * set. It leaves the name alone when a plugin named TAB is enabled and the compatibility flag,
     * on by default, is set.
     */
    public void refreshPlayerListName(Player player) {
        if (this.plugin.getConfig().getBoolean("team.compatibility.disable-player-list-name-when-tab-plugin", true) && this.plugin.getServer().getPluginManager().isPluginEnabled("TAB")) {
            return;
        }
        Team team = this.getTeam(player.getUniqueId());
        String displayName = this.plugin.getNickManager().getNick(player);
        if (displayName == null || displayName.isBlank()) {
            displayName = player.getName();
        }
        if (team == null) {
            player.setPlayerListName(displayName);
            return;
        }
        // The team colour starts the bracketed prefix and RESET follows it, so the colour does not
        // carry into the player's name.
        String tag = team.getColor() + "[" + team.getPrefix() + "] " + ChatColor.RESET;
        player.setPlayerListName(tag + displayName);
    }

    /**
     * Unlike Stream.allMatch, a null or empty collection returns false, so a team with no members
     * never counts as fully dead or eliminated.
     */
    public static boolean allMatch(Collection<UUID> members, Predicate<UUID> predicate) {
        if (members == null || members.isEmpty()) {
            return false;
        }
        for (UUID uuid : members) {
            if (predicate.test(uuid)) continue;
            return false;
        }
        return true;
    }

    // Builds a lowercase id from the desired name (or the fallback), keeping only [a-z0-9_-].
    private String toTeamId(String desiredName, String fallbackName) {
        String base = desiredName == null || desiredName.isBlank() ? fallbackName : desiredName;
        String id = base.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "");
        if (id.isBlank()) {
            // When nothing usable is left, for example a name of only punctuation, the id becomes
            // "team" plus the team count plus one, such as "team5" with four teams.
            id = "team" + (this.teams.size() + 1);
        }
        return id;
    }

    /**
     * Outside RANDOM mode every team gets the configured default colour. In RANDOM mode it picks
     * at random among the palette colours no team uses yet, and once all 14 are taken it picks
     * from the whole palette.
     */
    private String pickTeamColor() {
        if (!"RANDOM".equalsIgnoreCase(this.colorMode)) {
            return this.defaultColor;
        }
        List<String> palette = List.of("DARK_RED", "RED", "GOLD", "YELLOW", "DARK_GREEN", "GREEN", "AQUA", "DARK_AQUA", "DARK_BLUE", "BLUE", "LIGHT_PURPLE", "DARK_PURPLE", "GRAY", "WHITE");
        HashSet<String> used = new HashSet<>();
        for (Team team : this.teams.values()) {
            if (team.getColorName() == null || team.getColorName().isBlank()) continue;
            // Stored names are uppercased before comparison, so a stored "red" blocks RED.
            used.add(team.getColorName().toUpperCase(Locale.ROOT));
        }
        ArrayList<String> free = new ArrayList<>();
        for (String c : palette) {
            if (used.contains(c)) continue;
            free.add(c);
        }
        List<String> chosenPool = free.isEmpty() ? palette : free;
        return chosenPool.get(ThreadLocalRandom.current().nextInt(chosenPool.size()));
    }

    /**
     * A team is full once its count reaches the mode size, so with size 3 a team of three members
     * is full; an unlimited size is never full.
     */
    private boolean isTeamFull(Team team) {
        int size = this.teamMode.getSize();
        return size != Integer.MAX_VALUE && team.getMemberCount() >= size;
    }

    /**
     * Removes the player from the request set of every team, since a player may have asked several
     * teams.
     */
    private void removeJoinRequests(UUID uuid) {
        for (Set<UUID> requests : this.joinRequests.values()) {
            requests.remove(uuid);
        }
    }

    public Team findTeam(String teamName) {
        if (teamName == null || teamName.isBlank()) {
            return null;
        }
        return this.teams.get(teamName.toLowerCase(Locale.ROOT));
    }

    /**
     * Round reset: pending invites and join requests are dropped and every team revived.
     */
    public void resetRoundState() {
        this.pendingInvites.clear();
        // The sets are emptied rather than removed, so each team keeps the request entry that
        // requestJoin and acceptRequest expect.
        this.joinRequests.values().forEach(Set::clear);
        this.reviveAllTeams();
    }

    /**
     * Clears only each Team's eliminated flag. Every online spectator, whether on a team or not,
     * is switched to survival before the state is saved and redrawn.
     */
    public void reviveAllTeams() {
        for (Team team : this.teams.values()) {
            team.setEliminated(false);
        }
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getGameMode() != GameMode.SPECTATOR) continue;
            p.setGameMode(GameMode.SURVIVAL);
        }
        this.saveTeams();
        this.refreshAllPlayerListNames();
        this.plugin.getScoreboardManager().updateAll();
    }

    /**
     * Discards all teams, invites and requests and deals the shuffled online players into new
     * teams of the mode size, named Team1, Team2 and so on.
     */
    public String randomizeTeams() {
        ArrayList<Player> onlinePlayers = new ArrayList<>(Bukkit.getOnlinePlayers());
        if (onlinePlayers.isEmpty()) {
            return "&cKeine online Spieler gefunden.";
        }
        this.teams.clear();
        this.playerTeams.clear();
        this.joinRequests.clear();
        this.pendingInvites.clear();
        Collections.shuffle(onlinePlayers);
        int teamSize = this.teamMode.getSize();
        if (teamSize == Integer.MAX_VALUE) {
            // In an unlimited mode all online players form one team.
            teamSize = onlinePlayers.size();
        }
        int teamIndex = 0;
        int createdTeams = 0;
        // Steps through the shuffled list in slices of teamSize; for example 7 players with size 3
        // give teams of 3, 3 and 1.
        for (int i = 0; i < onlinePlayers.size(); i += teamSize) {
            String teamName = "Team" + ++teamIndex;
            String teamId = this.toTeamId(teamName, teamName);
            while (this.teams.containsKey(teamId)) {
                teamName = "Team" + ++teamIndex;
                teamId = this.toTeamId(teamName, teamName);
            }
            Team team = new Team(teamId, teamName);
            team.setColorName(this.pickTeamColor());
            this.teams.put(teamId, team);
            this.joinRequests.put(teamId, new LinkedHashSet<>());
            int end = Math.min(i + teamSize, onlinePlayers.size());
            // The first player of each slice becomes its leader.
            team.setLeader(onlinePlayers.get(i).getUniqueId());
            for (int j = i; j < end; ++j) {
                Player player = onlinePlayers.get(j);
                team.addMember(player.getUniqueId());
                this.playerTeams.put(player.getUniqueId(), teamId);
            }
            ++createdTeams;
        }
        this.saveTeams();
        this.refreshAllPlayerListNames();
        this.plugin.getScoreboardManager().updateAll();
        return "&a" + onlinePlayers.size() + " Spieler wurden zufällig in &f" + createdTeams + " &aTeams eingeteilt (&fModus: " + this.teamMode.name() + "&a).";
    }

    /**
     * Admin creation of a team with no members and no leader; the first player later placed in it
     * through assignToTeam becomes leader.
     */
    public String createEmptyTeam(String name) {
        if (name == null || name.isBlank()) {
            return "&cBitte einen gültigen Teamnamen angeben.";
        }
        if (name.length() > 24) {
            return "&cDer Teamname darf maximal 24 Zeichen lang sein.";
        }
        String id = this.toTeamId(name, name);
        if (this.teams.containsKey(id)) {
            return "&cEin Team mit dieser ID (&f" + id + "&c) existiert bereits.";
        }
        Team team = new Team(id, name);
        team.setColorName(this.pickTeamColor());
        this.teams.put(id, team);
        this.joinRequests.put(id, new LinkedHashSet<>());
        this.saveTeams();
        this.refreshAllPlayerListNames();
        return "&aLeeres Team &f" + name + " &a(ID: &f" + id + "&a) wurde erstellt.";
    }
}
