// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** A stack of one material with its meta; Serializable so BukkitObjectOutputStream can write it. */
public class ItemStack implements Cloneable, Serializable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    /** A copy of the meta (a fresh one when none was set), or null for air. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta != null ? meta.clone() : newMeta(type);
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /**
     * Always true in this stub; Bukkit returns false when the meta does not fit the stack's
     * material.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Map.of() : meta.getEnchants();
    }

    public boolean containsEnchantment(Enchantment enchantment) {
        return getEnchantments().containsKey(enchantment);
    }

    /** Same material and meta, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(metaOrNull(), other.metaOrNull());
    }

    private ItemMeta metaOrNull() {
        return hasItemMeta() ? meta : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && other.amount == amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, metaOrNull());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public String toString() {
        String name = hasItemMeta() && meta.hasDisplayName() ? ", name=" + meta.getDisplayName() : "";
        return "ItemStack{" + type + " x " + amount + name + "}";
    }

    private static ItemMeta newMeta(Material type) {
        // Only heads and rockets get their own meta class here, where the server has meta types
        // for many more materials.
        return switch (type) {
            case PLAYER_HEAD -> new SkullMeta();
            case FIREWORK_ROCKET -> new FireworkMeta();
            default -> new ItemMeta();
        };
    }
}
