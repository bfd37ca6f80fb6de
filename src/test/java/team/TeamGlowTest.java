/*
 * Checks that the glow effect is sent between teammates only and withdrawn when one of them leaves
 * the team.
 */
package team;

import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TeamGlowTest extends ServerTest {

    /** Each second teammates are sent glowing for each other only; a player who leaves stops glowing. */
    @Test
    void teammatesGlowForEachOtherOnly() {
        boot();
        formTeam("Red", "Bob", "Carl");
        formTeam("Blue", "Eve");
        // 20 ticks are one second of server time.
        run("tick 20");
        var bob = player("Bob");
        var carl = player("Carl");
        var eve = player("Eve");
        // The effect is sent for 600 ticks, thirty seconds, so it outlasts the one-second refresh.
        assertEquals(600, bob.getSentPotionEffects(carl).get(PotionEffectType.GLOWING).getDuration());
        assertTrue(carl.getSentPotionEffects(bob).containsKey(PotionEffectType.GLOWING));
        // Eve is in another team, so neither side is sent anything.
        assertTrue(bob.getSentPotionEffects(eve).isEmpty());
        assertTrue(eve.getSentPotionEffects(bob).isEmpty());

        run("as Carl /alarm team leave", "tick 20");
        assertTrue(bob.getSentPotionEffects(carl).isEmpty());
        assertTrue(carl.getSentPotionEffects(bob).isEmpty());
    }
}
