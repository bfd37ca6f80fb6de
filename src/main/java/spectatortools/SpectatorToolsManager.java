package spectatortools;

import com.zennotor.alarm.MinecraftAlarm;

import app.messages.MessageSender;
import app.model.Team;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Spectator tools (premium feature spectator-tools.enabled): samples living players' positions
 * for a heatmap and per-team paths, records kills for a kill list and replay teleports, and
 * shows the running vote in the action bar of players who switched the vote panel on.
 */
public class SpectatorToolsManager implements Listener {

    private record Cell(String world, int x, int z) {
    }

    private record PathPoint(long time, String player, Location location) {
    }

    private record Kill(long time, String killer, String victim, Location location) {
    }

    private final MinecraftAlarm plugin;
    private final Map<Cell, Integer> heatmap = new HashMap<>();
    /** Keyed by the lower-case team name; newest point first. */
    private final Map<String, Deque<PathPoint>> paths = new HashMap<>();
    /** Newest kill first, so index 0 is the latest. */
    private final Deque<Kill> kills = new ArrayDeque<>();
    private final Set<UUID> votePanel = new HashSet<>();
    private boolean enabled;
    private int sampleSeconds;
    private int cellSize;
    private int historySize;
    private int secondsSinceSample;
    private BukkitTask task;

    public SpectatorToolsManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
        reload();
    }

    /** Re-reads the settings and restarts the once-a-second timer while the feature is on. */
    public void reload() {
        stop();
        enabled = plugin.getPremiumManager().isPremiumFeatureEnabled("spectator-tools.enabled");
        sampleSeconds = Math.max(1, plugin.getConfig().getInt("spectator-tools.sample-interval-seconds", 5));
        cellSize = Math.max(1, plugin.getConfig().getInt("spectator-tools.heatmap-cell-size", 32));
        historySize = Math.max(1, plugin.getConfig().getInt("spectator-tools.history-size", 100));
        if (enabled) {
            task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
        }
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void tick() {
        if (++secondsSinceSample >= sampleSeconds) {
            secondsSinceSample = 0;
            sample();
        }
        if (plugin.getVoteManager() != null && plugin.getVoteManager().hasActiveVote()) {
            String status = plugin.getVoteManager().getStatus();
            for (UUID uuid : votePanel) {
                Player player = Bukkit.getPlayer(uuid);
                if (player != null) {
                    MessageSender.sendToPlayer(player, plugin, "warnings", status);
                }
            }
        }
    }

    private void sample() {
        long now = System.currentTimeMillis();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.isDead() || player.getGameMode() == GameMode.SPECTATOR) {
                continue;
            }
            Location location = player.getLocation();
            heatmap.merge(new Cell(location.getWorld().getName(), Math.floorDiv(location.getBlockX(), cellSize),
                    Math.floorDiv(location.getBlockZ(), cellSize)), 1, Integer::sum);
            Team team = plugin.getTeamManager().getTeam(player.getUniqueId());
            if (team != null) {
                Deque<PathPoint> path = paths.computeIfAbsent(team.getName().toLowerCase(Locale.ROOT), k -> new ArrayDeque<>());
                path.addFirst(new PathPoint(now, player.getName(), location));
                while (path.size() > historySize) {
                    path.removeLast();
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        Player killer = event.getEntity().getKiller();
        if (!enabled || killer == null) {
            return;
        }
        kills.addFirst(new Kill(System.currentTimeMillis(), killer.getName(), event.getEntity().getName(), event.getEntity().getLocation()));
        while (kills.size() > historySize) {
            kills.removeLast();
        }
    }

    public List<String> getHeatmapLines(int limit, String world) {
        List<String> lines = new ArrayList<>();
        lines.add("&6&lHeatmap &7(Zellen zu " + cellSize + " Blöcken" + (world == null ? "" : ", Welt " + world) + ")");
        List<Map.Entry<Cell, Integer>> cells = new ArrayList<>();
        for (Map.Entry<Cell, Integer> entry : heatmap.entrySet()) {
            if (world == null || entry.getKey().world().equalsIgnoreCase(world)) {
                cells.add(entry);
            }
        }
        if (cells.isEmpty()) {
            lines.add("&7Noch keine Positionsdaten.");
            return lines;
        }
        cells.sort(Map.Entry.<Cell, Integer>comparingByValue().reversed());
        for (int i = 0; i < Math.min(limit, cells.size()); i++) {
            Cell cell = cells.get(i).getKey();
            lines.add("&e#" + (i + 1) + " &f" + cell.world() + " &7X " + cell.x() * cellSize + ".." + (cell.x() * cellSize + cellSize - 1)
                    + " Z " + cell.z() * cellSize + ".." + (cell.z() * cellSize + cellSize - 1) + " &8- &a" + cells.get(i).getValue() + " Samples");
        }
        return lines;
    }

    public List<String> getTeamPathLines(String teamId, int points) {
        List<String> lines = new ArrayList<>();
        Deque<PathPoint> path = paths.get(teamId.toLowerCase(Locale.ROOT));
        if (path == null || path.isEmpty()) {
            lines.add("&cKeine Pfaddaten für Team &f" + teamId + "&c.");
            return lines;
        }
        lines.add("&6&lPfad von Team &f" + teamId + " &7(neueste zuerst)");
        long now = System.currentTimeMillis();
        int shown = 0;
        for (PathPoint point : path) {
            if (shown++ >= points) {
                break;
            }
            lines.add("&7vor " + (now - point.time()) / 1000L + "s &f" + point.player() + " &7" + describe(point.location()));
        }
        return lines;
    }

    public List<String> getKillLines(int limit) {
        List<String> lines = new ArrayList<>();
        if (kills.isEmpty()) {
            lines.add("&7Noch keine Kills aufgezeichnet.");
            return lines;
        }
        lines.add("&6&lLetzte Kills &7(Index für replay)");
        long now = System.currentTimeMillis();
        int index = 0;
        for (Kill kill : kills) {
            if (index >= limit) {
                break;
            }
            lines.add("&e#" + index++ + " &c" + kill.killer() + " &7→ &f" + kill.victim() + " &8| &7" + describe(kill.location())
                    + " &8| &7vor " + (now - kill.time()) / 1000L + "s");
        }
        return lines;
    }

    /** Teleports the spectator to the place of kill number index (0 = latest). */
    public String replayKill(Player spectator, int index) {
        if (index < 0 || index >= kills.size()) {
            return kills.isEmpty() ? "&7Noch keine Kills aufgezeichnet." : "&cKein Kill mit Index " + index + " &c(0-" + (kills.size() - 1) + ").";
        }
        Kill kill = new ArrayList<>(kills).get(index);
        spectator.teleport(kill.location());
        return "&aReplay #" + index + ": &c" + kill.killer() + " &7→ &f" + kill.victim() + " &7(vor " + (System.currentTimeMillis() - kill.time()) / 1000L + "s)";
    }

    public boolean isVotePanelEnabled(Player player) {
        return votePanel.contains(player.getUniqueId());
    }

    public String setVotePanel(Player player, boolean on) {
        if (on) {
            votePanel.add(player.getUniqueId());
            return "&aLive-Vote-Panel aktiviert.";
        }
        votePanel.remove(player.getUniqueId());
        return "&cLive-Vote-Panel deaktiviert.";
    }

    private String describe(Location location) {
        return location.getWorld().getName() + " " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ();
    }
}
