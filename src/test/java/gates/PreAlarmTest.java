package gates;

import org.bukkit.Material;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class PreAlarmTest extends ServerTest {

    private <E extends Event & Cancellable> boolean cancelled(E event) {
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    private boolean fall(String name) {
        return cancelled(new EntityDamageEvent(player(name), EntityDamageEvent.DamageCause.FALL, 2));
    }

    private boolean hunger(String name, int to) {
        return cancelled(new FoodLevelChangeEvent(player(name), to));
    }

    private Material at(int x, int y, int z) {
        return server.getWorld("world").getBlockAt(x, y, z).getType();
    }

    @Test
    void beforeRoundOnlyOpsBuildAndNobodyIsHurtOrHungry() {
        boot();
        run("join Alice", "op Alice", "join Bob", "break Bob 0 64 0", "place Bob STONE 1 65 1",
                "break Alice 2 64 2", "place Alice STONE 3 65 3", "hit Bob Alice 5");
        assertNotEquals(Material.AIR, at(0, 64, 0));
        assertEquals(Material.AIR, at(1, 65, 1));
        assertEquals(Material.AIR, at(2, 64, 2));
        assertEquals(Material.STONE, at(3, 65, 3));
        assertEquals(20, player("Alice").getHealth());
        assertTrue(fall("Bob"));
        assertTrue(hunger("Bob", 19));
        player("Bob").setFoodLevel(10);
        assertFalse(hunger("Bob", 15), "eating still raises the food level");
        assertFalse(fall("Alice"));
        assertFalse(hunger("Alice", 19));
    }

    @Test
    void roundLiftsEveryRestriction() {
        boot();
        twoTeams();
        run("alarm start", "break Bob 0 64 0", "place Bob STONE 1 65 1");
        assertEquals(Material.AIR, at(0, 64, 0));
        assertEquals(Material.STONE, at(1, 65, 1));
        assertFalse(fall("Bob"));
        assertFalse(hunger("Bob", 19));
    }

    @Test
    void flagsAndOpBypassAreReadOneByOne() {
        boot(Map.of("pre-alarm-restrictions.op-bypass", false, "pre-alarm-restrictions.block-break", false,
                "pre-alarm-restrictions.prevent-damage", false));
        List<String> out = run("join Alice", "op Alice", "join Bob", "break Alice 2 64 2", "place Alice STONE 3 65 3",
                "hit Alice Bob 5");
        assertEquals(Material.AIR, at(2, 64, 2));
        assertEquals(Material.AIR, at(3, 65, 3));
        assertTrue(hunger("Alice", 19));
        assertFalse(fall("Bob"));
        // PvP stays blocked before the round, whatever prevent-damage says
        assertEquals(20, player("Bob").getHealth());
        assertEquals(2, out.stream().filter(l -> l.equals("[Alice] actionbar: &cVor Alarm-Start ist diese Aktion deaktiviert.")).count());
    }
}
