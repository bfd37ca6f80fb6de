// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** What a player has open: a top inventory above the player's own. */
public class InventoryView {
    private final Player player;
    private final Inventory top;
    private ItemStack cursor;

    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Player getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public PlayerInventory getBottomInventory() { return player.getInventory(); }
    public ItemStack getCursor() { return cursor; }
    public void setCursor(ItemStack item) { this.cursor = item == null || item.getType().isAir() ? null : item; }

    public String getTitle() {
        return top.getTitle() != null ? top.getTitle() : "Chest";
    }
}
