/*
 * Keeps team applications in memory under random ids, loaded from and written back through the
 * plugin's data manager. submitApplication validates a request and adds a PENDING entry. Accept,
 * reject and reassign each move a PENDING entry to a final status, and accept and reassign also
 * place the player in a team through the team manager. The mutating methods are synchronized on
 * the instance, while load, save and the getters are not.
 */
package application;

import com.zennotor.alarm.MinecraftAlarm;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

import app.model.InviteStatus;
import app.model.TeamInvite;

/**
 * Applications keyed by id in insertion order. Every change rewrites the whole set through the
 * data manager.
 */
public class ApplicationManager {

    private final MinecraftAlarm plugin;
    /**
     * LinkedHashMap keeps load and insertion order, which getApplications exposes.
     */
    private final Map<String, TeamInvite> applications = new LinkedHashMap<>();

    public ApplicationManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    /**
     * Replaces the in-memory contents with what the data manager returns; until it runs, lookups
     * see an empty map.
     */
    public void load() {
        applications.clear();
        applications.putAll(plugin.getDataManager().loadApplications());
    }

    public void save() {
        plugin.getDataManager().saveApplications(applications.values());
    }

    /**
     * Returns null on success, otherwise an error code. The username must be non-blank and at most
     * 32 characters. A name that already has a PENDING application, compared case-insensitively,
     * gets already_pending. The team name is stored exactly as given.
     */
    public synchronized String submitApplication(String username, String teamName) {
        if (username == null || username.isBlank() || username.length() > 32) {
            return "invalid_username";
        }
        if (teamName == null || teamName.isBlank()) {
            return "invalid_team";
        }
        if (plugin.getTeamManager().findTeam(teamName) == null) {
            return "team_not_found";
        }
        for (TeamInvite invite : applications.values()) {
            if (invite.getPlayerName().equalsIgnoreCase(username) && invite.getStatus() == InviteStatus.PENDING) {
                return "already_pending";
            }
        }
        // A random UUID with dashes removed gives a 32-character hex id.
        String id = UUID.randomUUID().toString().replace("-", "");
        TeamInvite invite = new TeamInvite(id, username, teamName);
        applications.put(id, invite);
        save();
        return null;
    }

    /**
     * Returns a colour-coded message: a not-found or already-handled error, or on success whatever
     * the team manager returns.
     */
    public synchronized String acceptApplication(String id) {
        TeamInvite invite = applications.get(id);
        if (invite == null) {
            return "&cBewerbung nicht gefunden.";
        }
        if (invite.getStatus() != InviteStatus.PENDING) {
            return "&cDiese Bewerbung wurde bereits bearbeitet.";
        }
        // The requested team is read back from the stored invite, so acceptance uses the team
        // chosen at submission.
        String teamName = invite.getTeamId();
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(invite.getPlayerName());
        String result = plugin.getTeamManager().assignToTeam(offlinePlayer, teamName);
        // The status becomes ACCEPTED whatever assignToTeam returns; its message is passed to the
        // caller.
        invite.setStatus(InviteStatus.ACCEPTED);
        invite.setFinalTeam(teamName);
        invite.setRespondedAt(System.currentTimeMillis());
        save();
        return result;
    }

    /**
     * Changes only the status and response time; no team assignment happens and no final team is
     * set.
     */
    public synchronized String rejectApplication(String id) {
        TeamInvite invite = applications.get(id);
        if (invite == null) {
            return "&cBewerbung nicht gefunden.";
        }
        if (invite.getStatus() != InviteStatus.PENDING) {
            return "&cDiese Bewerbung wurde bereits bearbeitet.";
        }
        invite.setStatus(InviteStatus.REJECTED);
        invite.setRespondedAt(System.currentTimeMillis());
        save();
        return "&aBewerbung von &f" + invite.getPlayerName() + "&a wurde abgelehnt.";
    }

    /**
     * Like acceptApplication, but first checks that the target team exists and moves the player
     * there with moveToTeam.
     */
    public synchronized String reassignApplication(String id, String teamName) {
        TeamInvite invite = applications.get(id);
        if (invite == null) {
            return "&cBewerbung nicht gefunden.";
        }
        if (invite.getStatus() != InviteStatus.PENDING) {
            return "&cDiese Bewerbung wurde bereits bearbeitet.";
        }
        if (plugin.getTeamManager().findTeam(teamName) == null) {
            return "&cZiel-Team nicht gefunden.";
        }
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(invite.getPlayerName());
        String result = plugin.getTeamManager().moveToTeam(offlinePlayer, teamName);
        invite.setStatus(InviteStatus.REASSIGNED);
        invite.setFinalTeam(teamName);
        invite.setRespondedAt(System.currentTimeMillis());
        save();
        return result;
    }

    /**
     * Read-only view over the live map, so it reflects later changes.
     */
    public Collection<TeamInvite> getApplications() {
        return Collections.unmodifiableCollection(applications.values());
    }

    public TeamInvite getApplication(String id) {
        return applications.get(id);
    }

    /**
     * Picks the newest entry by createdAt for a name, matched case-insensitively and in any
     * status; returns null when there is none.
     */
    public TeamInvite getLatestByName(String username) {
        return applications.values().stream()
                .filter(invite -> invite.getPlayerName().equalsIgnoreCase(username))
                .max(Comparator.comparingLong(TeamInvite::getCreatedAt))
                .orElse(null);
    }
}
