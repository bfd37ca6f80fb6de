/*
 * Applies the perma-death rules. While the alarm is active, a death either costs the player's team
 * a life or marks the player dead, and the configured elimination mode then bans them or turns
 * them into a spectator. The dead and eliminated flags are stored per UUID through the data
 * manager. The only local state is a map of permission attachments that deny voice-chat
 * permissions to dead players. The revive methods and pardonEliminated clear those flags, lift
 * bans and undo team elimination, and each finishes by recomputing which online players can see
 * which.
 */
package death;

import com.zennotor.alarm.MinecraftAlarm;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

import app.messages.ColorUtil;
import app.messages.MessageSender;
import app.model.Team;

public class DeathManager {

    /**
     * Read from death.elimination-mode on every use; a missing or unrecognised value falls back to
     * SPECTATOR_UNTIL_TEAM_WIPE.
     */
    private enum EliminationMode {
        SPECTATOR_UNTIL_TEAM_WIPE,
        INSTANT_BAN
    }

    private final MinecraftAlarm plugin;
    /**
     * Holds one attachment per player UUID, created on the first voice block and reused
     * afterwards; clearVoiceBlock removes the entry, and DeathListener calls it on quit.
     */
    private final Map<UUID, PermissionAttachment> attachments = new HashMap<>();

    public DeathManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    public void handleDeath(Player player) {
        if (!plugin.getAlarmManager().isActive()) {
            return;
        }
        // Both gates default to doing nothing extra: no alarm means no effect, and
        // death.perma-death defaults to true.
        if (!plugin.getConfig().getBoolean("death.perma-death", true)) {
            return;
        }
        // A team member whose team has isEliminated false only costs the team a life. Both
        // branches return before setDead, so such a player is never marked dead individually.
        // Players without a team, or whose team flag is true, fall through to the individual path.
        if (plugin.getTeamManager().isLivesEnabled()) {
            Team team = plugin.getTeamManager().getTeam(player.getUniqueId());
            if (team != null && !team.isEliminated()) {
                // loseLife returns the lives left. For example, with getDefaultLives at 3 and a
                // result of 2, the broadcast ends "(2/3)" and the method returns; a result of 0 or
                // less eliminates the team instead.
                int lives = plugin.getTeamManager().loseLife(player.getUniqueId());
                if (lives > 0) {
                    MessageSender.broadcast(plugin, "announcements",
                            "&eTeam &f" + team.getPrefix() + " &ehat ein Leben verloren. &7(" + lives + "/" + plugin.getTeamManager().getDefaultLives() + ")");
                    return;
                }
                plugin.getTeamManager().eliminateTeam(team, "&cDein Team hat keine Leben mehr und ist ausgeschieden.");
                return;
            }
        }

        UUID uuid = player.getUniqueId();
        // setDead writes players.yml at once, so the flag survives a restart.
        plugin.getDataManager().setDead(uuid, true);
        if (isInstantBan()) {
            // In INSTANT_BAN mode the eliminated flag is set as well, so refreshPlayer bans the
            // player again on a later join even if the mode is changed in between.
            plugin.getDataManager().setEliminated(uuid, true);
            banPlayer(player, plugin.getConfig().getString("death.instant-ban-message", "&cDu bist ausgeschieden und wurdest gebannt."));
        }
        // The team manager is told about every individual death, whichever elimination mode is
        // configured.
        plugin.getTeamManager().handlePlayerDeath(player);
    }

    public void refreshPlayer(Player player) {
        boolean dead = plugin.getDataManager().isDead(player.getUniqueId());
        boolean eliminated = plugin.getDataManager().isEliminated(player.getUniqueId());
        if (dead || eliminated) {
            // Eliminated players are banned in every mode, while players who are only dead are
            // banned only in INSTANT_BAN mode. This branch returns before visibility is updated.
            if (isInstantBan() || eliminated) {
                banPlayer(player, plugin.getConfig().getString("death.eliminated-ban-message", "&cDein Team ist ausgeschieden. Du wurdest gebannt."));
                applyVoiceBlock(player, false);
                return;
            }
            if (isSpectatorUntilWipe()) {
                player.setGameMode(GameMode.SPECTATOR);
                // If the world named by alarm.world-name (default "world") does not exist, the
                // player still becomes a spectator but is not teleported.
                World world = Bukkit.getWorld(plugin.getConfig().getString("alarm.world-name", "world"));
                if (world != null) {
                    // A tick later, so that a respawn under way does not override the move.
                    Bukkit.getScheduler().runTask(plugin, () -> player.teleport(world.getSpawnLocation()));
                }
            }
        }
        // Dead or eliminated players get the voice block and everyone else has it cleared;
        // visibility is then recomputed at once, in addition to the listener's scheduled
        // recompute.
        applyVoiceBlock(player, dead || eliminated);
        updateVisibility();
    }

    public boolean reviveByName(String name) {
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(name);
        // False is returned only when no UUID is available. Any other name clears both flags,
        // lifts the name ban and un-eliminates the player's team, and team lives are not changed
        // here.
        if (offlinePlayer.getUniqueId() == null) {
            return false;
        }
        UUID uuid = offlinePlayer.getUniqueId();
        plugin.getDataManager().setDead(uuid, false);
        plugin.getDataManager().setEliminated(uuid, false);
        unbanPlayer(offlinePlayer);
        Team team = plugin.getTeamManager().getTeam(uuid);
        if (team != null && team.isEliminated()) {
            team.setEliminated(false);
            plugin.getTeamManager().saveTeams();
        }
        Player player = offlinePlayer.getPlayer();
        if (player != null && player.isOnline()) {
            player.setGameMode(GameMode.SURVIVAL);
            applyVoiceBlock(player, false);
        }
        updateVisibility();
        return true;
    }

    public int reviveTeam(String teamName) {
        // The lookup uses the lowercased name, and -1 signals that no such team exists. The
        // returned count includes offline members, so an empty team yields 0.
        Team team = plugin.getTeamManager().getTeams().get(teamName.toLowerCase(Locale.ROOT));
        if (team == null) {
            return -1;
        }
        int revived = 0;
        if (team.isEliminated()) {
            team.setEliminated(false);
            plugin.getTeamManager().saveTeams();
        }
        for (UUID memberId : team.getMembers()) {
            plugin.getDataManager().setDead(memberId, false);
            plugin.getDataManager().setEliminated(memberId, false);
            unbanPlayer(Bukkit.getOfflinePlayer(memberId));
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                member.setGameMode(GameMode.SURVIVAL);
                applyVoiceBlock(member, false);
                ColorUtil.sendPrefixed(member, plugin, "&aDu wurdest wiederbelebt.");
            }
            revived++;
        }
        updateVisibility();
        return revived;
    }

    public void updateVisibility() {
        // With death.spectator-team-vision-lock set to false, every online player is shown every
        // other online player, and no one is hidden.
        if (!plugin.getConfig().getBoolean("death.spectator-team-vision-lock", true)) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                for (Player target : Bukkit.getOnlinePlayers()) {
                    if (player.equals(target)) {
                        continue;
                    }
                    player.showPlayer(plugin, target);
                }
            }
            return;
        }

        // Restricted spectators only see their teammates
        for (Player player : Bukkit.getOnlinePlayers()) {
            for (Player target : Bukkit.getOnlinePlayers()) {
                if (player.equals(target)) {
                    continue;
                }
                boolean allowed = true;
                // Only spectators whose team still lives are restricted. Everyone else, spectators
                // without a team or with a wiped one included, sees all players.
                if (player.getGameMode() == GameMode.SPECTATOR && !plugin.getTeamManager().isEliminated(player.getUniqueId())) {
                    // For example, a spectator A in a living team sees teammate B but not C from
                    // another team, while C, who is not a spectator, still sees A and B.
                    allowed = plugin.getTeamManager().areTeammatesById(player.getUniqueId(), target.getUniqueId());
                }
                if (allowed) {
                    player.showPlayer(plugin, target);
                } else {
                    player.hidePlayer(plugin, target);
                }
            }
        }
    }

    public void refreshAllPlayers() {
        // Only voice blocks are reapplied here; game modes, bans and visibility are left
        // unchanged.
        for (Player player : Bukkit.getOnlinePlayers()) {
            applyVoiceBlock(player, plugin.getDataManager().isDead(player.getUniqueId())
                    || plugin.getDataManager().isEliminated(player.getUniqueId()));
        }
    }

    public void pardonEliminated() {
        // Runs only when alarm.end-actions.pardon-eliminated-players is true, which is the
        // default.
        if (!shouldPardonOnEnd()) {
            return;
        }
        // Walks every offline player the server knows, and anyone with either flag has both flags
        // cleared and their name ban lifted before the teams are revived.
        for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
            UUID uuid = offlinePlayer.getUniqueId();
            boolean dead = plugin.getDataManager().isDead(uuid);
            boolean eliminated = plugin.getDataManager().isEliminated(uuid);
            if (dead || eliminated) {
                plugin.getDataManager().setDead(uuid, false);
                plugin.getDataManager().setEliminated(uuid, false);
                unbanPlayer(offlinePlayer);
            }
        }
        plugin.getTeamManager().reviveAllTeams();
        refreshAllPlayers();
        updateVisibility();
        plugin.getScoreboardManager().updateAll();
    }

    public void clearVoiceBlock(Player player) {
        // Does nothing when the player has no attachment, so it can be called repeatedly.
        PermissionAttachment attachment = attachments.remove(player.getUniqueId());
        if (attachment != null) {
            player.removeAttachment(attachment);
        }
    }

    public void eliminatePlayer(UUID uuid, String reason) {
        // Only the eliminated flag is set here, not dead. A null or blank reason is replaced by
        // death.eliminated-ban-message.
        plugin.getDataManager().setEliminated(uuid, true);
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
        String defaultReason = plugin.getConfig().getString("death.eliminated-ban-message",
                "&cDein Team ist ausgeschieden. Du wurdest gebannt.");
        banPlayer(offlinePlayer, reason == null || reason.isBlank() ? defaultReason : reason);
    }

    private void applyVoiceBlock(Player player, boolean blocked) {
        boolean allow = plugin.getConfig().getBoolean("death.chat.allow-voicechat-when-dead", false);
        List<String> permissions = plugin.getConfig().getStringList("death.chat.voice-block-permissions");
        // The block is lifted when the player is not blocked, when
        // death.chat.allow-voicechat-when-dead is true, or when no permissions are listed.
        if (!blocked || allow || permissions.isEmpty()) {
            clearVoiceBlock(player);
            return;
        }
        PermissionAttachment attachment = attachments.get(player.getUniqueId());
        if (attachment == null) {
            attachment = player.addAttachment(plugin);
            attachments.put(player.getUniqueId(), attachment);
        }
        // Each non-blank entry is trimmed and set to false. Permissions dropped from the config
        // stay false on an existing attachment until it is cleared.
        for (String permission : permissions) {
            if (permission == null || permission.isBlank()) {
                continue;
            }
            attachment.setPermission(permission.trim(), false);
        }
    }

    private boolean isSpectatorUntilWipe() {
        return getEliminationMode() == EliminationMode.SPECTATOR_UNTIL_TEAM_WIPE;
    }

    private boolean isInstantBan() {
        return getEliminationMode() == EliminationMode.INSTANT_BAN;
    }

    private boolean shouldPardonOnEnd() {
        return plugin.getConfig().getBoolean("alarm.end-actions.pardon-eliminated-players", true);
    }

    private EliminationMode getEliminationMode() {
        // Because the value is read on every call, a config change takes effect at the next check.
        // For example, " instant_ban " is trimmed and uppercased to INSTANT_BAN, while "kick"
        // falls back to the spectator mode.
        String modeName = plugin.getConfig().getString("death.elimination-mode",
                EliminationMode.SPECTATOR_UNTIL_TEAM_WIPE.name());
        if (modeName == null) {
            return EliminationMode.SPECTATOR_UNTIL_TEAM_WIPE;
        }
        try {
            return EliminationMode.valueOf(modeName.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return EliminationMode.SPECTATOR_UNTIL_TEAM_WIPE;
        }
    }

    private void banPlayer(OfflinePlayer offlinePlayer, String reason) {
        if (offlinePlayer == null) {
            return;
        }
        String name = offlinePlayer.getName();
        // Players without a known name cannot be banned by name and are skipped.
        if (name == null || name.isBlank()) {
            return;
        }
        String kickMessage = ColorUtil.colorize(reason == null || reason.isBlank() ? "&cDu bist ausgeschieden." : reason);
        // The ban goes on the name ban list with a null expiry and "MinecraftAlarm" as its source.
        // The same colorized text is used as the kick message.
        Bukkit.getBanList(BanList.Type.NAME).addBan(name, kickMessage, null, "MinecraftAlarm");
        Player player = offlinePlayer.getPlayer();
        if (player != null && player.isOnline()) {
            clearVoiceBlock(player);
            // As for the playtime kick, the quit this kick causes is no illegal logout.
            plugin.getLogoutManager().protect(player, 15);
            player.kickPlayer(kickMessage);
        }
    }

    private void unbanPlayer(OfflinePlayer offlinePlayer) {
        if (offlinePlayer == null) {
            return;
        }
        String name = offlinePlayer.getName();
        if (name == null || name.isBlank()) {
            return;
        }
        // A pardon is only issued when the name is currently on the name ban list.
        if (Bukkit.getBanList(BanList.Type.NAME).isBanned(name)) {
            Bukkit.getBanList(BanList.Type.NAME).pardon(name);
        }
    }
}
