// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.inventory;

/** Kinds of inventory, with their default sizes. */
public enum InventoryType {
    CHEST(27), DISPENSER(9), DROPPER(9), FURNACE(3), WORKBENCH(10), CRAFTING(5), ENCHANTING(2), BREWING(5),
    PLAYER(41), CREATIVE(9), MERCHANT(3), ENDER_CHEST(27), ANVIL(3), SMITHING(4), BEACON(1), HOPPER(5),
    SHULKER_BOX(27), BARREL(27);

    private final int defaultSize;

    InventoryType(int defaultSize) {
        this.defaultSize = defaultSize;
    }

    public int getDefaultSize() {
        return defaultSize;
    }
}
