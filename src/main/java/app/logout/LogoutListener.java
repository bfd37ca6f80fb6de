/*
 * Forwards quit and join events to the logout manager and keeps the manager's glowing marker from
 * being removed. Milk drinking and GLOWING effect changes are watched at HIGHEST priority and only
 * for players the manager reports as glowing. Effect removals on those players are cancelled, and
 * the glow is reapplied on a later tick through refreshGlowing.
 */
package app.logout;

import com.zennotor.alarm.MinecraftAlarm;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffectType;

public class LogoutListener implements Listener {

    private final MinecraftAlarm plugin;

    public LogoutListener(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getLogoutManager().handleQuit(event.getPlayer());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getLogoutManager().handleJoin(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onMilkConsume(PlayerItemConsumeEvent event) {
        if (event.getItem().getType() != Material.MILK_BUCKET) {
            return;
        }

        Player player = event.getPlayer();
        if (!plugin.getLogoutManager().isGlowing(player)) {
            return;
        }

        // Scheduled for a later tick so the refresh runs after the milk has been consumed and its
        // effect clearing is done.
        plugin.getServer().getScheduler().runTask(
                plugin,
                () -> plugin.getLogoutManager().refreshGlowing(player)
        );
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPotionEffectChange(EntityPotionEffectEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        if (event.getModifiedType() != PotionEffectType.GLOWING) {
            return;
        }

        if (!plugin.getLogoutManager().isGlowing(player)) {
            return;
        }

        // Only removal, clearing, or a change with no new effect is cancelled; changes that leave
        // a glowing effect pass through.
        if (event.getAction() == EntityPotionEffectEvent.Action.REMOVED
                || event.getAction() == EntityPotionEffectEvent.Action.CLEARED
                || event.getNewEffect() == null) {
            event.setCancelled(true);
            plugin.getServer().getScheduler().runTask(
                    plugin,
                    () -> plugin.getLogoutManager().refreshGlowing(player)
            );
        }
    }
}
