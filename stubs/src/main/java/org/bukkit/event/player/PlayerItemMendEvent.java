// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** Experience repairs an item with Mending. */
public class PlayerItemMendEvent extends PlayerEvent implements Cancellable {
    private final ItemStack item;
    private final EquipmentSlot slot;
    private int repairAmount;
    private boolean cancelled;

    public PlayerItemMendEvent(Player player, ItemStack item, EquipmentSlot slot, int repairAmount) {
        super(player);
        this.item = item;
        this.slot = slot;
        this.repairAmount = repairAmount;
    }

    public ItemStack getItem() {
        return item;
    }

    public EquipmentSlot getSlot() {
        return slot;
    }

    public int getRepairAmount() {
        return repairAmount;
    }

    public void setRepairAmount(int repairAmount) {
        this.repairAmount = repairAmount;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
