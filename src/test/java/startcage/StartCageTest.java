package startcage;

import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartCageTest extends ServerTest {

    /**
     * Free version with the start cage switched on (in memory; in the file it would refuse the start):
     * the licence keeps it locked, so alarm start starts at once without countdown or cage, a non-op
     * team member logs in again at once, and no cage rule stops a player from breaking or placing.
     */
    @Test
    void freeStartSkipsTheCage() {
        boot();
        plugin.getConfig().set("alarm.start-cages.enabled", true);
        formTeam("Rot", "Bob", "Carl", "Dave");
        List<String> out = run("alarm start");
        saw(out, "[console] &f[&6&lAlarm&f] &aAlarm started.");
        assertTrue(plugin.getAlarmManager().isActive());
        assertFalse(plugin.getStartCageManager().isCountdownRunning());
        World world = server.getWorld("world");
        assertEquals(Material.AIR, world.getBlockAt(1, 65, 0).getType());
        assertEquals(Material.AIR, world.getBlockAt(0, 67, 0).getType());
        out = run("quit Bob", "join Bob", "break Carl 0 64 1", "place Dave STONE 1 65 0", "tick 40");
        notSaw(out, "startet");
        assertNotNull(player("Bob"));
        assertEquals(Material.AIR, world.getBlockAt(0, 64, 1).getType());
        assertEquals(Material.STONE, world.getBlockAt(1, 65, 0).getType());
    }
}
