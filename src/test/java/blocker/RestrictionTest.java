/*
 * Checks the item restrictions through scripted server commands. Banned enchantment levels are
 * stripped from inventories on rejoin, on an inventory click and on pickup. Banned craft results
 * are refused until a reload removes them from the list.
 */
package blocker;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class RestrictionTest extends ServerTest {

    /**
     * Crafts the given result as Bob and is true only when that exact refusal line shows up in
     * Bob's chat.
     */
    private boolean craftRefused(String result) {
        return run("craft Bob " + result).contains("[Bob] chat: &f[&6&lAlarm&f] &cThis item cannot be crafted in this event.");
    }

    @Test
    void bannedEnchantmentsAreRemovedAndBannedCraftsRefused() {
        // the namespaced and the malformed entries are skipped
        boot(Map.of("restrictions.banned-enchantments", List.of("sharpness:5", "minecraft:sharpness:2", "MENDING:x"),
                "restrictions.banned-craft-items", List.of("diamond_sword")));
        // Slot 0 holds the Sharpness 5 sword and the picked-up Sharpness 4 sword lands in slot 1.
        // Quitting and rejoining runs the join check over both, and only the banned level goes.
        run("join Bob", "hold Bob IRON_SWORD 1 SHARPNESS:5", "pickup Bob IRON_SWORD 1 SHARPNESS:4", "quit Bob");
        List<String> out = run("join Bob");
        Player bob = player("Bob");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &cA restricted item was removed from your inventory.");
        assertNull(bob.getInventory().getItem(0));
        assertNotNull(bob.getInventory().getItem(1));

        // Level 6 is removed as well, while level 4 stayed, so the listed level 5 bans that level
        // and everything above it. The tick after the click gives the check its turn.
        run("hold Bob IRON_SWORD 1 SHARPNESS:6", "click Bob 20", "tick 1");
        assertNull(bob.getInventory().getItem(0));

        saw(run("pickup Bob IRON_SWORD 1 SHARPNESS:5"), "[Bob] chat: &f[&6&lAlarm&f] &cThat item is restricted and was removed.");
        assertNull(bob.getInventory().getItem(0));
        assertTrue(bob.getWorld().getEntities().stream().noneMatch(Item.class::isInstance), "nor left on the ground");

        assertTrue(craftRefused("DIAMOND_SWORD"));
        assertFalse(craftRefused("IRON_SWORD"));

        // Saving writes the emptied list to disk, where the reload command reads it back.
        plugin.getConfig().set("restrictions.banned-craft-items", List.of());
        plugin.saveConfig();
        run("alarm reload");
        assertFalse(craftRefused("DIAMOND_SWORD"), "a reload drops what left the list");
    }
}
