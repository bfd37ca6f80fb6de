// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A click in an open view. Raw slots below the top inventory's size are in the top inventory;
 * the rest are in the player's inventory, numbered as in the game (see {@link #getSlot()}).
 */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public Player getWhoClicked() {
        return transaction.getPlayer();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    /** The inventory the raw slot is in; null outside the view. */
    public Inventory getClickedInventory() {
        if (rawSlot < 0) {
            return null;
        }
        return rawSlot < getInventory().getSize() ? getInventory() : transaction.getBottomInventory();
    }

    /**
     * The slot within the clicked inventory. Below a menu, the 27 storage rows come first
     * (player slots 9-35), then the hotbar (0-8). Below the player's own crafting grid (5 slots),
     * 5-8 are the armour (39-36), 9-35 storage, 36-44 the hotbar and 45 the off hand (40).
     */
    public int getSlot() {
        int top = getInventory().getSize();
        if (rawSlot < top) {
            return rawSlot;
        }
        if (getInventory().getType() == InventoryType.CRAFTING) {
            if (rawSlot <= 8) {
                return 44 - rawSlot;
            }
            return rawSlot == 45 ? 40 : rawSlot >= 36 ? rawSlot - 36 : rawSlot;
        }
        int index = rawSlot - top;
        return index < 27 ? index + 9 : index - 27;
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(getSlot());
    }

    /** The item on the view's cursor. */
    public ItemStack getCursor() {
        return transaction.getCursor();
    }

    public void setCursor(ItemStack cursor) {
        transaction.setCursor(cursor);
    }
}
