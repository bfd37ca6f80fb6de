// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

/** Slots 0-8 hotbar, 9-35 storage, 36-39 boots, leggings, chestplate, helmet, 40 off hand. */
public class PlayerInventory extends Inventory {
    private static final int BOOTS = 36, LEGGINGS = 37, CHESTPLATE = 38, HELMET = 39, OFF_HAND = 40;

    private int heldItemSlot;

    public PlayerInventory(Player player) {
        super(player, 41, "Inventory", InventoryType.PLAYER);
    }

    public int getHeldItemSlot() { return heldItemSlot; }

    public ItemStack getItemInMainHand() { return orAir(getItem(heldItemSlot)); }
    public void setItemInMainHand(ItemStack item) { setItem(heldItemSlot, item); }
    public ItemStack getItemInOffHand() { return orAir(getItem(OFF_HAND)); }
    public void setItemInOffHand(ItemStack item) { setItem(OFF_HAND, item); }

    public ItemStack getHelmet() { return getItem(HELMET); }
    public ItemStack getChestplate() { return getItem(CHESTPLATE); }
    public ItemStack getLeggings() { return getItem(LEGGINGS); }
    public ItemStack getBoots() { return getItem(BOOTS); }

    /** The hotbar and the storage rows (slots 0-35), not armour or off hand. */
    public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), 36); }

    @Override
    protected int addLimit() { return 36; }

    private ItemStack orAir(ItemStack item) {
        return item != null ? item : new ItemStack(Material.AIR, 0);
    }
}
