/*
 * Checks the minecraftalarm placeholders through PlaceholderAPI for round state, teams, combat,
 * dimension time and tab keys. Each test boots with PlaceholderAPI present and sets up teams and
 * the round through commands. It then resolves a whole string for one player with the helper at
 * the end, so several keys and plain text are checked in one comparison.
 */
package placeholder;

import me.clip.placeholderapi.PlaceholderAPI;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlaceholderExpansionTest extends ServerTest {

    /** With PlaceholderAPI, %minecraftalarm_...% answers from the running round. */
    @Test
    void keysAnswerThroughPlaceholderApi() {
        boot(Map.of(), "PlaceholderAPI");
        formTeam("Red", "Bob", "Carl", "Dan");
        // Before the start the state reads stopped, and after it the state reads active with Red
        // at 3 of 3.
        assertEquals("&cGESTOPPT", papi("Bob", "%minecraftalarm_alarm_state%"));
        run("alarm start");
        assertEquals("&aAKTIV | Red (3/3)", papi("Bob", "%minecraftalarm_alarm_state% | %minecraftalarm_team_status%"));
    }

    /** Team keys: a wiped team counts as eliminated, not active; a player without a team gets the empty forms. */
    @Test
    void teamKeys() {
        boot(Map.of(), "PlaceholderAPI");
        run("join Alice", "op Alice");
        formTeam("Red", "Bob", "Carl", "Dan");
        formTeam("Blue", "Eve", "Fay", "Gus");
        formTeam("Green", "Hal", "Ian", "Jo");
        // Wiping Red leaves Blue and Green active and one team eliminated.
        run("alarm start", "kill Bob", "kill Carl", "kill Dan");
        // For Eve of Blue, the lives keys read OFF and 0 here. The tab prefix carries a
        // section-sign colour while the other keys keep '&' codes.
        assertEquals("2 1 | &8x Red | OFF 0 | §c[Blue] &r",
                papi("Eve", "%minecraftalarm_teams_active% %minecraftalarm_teams_eliminated% | %minecraftalarm_tab_compact_eliminated% | "
                        + "%minecraftalarm_team_lives% %minecraftalarm_team_lives_remaining% | %minecraftalarm_tab_team_prefix%"));
        String compact = papi("Eve", "%minecraftalarm_tab_compact_teams%");
        // Oldest first; teams made within the same millisecond may come in either order.
        assertTrue(compact.equals("§cBlue &8| §cGreen") || compact.equals("§cGreen &8| §cBlue"), compact);
        // Alice has no team, so she gets No Team, a dash for lives, 0 remaining and an empty
        // prefix.
        assertEquals("No Team|-|0|", papi("Alice",
                "%minecraftalarm_team_status%|%minecraftalarm_team_lives%|%minecraftalarm_team_lives_remaining%|%minecraftalarm_tab_team_prefix%"));
    }

    /** Combat and dimension-time keys, UNLIMITED where a dimension has no limit; footer lines are premium; unknown keys stay. */
    @Test
    void combatDimensionAndOtherKeys() {
        // An End limit of 0 means no limit there. The footer line is configured but needs premium,
        // so it resolves empty.
        boot(Map.of("playtime.limits-minutes.end", 0, "scoreboard.tab-plugin.footer-lines", List.of("Zeile")), "PlaceholderAPI");
        run("join Alice", "op Alice");
        formTeam("Red", "Bob", "Carl", "Dan");
        formTeam("Blue", "Eve", "Fay", "Gus");
        run("alarm start", "hit Bob Eve 2");
        // Eve, hit by Bob, is tagged with 30 seconds left, while Alice, outside the fight, reads
        // NO 0.
        assertEquals("YES 30 | NO 0", papi("Eve", "%minecraftalarm_combat% %minecraftalarm_combat_seconds%")
                + " | " + papi("Alice", "%minecraftalarm_combat% %minecraftalarm_combat_seconds%"));
        run("tp Eve world_nether 0 70 0", "tick 1200");
        // After 1200 ticks (60 s) in the Nether, the time left reads 840 seconds, shown as 14m 00s
        // and as 14 whole minutes.
        assertEquals("14m 00s 840 14", papi("Eve", "%minecraftalarm_dimension_time% %minecraftalarm_dimension_seconds% %minecraftalarm_dimension_minutes%"));
        run("tp Eve world_the_end 0 70 0");
        assertEquals("UNLIMITED UNLIMITED UNLIMITED", papi("Eve", "%minecraftalarm_dimension_time% %minecraftalarm_dimension_seconds% %minecraftalarm_dimension_minutes%"));
        // Seven players are online: Alice and the six team members. With no event running the
        // event name is empty, and the unknown key is left as typed.
        assertEquals("7/" + server.getMaxPlayers() + " - [] %minecraftalarm_nosuch%",
                papi("Eve", "%minecraftalarm_online%/%minecraftalarm_max% %minecraftalarm_current_event% [%minecraftalarm_tab_footer_line_1%] %minecraftalarm_nosuch%"));
    }

    /**
     * Resolves every placeholder in the text for the named player.
     */
    private String papi(String name, String text) {
        return PlaceholderAPI.setPlaceholders(player(name), text);
    }
}
