/*
 * Stores the plugin's data in four YAML files in the plugin data folder: players, teams, events
 * and applications. load must run before any other method, because the files and configurations
 * stay null until it does. Each setter changes its in-memory configuration and rewrites that whole
 * file at once, while saveAll writes all four. Teams and applications are cleared and rewritten as
 * a whole on every save, and rebuilt into fresh maps on load.
 */
package storage;

import com.zennotor.alarm.MinecraftAlarm;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import app.model.InviteStatus;
import app.model.Team;
import app.model.TeamInvite;

public class DataStore {

    private final MinecraftAlarm plugin;

    /**
     * These fields are assigned only by load.
     */
    private File playersFile;
    private File teamsFile;
    private File eventsFile;
    private File applicationsFile;

    private FileConfiguration playersConfig;
    private FileConfiguration teamsConfig;
    private FileConfiguration eventsConfig;
    private FileConfiguration applicationsConfig;

    public DataStore(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    public void load() {
        // A failure to create the folder is only logged, and creating and loading the files still
        // goes ahead.
        if (!plugin.getDataFolder().exists() && !plugin.getDataFolder().mkdirs()) {
            plugin.getLogger().warning("Failed to create plugin data folder.");
        }
        playersFile = new File(plugin.getDataFolder(), "players.yml");
        teamsFile = new File(plugin.getDataFolder(), "teams.yml");
        eventsFile = new File(plugin.getDataFolder(), "events.yml");
        applicationsFile = new File(plugin.getDataFolder(), "applications.yml");
        createFile(playersFile);
        createFile(teamsFile);
        createFile(eventsFile);
        createFile(applicationsFile);
        playersConfig = YamlConfiguration.loadConfiguration(playersFile);
        teamsConfig = YamlConfiguration.loadConfiguration(teamsFile);
        eventsConfig = YamlConfiguration.loadConfiguration(eventsFile);
        applicationsConfig = YamlConfiguration.loadConfiguration(applicationsFile);
    }

    private void createFile(File file) {
        // Existing files are left untouched. A creation failure is logged, not thrown.
        if (file.exists()) {
            return;
        }
        try {
            if (!file.createNewFile()) {
                plugin.getLogger().warning("Could not create file: " + file.getName());
            }
        } catch (IOException e) {
            plugin.getLogger().severe("Error creating file " + file.getName() + ": " + e.getMessage());
        }
    }

    public void saveAll() {
        saveFile(playersConfig, playersFile);
        saveFile(teamsConfig, teamsFile);
        saveFile(eventsConfig, eventsFile);
        saveFile(applicationsConfig, applicationsFile);
    }

    private void saveFile(FileConfiguration configuration, File file) {
        // An IOException is logged as severe and swallowed, so callers never see a failed save and
        // the in-memory value stays set.
        try {
            configuration.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save " + file.getName() + ": " + e.getMessage());
        }
    }

    public boolean isDead(UUID uuid) {
        // The death flag lives at "deaths.<uuid>" and is false when absent; the eliminated flag
        // works the same way under "eliminated".
        return playersConfig.getBoolean("deaths." + uuid, false);
    }

    public void setDead(UUID uuid, boolean dead) {
        playersConfig.set("deaths." + uuid, dead);
        saveFile(playersConfig, playersFile);
    }

    public boolean isEliminated(UUID uuid) {
        return playersConfig.getBoolean("eliminated." + uuid, false);
    }

    public void setEliminated(UUID uuid, boolean eliminated) {
        playersConfig.set("eliminated." + uuid, eliminated);
        saveFile(playersConfig, playersFile);
    }

    public void clearDeathStatus() {
        // Removing both sections resets every player's dead and eliminated state in a single save.
        playersConfig.set("deaths", null);
        playersConfig.set("eliminated", null);
        saveFile(playersConfig, playersFile);
    }

    public boolean isPenalized(UUID uuid) {
        return playersConfig.getBoolean("penalties." + uuid, false);
    }

    public void setPenalized(UUID uuid, boolean penalized) {
        playersConfig.set("penalties." + uuid, penalized);
        saveFile(playersConfig, playersFile);
    }

    public void setNickname(UUID uuid, String nickname) {
        playersConfig.set("nicknames." + uuid, nickname);
        saveFile(playersConfig, playersFile);
    }

    public String getNickname(UUID uuid) {
        return playersConfig.getString("nicknames." + uuid);
    }

    public void removeNickname(UUID uuid) {
        playersConfig.set("nicknames." + uuid, null);
        saveFile(playersConfig, playersFile);
    }

    public int getPlaytime(UUID uuid, String name) {
        // Playtime is bucketed by today's ISO local date, then by UUID and name. On a new day the
        // key changes, so the value reads 0, and older days stay in the file until clearPlaytime.
        String today = LocalDate.now().toString();
        return playersConfig.getInt("playtime." + today + "." + uuid + "." + name, 0);
    }

    public void setPlaytime(UUID uuid, String name, int playtime) {
        String today = LocalDate.now().toString();
        playersConfig.set("playtime." + today + "." + uuid + "." + name, playtime);
        saveFile(playersConfig, playersFile);
    }

    public long getLastAirdrop() {
        // Returns 0 when no airdrop was ever recorded.
        return eventsConfig.getLong("airdrop.last-timestamp", 0);
    }

    public void setLastAirdrop(long timestamp) {
        eventsConfig.set("airdrop.last-timestamp", timestamp);
        saveFile(eventsConfig, eventsFile);
    }

    public boolean isSoundEnabled(UUID uuid) {
        // Sound defaults to enabled, and the scoreboard layout below defaults to "default".
        return playersConfig.getBoolean("sound-enabled." + uuid, true);
    }

    public void setSoundEnabled(UUID uuid, boolean enabled) {
        playersConfig.set("sound-enabled." + uuid, enabled);
        saveFile(playersConfig, playersFile);
    }

    public String getScoreboardLayout(UUID uuid) {
        return playersConfig.getString("scoreboard-layout." + uuid, "default");
    }

    public void setScoreboardLayout(UUID uuid, String layout) {
        playersConfig.set("scoreboard-layout." + uuid, layout);
        saveFile(playersConfig, playersFile);
    }

    public void clearPlaytime() {
        playersConfig.set("playtime", null);
        saveFile(playersConfig, playersFile);
    }

    public void saveTeams(Map<String, Team> teams) {
        // Clearing the section first means teams no longer in the map disappear from the file. A
        // null captain is written as null, which removes its key.
        teamsConfig.set("teams", null);
        for (Team team : teams.values()) {
            String path = "teams." + team.getName();
            // Field mapping as stored: prefix goes under "name", isEliminated under
            // "eliminated", lives under "lives-remaining". loadTeams reads these same keys back
            // into the same setters.
            teamsConfig.set(path + ".name", team.getPrefix());
            teamsConfig.set(path + ".eliminated", team.isEliminated());
            teamsConfig.set(path + ".captain", team.getLeader() == null ? null : team.getLeader().toString());
            teamsConfig.set(path + ".color", team.getColorName());
            teamsConfig.set(path + ".created-at", team.getCreatedAt());
            teamsConfig.set(path + ".lives-remaining", team.getLives());
            teamsConfig.set(path + ".members", team.getMembers().stream().map(UUID::toString).toList());
        }
        saveFile(teamsConfig, teamsFile);
    }

    public Map<String, Team> loadTeams() {
        Map<String, Team> teams = new HashMap<>();
        ConfigurationSection section = teamsConfig.getConfigurationSection("teams");
        if (section == null) {
            return teams;
        }
        for (String key : section.getKeys(false)) {
            String path = "teams." + key;
            // The section key becomes the team's name and the ".name" value its prefix, with the
            // key as fallback. Absent values default to color RED, created-at 0 and lives -1.
            String name = teamsConfig.getString(path + ".name", key);
            boolean eliminated = teamsConfig.getBoolean(path + ".eliminated", false);
            Team team = new Team(key, name);
            team.setEliminated(eliminated);

            team.setColorName(teamsConfig.getString(path + ".color", "RED"));
            team.setCreatedAt(teamsConfig.getLong(path + ".created-at", 0));
            team.setLives(teamsConfig.getInt(path + ".lives-remaining", -1));

            String captain = teamsConfig.getString(path + ".captain");
            if (captain != null) {
                try {
                    team.setLeader(UUID.fromString(captain));
                } catch (IllegalArgumentException ex) {
                    Bukkit.getLogger().warning("Skipping invalid captain UUID in teams.yml: " + captain);
                }
            }

            List<String> members = teamsConfig.getStringList(path + ".members");
            for (String member : members) {
                try {
                    // Malformed member UUIDs are skipped with a warning instead of aborting the
                    // load of the whole team.
                    team.addMember(UUID.fromString(member));
                } catch (IllegalArgumentException ex) {
                    Bukkit.getLogger().warning("Skipping invalid UUID in teams.yml: " + member);
                }
            }
            // Without a stored captain, the first member becomes captain
            if (team.getLeader() == null && !team.getMembers().isEmpty()) {
                team.setLeader(team.getMembers().iterator().next());
            }
            teams.put(key, team);
        }
        return teams;
    }

    /**
     * Returns the live configuration, so changes made to it persist only after a save of that
     * file, such as through saveAll.
     */
    public FileConfiguration getPlayersConfig() {
        return playersConfig;
    }

    public FileConfiguration getEventsConfig() {
        return eventsConfig;
    }

    /**
     * Entries are keyed by getId(), so a later invite with the same id overwrites an
     * earlier one in the file.
     */
    public void saveApplications(Collection<TeamInvite> invites) {
        // Clearing first drops invites that are no longer in the collection.
        applicationsConfig.set("applications", null);
        for (TeamInvite invite : invites) {
            String path = "applications." + invite.getId();
            applicationsConfig.set(path + ".player-name", invite.getPlayerName());
            applicationsConfig.set(path + ".target-team", invite.getTeamId());
            applicationsConfig.set(path + ".status", invite.getStatus().name());
            applicationsConfig.set(path + ".submitted-at", invite.getCreatedAt());
            applicationsConfig.set(path + ".reviewed-at", invite.getRespondedAt());
            // final-team is written only when it is non-null, and since the section was cleared, a
            // null value leaves the key absent.
            if (invite.getFinalTeam() != null) {
                applicationsConfig.set(path + ".final-team", invite.getFinalTeam());
            }
        }
        saveFile(applicationsConfig, applicationsFile);
    }

    public Map<String, TeamInvite> loadApplications() {
        // A LinkedHashMap keeps the invites in the file's key order.
        Map<String, TeamInvite> applications = new LinkedHashMap<>();
        ConfigurationSection section = applicationsConfig.getConfigurationSection("applications");
        if (section == null) {
            return applications;
        }
        for (String key : section.getKeys(false)) {
            String path = "applications." + key;
            String playerName = applicationsConfig.getString(path + ".player-name", "");
            String targetTeam = applicationsConfig.getString(path + ".target-team", "");
            TeamInvite invite = new TeamInvite(key, playerName, targetTeam);
            // valueOf is case-sensitive, so a missing, misspelled or lowercase status becomes
            // PENDING.
            String status = applicationsConfig.getString(path + ".status", "PENDING");
            try {
                invite.setStatus(InviteStatus.valueOf(status));
            } catch (IllegalArgumentException ex) {
                invite.setStatus(InviteStatus.PENDING);
            }
            // A missing submitted-at keeps the time set by the TeamInvite constructor, and a
            // missing reviewed-at becomes 0.
            invite.setCreatedAt(applicationsConfig.getLong(path + ".submitted-at", invite.getCreatedAt()));
            invite.setRespondedAt(applicationsConfig.getLong(path + ".reviewed-at", 0));
            String finalTeam = applicationsConfig.getString(path + ".final-team");
            if (finalTeam != null) {
                invite.setFinalTeam(finalTeam);
            }
            applications.put(key, invite);
        }
        return applications;
    }
}
