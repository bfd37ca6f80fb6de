// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** A player finishes eating or drinking the item. */
public class PlayerItemConsumeEvent extends PlayerEvent implements Cancellable {
    private ItemStack item;

    public PlayerItemConsumeEvent(Player player, ItemStack item, EquipmentSlot hand) {
        super(player);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }
}
