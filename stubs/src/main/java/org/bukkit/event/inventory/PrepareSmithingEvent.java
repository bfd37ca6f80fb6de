// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** The smithing table shows a result; a handler may change or clear it. */
public class PrepareSmithingEvent extends InventoryEvent {
    private ItemStack result;

    public PrepareSmithingEvent(InventoryView view, ItemStack result) {
        super(view);
        this.result = result;
    }

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
