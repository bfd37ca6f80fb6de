/*
 * Holds two rule sets from config, enchantments banned from a given level upward and materials
 * banned from crafting, and answers item checks for the listener. reload must be called again
 * after config changes, and removeRestrictedItems clears matching stacks from a player's
 * inventory.
 */
package restriction;

import app.messages.ColorUtil;

import com.zennotor.alarm.MinecraftAlarm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class RestrictionManager {

    private final MinecraftAlarm plugin;
    /**
     * Maps each enchantment to the lowest banned level; for example, the entry "SHARPNESS:3" bans
     * level 3 and above.
     */
    private final Map<Enchantment, Integer> bannedEnchantments = new HashMap<>();
    private final Set<Material> bannedMaterials = new HashSet<>();

    public RestrictionManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        bannedEnchantments.clear();
        bannedMaterials.clear();

        // Entries have the form "NAME:level".
        for (String entry : plugin.getConfig().getStringList("restrictions.banned-enchantments")) {
            // Entries without exactly one colon are skipped, as are entries with non-numeric
            // levels or unknown names.
            String[] parts = entry.split(":");
            if (parts.length != 2) {
                continue;
            }
            // The name is upper-cased before lookup, so "sharpness" and "SHARPNESS" resolve the
            // same.
            Enchantment enchantment = Enchantment.getByName(parts[0].toUpperCase(Locale.ROOT));
            int level;
            try {
                level = Integer.parseInt(parts[1]);
            } catch (NumberFormatException ignored) {
                continue;
            }
            if (enchantment != null) {
                bannedEnchantments.put(enchantment, level);
            }
        }

        for (String entry : plugin.getConfig().getStringList("restrictions.banned-craft-items")) {
            // Names that matchMaterial does not recognise are skipped without notice.
            Material material = Material.matchMaterial(entry);
            if (material != null) {
                bannedMaterials.add(material);
            }
        }
    }

    public void removeRestrictedItems(Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        boolean changed = false;
        for (int i = 0; i < contents.length; i++) {
            ItemStack stack = contents[i];
            if (stack == null || stack.getType() == Material.AIR) {
                continue;
            }
            if (isRestricted(stack)) {
                // A matching slot is set to null, and the whole array is written back below.
                contents[i] = null;
                changed = true;
            }
        }
        // The array is written back whether or not anything changed; the message is sent only if a
        // slot was cleared.
        player.getInventory().setContents(contents);
        if (changed) {
            ColorUtil.sendPrefixed(player, plugin, "&cA restricted item was removed from your inventory.");
        }
    }

    public boolean isRestricted(ItemStack stack) {
        if (stack == null || stack.getType() == Material.AIR) {
            return false;
        }
        // Only enchanted items can be restricted here; banned craft materials are not checked, so
        // holding one is allowed.
        if (stack.getEnchantments().isEmpty()) {
            return false;
        }
        for (Map.Entry<Enchantment, Integer> entry : stack.getEnchantments().entrySet()) {
            Integer maxLevel = bannedEnchantments.get(entry.getKey());
            // With a SHARPNESS:3 rule, Sharpness II passes, while Sharpness III or V is
            // restricted.
            if (maxLevel != null && entry.getValue() >= maxLevel) {
                return true;
            }
        }
        return false;
    }

    public boolean isRestrictedMaterial(Material material) {
        return bannedMaterials.contains(material);
    }
}
