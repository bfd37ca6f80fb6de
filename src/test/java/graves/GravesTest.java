/*
 * Checks graves in the free version. The graves command refuses, a death drops the held items as
 * ordinary item entities, and no grave is recorded.
 */
package graves;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GravesTest extends ServerTest {

    /** Free version: graves need premium, so a death drops the items as usual and leaves no grave. */
    @Test
    void freeVersionDropsAsUsual() {
        boot();
        saw(run("alarm graves"), "[console] &f[&6&lAlarm&f] &cGraves ist in der Config deaktiviert oder benötigt Premium.");
        run("join Bob", "hold Bob DIAMOND 5", "kill Bob");
        // Sums the diamonds over every item entity, since the five may lie in one stack or
        // several, and all five must be on the ground.
        int diamonds = 0;
        for (Entity entity : server.getWorld("world").getEntities()) {
            if (entity instanceof Item item && item.getItemStack().getType() == Material.DIAMOND) {
                diamonds += item.getItemStack().getAmount();
            }
        }
        assertEquals(5, diamonds);
        assertTrue(plugin.getGraveManager().getGraves().isEmpty());
    }
}
