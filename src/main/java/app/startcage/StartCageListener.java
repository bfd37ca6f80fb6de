/*
 * Blocks actions by caged players and protects caged blocks, asking the start-cage manager on
 * every event. Anyone trying to break or place a caged block is stopped. Caged players also cannot
 * interact, teleport for non-plugin causes, take damage or hit players, and most blocked actions
 * send them the configured warning. Explosions still happen, but caged blocks are removed from
 * their block lists. Fall-immune players have fall damage cancelled even when they are not caged.
 */
package app.startcage;

import app.messages.MessageSender;

import com.zennotor.alarm.MinecraftAlarm;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class StartCageListener implements Listener {

    private final MinecraftAlarm plugin;

    public StartCageListener(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGHEST runs after lower-priority handlers, so their changes cannot reverse this cancel;
     * ignoreCancelled skips breaks that are already cancelled.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onBreak(BlockBreakEvent event) {
        // Returning here means a caged player breaking a caged block is warned only once.
        if (isCagedBlock(event.getBlock())) {
            event.setCancelled(true);
            warnPlayer(event.getPlayer());
            return;
        }

        if (isCagedPlayer(event.getPlayer())) {
            event.setCancelled(true);
            warnPlayer(event.getPlayer());
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onPlace(BlockPlaceEvent event) {
        if (isCagedBlock(event.getBlockPlaced()) || isCagedPlayer(event.getPlayer())) {
            event.setCancelled(true);
            warnPlayer(event.getPlayer());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        if (!isCagedPlayer(event.getPlayer())) return;
        event.setCancelled(true);
        warnPlayer(event.getPlayer());
    }

    @EventHandler(ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        if (!isCagedPlayer(event.getPlayer())) return;
        // Teleports durch Plugins erlauben.
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.PLUGIN) return;
        event.setCancelled(true);
        warnPlayer(event.getPlayer());
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        // Fall immunity is checked first, so it applies whether or not the player is still caged.
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL
                && plugin.getStartCageManager().isFallImmune(player.getUniqueId())) {
            event.setCancelled(true);
            // Resetting the fall distance keeps the height already fallen from counting toward a
            // later landing.
            player.setFallDistance(0f);
            return;
        }

        // Caged players take no damage of any cause, and no warning is sent for it.
        if (isCagedPlayer(player)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player target)) return;
        // A caged target is protected without a message; only a caged attacker gets the warning.
        if (isCagedPlayer(target)) {
            event.setCancelled(true);
            return;
        }

        if (event.getDamager() instanceof Player attacker && isCagedPlayer(attacker)) {
            event.setCancelled(true);
            warnPlayer(attacker);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        // Dropping blocks from the list keeps them standing while the rest of the explosion goes
        // ahead.
        event.blockList().removeIf(this::isCagedBlock);
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        event.blockList().removeIf(this::isCagedBlock);
    }

    private boolean isCagedBlock(Block block) {
        // The null check on the manager turns every handler into a no-op while getStartCageManager
        // returns null.
        return plugin.getStartCageManager() != null && plugin.getStartCageManager().isCagedBlock(block);
    }

    private boolean isCagedPlayer(Player player) {
        return player != null && plugin.getStartCageManager() != null && plugin.getStartCageManager().isCaged(player.getUniqueId());
    }

    private void warnPlayer(Player player) {
        // The text comes from alarm.start-cages.blocked-message, with the German default used when
        // the key is missing.
        MessageSender.sendToPlayer(player, plugin, "warnings",
                plugin.getConfig().getString("alarm.start-cages.blocked-message",
                        "&cWarte bis der Start-Countdown vorbei ist."));
    }
}
