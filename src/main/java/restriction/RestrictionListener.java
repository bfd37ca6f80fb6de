/*
 * Applies the restriction manager's rules to player events. Inventories are scanned on join and
 * one tick after each click, restricted items are destroyed on pickup, and crafting a banned
 * material is cancelled.
 */
package restriction;

import app.messages.ColorUtil;

import com.zennotor.alarm.MinecraftAlarm;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

public class RestrictionListener implements Listener {

    private final MinecraftAlarm plugin;

    public RestrictionListener(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getRestrictionManager().removeRestrictedItems(event.getPlayer());
    }

    /**
     * ignoreCancelled skips pickups that another listener has already cancelled.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        Item item = event.getItem();
        ItemStack stack = item.getItemStack();
        if (plugin.getRestrictionManager().isRestricted(stack)) {
            // Cancelling alone would leave the item on the ground; removing the entity deletes it,
            // so no one can pick it up later.
            event.setCancelled(true);
            item.remove();
            ColorUtil.sendPrefixed(player, plugin, "&cThat item is restricted and was removed.");
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Checked one tick later, once the click has changed the inventory.
        plugin.getServer().getScheduler().runTask(plugin, () -> plugin.getRestrictionManager().removeRestrictedItems(player));
    }

    @EventHandler(ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        // An empty or air result slot leaves nothing to check.
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) {
            return;
        }
        // Only the result's material is checked here; enchantments play no part in crafting.
        if (plugin.getRestrictionManager().isRestrictedMaterial(event.getCurrentItem().getType())) {
            event.setCancelled(true);
            if (event.getWhoClicked() instanceof Player player) {
                ColorUtil.sendPrefixed(player, plugin, "&cThis item cannot be crafted in this event.");
            }
        }
    }
}
