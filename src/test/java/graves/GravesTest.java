package graves;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GravesTest extends ServerTest {

    /** Free version: graves need premium, so a death drops the items as usual and leaves no grave. */
    @Test
    void freeVersionDropsAsUsual() {
        boot();
        saw(run("alarm graves"), "[console] &f[&6&lAlarm&f] &cGraves ist in der Config deaktiviert oder benötigt Premium.");
        run("join Bob", "hold Bob DIAMOND 5", "kill Bob");
        int diamonds = 0;
        for (Entity entity : server.getWorld("world").getEntities()) {
            if (entity instanceof Item item && item.getItemStack().getType() == Material.DIAMOND) {
                diamonds += item.getItemStack().getAmount();
            }
        }
        assertEquals(5, diamonds);
        assertTrue(plugin.getGraveManager().getGraves().isEmpty());
    }

    @Test
    void graveKeepsItemsAndLifetime() {
        boot();
        Location at = new Location(server.getWorld("world"), 3, 65, 3);
        List<ItemStack> items = new ArrayList<>(List.of(new ItemStack(Material.DIAMOND, 2)));
        Grave grave = new Grave(UUID.randomUUID(), "Bob", at, items, "Bob ist gestorben.", 30 * 60 * 1000L);
        assertTrue(grave.hasItems());
        assertFalse(grave.isExpired());
        assertTrue(grave.getTimeLeftText().matches("29:5\\d|30:00"), grave.getTimeLeftText());
        grave.getItems().clear();
        assertFalse(grave.hasItems());
        assertFalse(new Grave(UUID.randomUUID(), "Bob", at, items, null, 0L).isExpired(), "0 = never expires");
        assertTrue(new Grave(UUID.randomUUID(), "Bob", at, items, null, -1L).getAllowed().isEmpty());
    }
}
