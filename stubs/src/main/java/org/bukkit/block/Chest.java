// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** A chest's state. The stand-in joins no double chests, so a chest's own inventory is its whole one. */
public class Chest extends Container {
    public Chest(Block block) {
        super(block);
    }

    /** The inventory of this chest block alone, not of a double chest it is part of. */
    public Inventory getBlockInventory() {
        return getInventory();
    }
}
