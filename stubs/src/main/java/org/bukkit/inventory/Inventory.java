// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

/**
 * Numbered slots of items. getItem and getContents hand out the stored stacks themselves (as the
 * server does), setItem and setContents store copies; an empty slot holds null.
 */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;
    private final InventoryType type;

    public Inventory(InventoryHolder holder, int size, String title) {
        this(holder, size, title, InventoryType.CHEST);
    }

    protected Inventory(InventoryHolder holder, int size, String title, InventoryType type) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
        this.type = type;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public InventoryType getType() { return type; }

    /** Stand-in: the title it was made with, or null. */
    public String getTitle() { return title; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public ItemStack[] getContents() { return items.clone(); }

    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Too many items for an inventory of " + items.length + " slots");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    public void clear() {
        Arrays.fill(items, null);
    }

    /** Stacks onto similar stacks first, then into empty slots; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack stack = add[i].clone();
            int max = stack.getMaxStackSize();
            for (int slot = 0; slot < addLimit() && stack.getAmount() > 0; slot++) {
                ItemStack here = items[slot];
                if (here != null && here.isSimilar(stack) && here.getAmount() < max) {
                    int moved = Math.min(max - here.getAmount(), stack.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    stack.setAmount(stack.getAmount() - moved);
                }
            }
            for (int slot = 0; slot < addLimit() && stack.getAmount() > 0; slot++) {
                if (items[slot] == null) {
                    ItemStack part = stack.clone();
                    part.setAmount(Math.min(max, stack.getAmount()));
                    items[slot] = part;
                    stack.setAmount(stack.getAmount() - part.getAmount());
                }
            }
            if (stack.getAmount() > 0) {
                left.put(i, stack);
            }
        }
        return left;
    }

    /** The slots addItem may fill. */
    protected int addLimit() {
        return items.length;
    }
}
