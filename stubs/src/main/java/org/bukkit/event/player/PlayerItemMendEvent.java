// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** Experience repairs an item with Mending. */
public class PlayerItemMendEvent extends PlayerEvent implements Cancellable {
    public PlayerItemMendEvent(Player player, ItemStack item, EquipmentSlot slot, int repairAmount) {
        super(player);
    }
}
