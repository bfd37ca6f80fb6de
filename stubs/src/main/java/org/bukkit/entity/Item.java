// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** A dropped item lying in the world. */
public class Item extends Entity {
    private ItemStack itemStack = new ItemStack(Material.STONE);

    public Item(Location location) {
        super(EntityType.ITEM, location);
    }

    public ItemStack getItemStack() { return itemStack.clone(); }
    public void setItemStack(ItemStack stack) { this.itemStack = stack.clone(); }
}
