/*
 * Keeps players from breaking or placing blocks, taking damage and losing hunger until the alarm
 * manager reports an active alarm. Every handler calls shouldRestrict with its own per-action
 * config flag and cancels the event when it returns true; only block break and place send a
 * message.
 */
package app.listeners;

import com.zennotor.alarm.MinecraftAlarm;

import app.messages.MessageSender;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;

public class PreAlarmRestrictions implements Listener {
    private final MinecraftAlarm plugin;

    public PreAlarmRestrictions(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e) {
        if (!shouldRestrict(e.getPlayer(), plugin.getConfig().getBoolean("pre-alarm-restrictions.block-break", true))) return;
        e.setCancelled(true);
        sendWarning(e.getPlayer());
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent e) {
        if (!shouldRestrict(e.getPlayer(), plugin.getConfig().getBoolean("pre-alarm-restrictions.block-place", true))) return;
        e.setCancelled(true);
        sendWarning(e.getPlayer());
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof Player player)) return;
        if (!shouldRestrict(player, plugin.getConfig().getBoolean("pre-alarm-restrictions.prevent-damage", true))) return;
        e.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onFoodLevelChange(FoodLevelChangeEvent e) {
        if (!(e.getEntity() instanceof Player player)) return;
        // Only a drop in food level is blocked: eating from 15 to 20 passes, while a fall from 20
        // to 19 is cancelled.
        if (e.getFoodLevel() >= player.getFoodLevel()) return;
        if (!shouldRestrict(player, plugin.getConfig().getBoolean("pre-alarm-restrictions.prevent-hunger", true))) return;
        e.setCancelled(true);
    }

    /**
     * Checks in order: the action flag, the pre-alarm-restrictions.enabled switch, then whether
     * the alarm is running. With op-bypass true, which is the default, operators are exempt; with
     * it false, everyone is restricted, operators included.
     */
    private boolean shouldRestrict(Player player, boolean flagEnabled) {
        if (!flagEnabled) return false;
        if (!plugin.getConfig().getBoolean("pre-alarm-restrictions.enabled", true)) return false;
        if (plugin.getAlarmManager().isActive()) return false;
        return !plugin.getConfig().getBoolean("pre-alarm-restrictions.op-bypass", true) || !player.isOp();
    }

    private void sendWarning(Player player) {
        // The text comes from pre-alarm-restrictions.message, with a built-in default used when
        // the key is absent.
        MessageSender.sendToPlayer(player, plugin, "warnings", plugin.getConfig().getString("pre-alarm-restrictions.message", "&cVor Alarm-Start ist diese Aktion deaktiviert."));
    }
}
