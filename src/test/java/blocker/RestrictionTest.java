package blocker;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class RestrictionTest extends ServerTest {

    private static ItemStack sword(int sharpness) {
        ItemStack sword = new ItemStack(Material.IRON_SWORD);
        ItemMeta meta = sword.getItemMeta();
        meta.addEnchant(Enchantment.SHARPNESS, sharpness, true);
        sword.setItemMeta(meta);
        return sword;
    }

    private boolean craftRefused(Player p, Material result) {
        p.getOpenInventory().getTopInventory().setItem(0, new ItemStack(result));
        CraftItemEvent craft = new CraftItemEvent(p.getOpenInventory(), ClickType.LEFT);
        server.getPluginManager().callEvent(craft);
        return craft.isCancelled();
    }

    @Test
    void bannedEnchantmentsAreRemovedAndBannedCraftsRefused() {
        // the namespaced and the malformed entries are skipped
        boot(Map.of("restrictions.banned-enchantments", List.of("sharpness:5", "minecraft:sharpness:2", "MENDING:x"),
                "restrictions.banned-craft-items", List.of("diamond_sword")));
        run("join Bob");
        Player bob = player("Bob");
        bob.getInventory().setItem(0, sword(5));
        bob.getInventory().setItem(1, sword(4));
        run("quit Bob");
        List<String> out = run("join Bob");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &cA restricted item was removed from your inventory.");
        assertNull(bob.getInventory().getItem(0));
        assertNotNull(bob.getInventory().getItem(1));

        bob.getInventory().setItem(2, sword(6));
        run("click Bob 20", "tick 1");
        assertNull(bob.getInventory().getItem(2));

        Item ground = bob.getWorld().dropItem(bob.getLocation(), sword(5));
        EntityPickupItemEvent pickup = new EntityPickupItemEvent(bob, ground, 0);
        server.getPluginManager().callEvent(pickup);
        assertTrue(pickup.isCancelled());
        assertTrue(ground.isDead());

        assertTrue(craftRefused(bob, Material.DIAMOND_SWORD));
        assertFalse(craftRefused(bob, Material.IRON_SWORD));
        saw(List.copyOf(standin.Console.TRANSCRIPT), "[Bob] chat: &f[&6&lAlarm&f] &cThis item cannot be crafted in this event.");

        plugin.getConfig().set("restrictions.banned-craft-items", List.of());
        plugin.saveConfig();
        run("alarm reload");
        assertFalse(craftRefused(bob, Material.DIAMOND_SWORD), "a reload drops what left the list");
    }
}
