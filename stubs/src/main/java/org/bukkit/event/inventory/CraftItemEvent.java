// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

/** A click that takes the result out of a crafting grid (raw slot 0); getCurrentItem() is the result. */
public class CraftItemEvent extends InventoryClickEvent {

    public CraftItemEvent(InventoryView view, ClickType click) {
        super(view, 0, click);
    }
}
