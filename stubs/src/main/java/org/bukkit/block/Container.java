// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** A container block's state; its inventory is the one the world keeps for that block. */
public class Container extends BlockState implements InventoryHolder {
    public Container(Block block) {
        super(block);
    }

    @Override
    public Inventory getInventory() {
        return getWorld().getContainerInventory(getBlock());
    }
}
