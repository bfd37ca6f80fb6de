package startcage;

import app.messages.MessageSender;

import com.zennotor.alarm.MinecraftAlarm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Start cages (premium "alarm.start-cages.enabled"): before the alarm starts, every online player
 * who is not a spectator stands in a small cage at their position while a countdown runs. Then
 * the cages go, the players are immune to fall damage for a short time, and the start runs.
 * StartCageListener enforces the cage rules.
 */
public class StartCageManager {

    private final MinecraftAlarm plugin;
    private final Set<UUID> caged = new HashSet<>();
    // Only air is ever replaced, so removal sets air back.
    private final Set<Block> cageBlocks = new HashSet<>();
    private final Map<UUID, Long> fallImmuneUntil = new HashMap<>();
    private BukkitTask countdownTask;
    private int countdownSeconds;
    private int fallImmunitySeconds;

    public StartCageManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        countdownSeconds = Math.max(1, plugin.getConfig().getInt("alarm.start-cages.countdown-seconds", 10));
        fallImmunitySeconds = Math.max(0, plugin.getConfig().getInt("alarm.start-cages.fall-immunity-seconds", 5));
    }

    public boolean isEnabled() {
        return plugin.getPremiumManager().isPremiumFeatureEnabled("alarm.start-cages.enabled");
    }

    public boolean isCountdownRunning() {
        return countdownTask != null;
    }

    /**
     * Returns true when the start is queued behind the countdown; onFinish then runs when it ends.
     * False (nothing queued) when the cage is not enabled or a countdown already runs.
     */
    public boolean startCountdown(Runnable onFinish) {
        if (!isEnabled() || isCountdownRunning()) {
            return false;
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getGameMode() == GameMode.SPECTATOR) continue;
            cage(player);
        }
        int[] left = {countdownSeconds};
        countdownTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (left[0] > 0) {
                MessageSender.announce(plugin, "&c" + left[0], "&7Der Alarm startet gleich...");
                left[0]--;
                return;
            }
            long immuneUntil = System.currentTimeMillis() + fallImmunitySeconds * 1000L;
            for (UUID uuid : caged) {
                fallImmuneUntil.put(uuid, immuneUntil);
            }
            stop();
            MessageSender.announce(plugin, "&aLos!", "&7Der Alarm beginnt.");
            onFinish.run();
        }, 0L, 20L);
        return true;
    }

    private void cage(Player player) {
        Block feet = player.getLocation().getBlock();
        // Floor, roof and walls of a 3x3x4 box around the two blocks the player stands in.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 2; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0 && (dy == 0 || dy == 1)) continue;
                    Block block = feet.getRelative(dx, dy, dz);
                    if (!block.getType().isAir()) continue;
                    block.setType(Material.GLASS);
                    cageBlocks.add(block);
                }
            }
        }
        // Centres the player in the cage; a plugin teleport passes StartCageListener.
        Location centre = player.getLocation();
        centre.setX(feet.getX() + 0.5);
        centre.setZ(feet.getZ() + 0.5);
        player.teleport(centre);
        caged.add(player.getUniqueId());
    }

    /**
     * Cancels the countdown without running its start and removes every cage.
     */
    public void stop() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        // StartCageListener keeps cage blocks from being broken or replaced, so each is still ours.
        for (Block block : cageBlocks) {
            block.setType(Material.AIR);
        }
        cageBlocks.clear();
        caged.clear();
    }

    public boolean isCaged(UUID uuid) {
        return caged.contains(uuid);
    }

    public boolean isCagedBlock(Block block) {
        return cageBlocks.contains(block);
    }

    public boolean isFallImmune(UUID uuid) {
        return fallImmuneUntil.getOrDefault(uuid, 0L) > System.currentTimeMillis();
    }
}
