/*
 * Checks the restrictions that apply before a round: who may break or place blocks, and whether
 * PvP, fall damage and hunger are blocked. It also checks how each pre-alarm-restrictions flag and
 * the op bypass change that. The two helpers fire one fall or hunger action and compare the
 * player's value before and after.
 */
package gates;

import org.bukkit.Material;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class PreAlarmTest extends ServerTest {

    /** True when the fall left the player's health as it was. */
    private boolean fallRefused(String name) {
        // Any change in health at all counts as an allowed fall.
        double health = player(name).getHealth();
        run("damage " + name + " FALL 2");
        return player(name).getHealth() == health;
    }

    /** True when the player did not get hungrier. */
    private boolean hungerRefused(String name) {
        int food = player(name).getFoodLevel();
        // Any change in the food level counts as allowed hunger.
        run("hunger " + name);
        return player(name).getFoodLevel() == food;
    }

    private Material at(int x, int y, int z) {
        return server.getWorld("world").getBlockAt(x, y, z).getType();
    }

    @Test
    void beforeRoundOnlyOpsBuildAndNobodyIsHurtOrHungry() {
        boot();
        // Bob, not an op, tries to break and place, and the op Alice does the same at other spots.
        // Bob's hit on Alice checks PvP.
        run("join Alice", "op Alice", "join Bob", "break Bob 0 64 0", "place Bob STONE 1 65 1",
                "break Alice 2 64 2", "place Alice STONE 3 65 3", "hit Bob Alice 5");
        // Bob's break left the block (not air) and his place left air, while both of Alice's
        // actions went through.
        assertNotEquals(Material.AIR, at(0, 64, 0));
        assertEquals(Material.AIR, at(1, 65, 1));
        assertEquals(Material.AIR, at(2, 64, 2));
        assertEquals(Material.STONE, at(3, 65, 3));
        assertEquals(20, player("Alice").getHealth());
        assertTrue(fallRefused("Bob"));
        assertTrue(hungerRefused("Bob"));
        // Only the loss of food is blocked, so the raise from 10 to 15 must not be cancelled.
        player("Bob").setFoodLevel(10);
        FoodLevelChangeEvent eat = new FoodLevelChangeEvent(player("Bob"), 15);
        server.getPluginManager().callEvent(eat);
        assertFalse(eat.isCancelled(), "eating still raises the food level");
        // As an op, Alice bypasses the fall and hunger protection too.
        assertFalse(fallRefused("Alice"));
        assertFalse(hungerRefused("Alice"));
    }

    @Test
    void roundLiftsEveryRestriction() {
        boot();
        twoTeams();
        // In the round, Bob as a team member can build and takes fall damage and hunger.
        run("alarm start", "break Bob 0 64 0", "place Bob STONE 1 65 1");
        assertEquals(Material.AIR, at(0, 64, 0));
        assertEquals(Material.STONE, at(1, 65, 1));
        assertFalse(fallRefused("Bob"));
        assertFalse(hungerRefused("Bob"));
    }

    @Test
    void flagsAndOpBypassAreReadOneByOne() {
        // Op bypass, block-break and prevent-damage are turned off. Each other flag keeps its
        // default, so every flag takes effect on its own.
        boot(Map.of("pre-alarm-restrictions.op-bypass", false, "pre-alarm-restrictions.block-break", false,
                "pre-alarm-restrictions.prevent-damage", false));
        List<String> out = run("join Alice", "op Alice", "join Bob", "break Alice 2 64 2", "place Alice STONE 3 65 3",
                "hit Alice Bob 5");
        // Alice's break works because block-break is off. Her place is refused because placing is
        // still restricted and the op bypass is off.
        assertEquals(Material.AIR, at(2, 64, 2));
        assertEquals(Material.AIR, at(3, 65, 3));
        // PvP stays blocked before the round, whatever prevent-damage says
        assertEquals(20, player("Bob").getHealth());
        // With the bypass off, hunger is blocked even for the op Alice, and prevent-damage off
        // lets the fall hurt Bob.
        assertTrue(hungerRefused("Alice"));
        assertFalse(fallRefused("Bob"));
        // Exactly two refusals reach Alice, one for the place and one for the hit.
        assertEquals(2, out.stream().filter(l -> l.equals("[Alice] actionbar: &cVor Alarm-Start ist diese Aktion deaktiviert.")).count());
    }
}
