/*
 * Passes player actions to the CarryManager, and every handler returns early unless that manager
 * exists and is enabled. Sneaking right-clicks on an entity or block try to capture it.
 * Right-clicking with an entity carry item, or placing a block carry item, tries to place what it
 * holds. Inventory clicks, drags and held-slot changes schedule dropCarriedItems for the next
 * tick. Carry items are kept out of container-to-container moves and, when configured, out of the
 * offhand.
 */
package carry;

import com.zennotor.alarm.MinecraftAlarm;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class CarryListener implements Listener {

    private final MinecraftAlarm plugin;

    public CarryListener(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityInteract(PlayerInteractEntityEvent event) {
        CarryManager carryManager = plugin.getCarryManager();
        if (carryManager == null || !carryManager.isEnabled()) {
            return;
        }
        // The event fires once per hand, so keeping only the main hand stops one click from being
        // handled twice.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Player player = event.getPlayer();
        if (!player.isSneaking()) {
            return;
        }
        boolean handled = carryManager.captureEntity(player, event.getRightClicked());
        if (handled) {
            event.setCancelled(true);
        }
    }

    // An air click arrives cancelled (there is no block to use), so only a denied item use counts
    // as cancelled here.
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent event) {
        CarryManager carryManager = plugin.getCarryManager();
        if (carryManager == null || !carryManager.isEnabled() || event.useItemInHand() == Event.Result.DENY) {
            return;
        }
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Player player = event.getPlayer();
        ItemStack inHand = player.getInventory().getItemInMainHand();
        // Holding an entity carry item takes precedence: the branch returns even when placement
        // fails, so such an item never captures a block.
        if (carryManager.isEntityCarryItem(inHand)
                && (event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_AIR)) {
            Location target = getInteractLocation(player, event);
            if (target != null && carryManager.placeCarriedEntity(player, inHand, target)) {
                event.setCancelled(true);
            }
            return;
        }

        if (!player.isSneaking()) {
            return;
        }
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        if (event.getClickedBlock() == null) {
            return;
        }
        Block block = event.getClickedBlock();
        if (block.getType() == Material.AIR) {
            return;
        }
        boolean captured = carryManager.captureBlock(player, block);
        if (captured) {
            event.setCancelled(true);
            // Denying the clicked block's own use keeps its normal action, such as opening a
            // container, from running as well.
            if (event.useInteractedBlock() != Event.Result.DENY) {
                event.setUseInteractedBlock(Event.Result.DENY);
            }
        }
    }

    /**
     * Vanilla placement goes ahead when placeCarriedBlock succeeds and is cancelled when it fails.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        CarryManager carryManager = plugin.getCarryManager();
        if (carryManager == null || !carryManager.isEnabled()) {
            return;
        }
        ItemStack inHand = event.getItemInHand();
        if (!carryManager.isBlockCarryItem(inHand)) {
            return;
        }
        if (!carryManager.placeCarriedBlock(event.getPlayer(), event.getBlockPlaced(), inHand)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCombat(EntityDamageByEntityEvent event) {
        CarryManager carryManager = plugin.getCarryManager();
        if (carryManager == null || !carryManager.isEnabled()) {
            return;
        }
        carryManager.onEntityDamageByEntity(event);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        CarryManager carryManager = plugin.getCarryManager();
        if (carryManager == null || !carryManager.isEnabled() || !carryManager.isOffhandDisallowed()) {
            return;
        }
        // Either hand counts, so a swap can neither move a carry item into the offhand nor out of
        // it.
        if (carryManager.isCarryItem(event.getMainHandItem()) || carryManager.isCarryItem(event.getOffHandItem())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        CarryManager carryManager = plugin.getCarryManager();
        if (carryManager == null || !carryManager.isEnabled()) {
            return;
        }
        if (event.getWhoClicked() instanceof Player player) {
            // Runs on the next tick so it sees the inventory after the click. It is scheduled even
            // if the offhand check below cancels the click.
            Bukkit.getScheduler().runTask(plugin, () -> carryManager.dropCarriedItems(player));
        }
        if (!carryManager.isOffhandDisallowed()) {
            return;
        }
        // Raw slot 45 is the offhand slot of the player inventory view
        if (event.getRawSlot() == 45) {
            ItemStack clicked = event.getCurrentItem();
            ItemStack cursor = event.getCursor();
            // The current item is what sits in the offhand and the cursor is what would go there,
            // so both taking and placing a carry item there are blocked.
            if (carryManager.isCarryItem(clicked) || carryManager.isCarryItem(cursor)) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        CarryManager carryManager = plugin.getCarryManager();
        if (carryManager == null || !carryManager.isEnabled()) {
            return;
        }
        if (event.getWhoClicked() instanceof Player player) {
            Bukkit.getScheduler().runTask(plugin, () -> carryManager.dropCarriedItems(player));
        }
    }

    /**
     * Covers items moved between containers, for example by hoppers, whatever the offhand setting.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryMove(InventoryMoveItemEvent event) {
        CarryManager carryManager = plugin.getCarryManager();
        if (carryManager == null || !carryManager.isEnabled()) {
            return;
        }
        if (carryManager.isCarryItem(event.getItem())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onHeldItemChange(PlayerItemHeldEvent event) {
        CarryManager carryManager = plugin.getCarryManager();
        if (carryManager == null || !carryManager.isEnabled()) {
            return;
        }
        // The slot being left is handled at once, while the drop check waits a tick until the slot
        // change has applied.
        carryManager.placeCarriedFromSlot(event.getPlayer(), event.getPreviousSlot());
        Bukkit.getScheduler().runTask(plugin, () -> carryManager.dropCarriedItems(event.getPlayer()));
    }

    /**
     * For a block click, returns the centre of the block beside the clicked face. Clicking the top
     * of the block at (10, 64, 20) gives (10.5, 65, 20.5). For an air click, returns the point 1.5
     * blocks from the feet along the look direction.
     */
    private Location getInteractLocation(Player player, PlayerInteractEvent event) {
        if (event.getClickedBlock() != null && event.getBlockFace() != null) {
            return event.getClickedBlock().getRelative(event.getBlockFace()).getLocation().add(0.5, 0, 0.5);
        }
        Location feet = player.getLocation();
        return feet.clone().add(feet.getDirection().normalize().multiply(1.5));
    }
}
