/*
 * Runs the vote commands through the test server's command runner and checks the chat lines they
 * produce and the world clock they leave behind. The first test covers the permission check, the
 * tally toward the needed yes votes, the skip to day and the cooldown of the vote type. The second
 * covers who may vote in a running round, cancel with and without a vote, and the timeout.
 */
package vote;

import org.bukkit.World;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class SkipNightVoteTest extends ServerTest {

    private World world() {
        return server.getWorld("world");
    }

    /** An admin starts the vote, players vote, the majority makes it day; the type then cools down. */
    @Test
    void skipNightVoteMakesItDay() {
        boot();
        run("join Alice", "join Bob", "join Carl", "op Alice");
        // 18000 is midnight in game ticks, so the later asserts can tell from the clock whether
        // the skip happened.
        world().setTime(18000);
        List<String> out = run("as Bob /alarm vote start skipnight", "as Alice /alarm vote start skipnight",
                "as Bob /alarm vote yes", "as Carl /alarm vote status");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &cNo permission.");
        saw(out, "[Carl] chat: &f[&6&lAlarm&f] &6Vote gestartet: &eNacht überspringen?");
        saw(out, "[Carl] chat: &f[&6&lAlarm&f] &7Aktiver Vote: ");
        // With three players online two yes votes are needed, so Bob's single yes leaves the clock
        // at 18000.
        saw(out, "&aJa: 1 &8| &cNein: 0 &8| &7Benötigt: &f2");
        assertEquals(18000, world().getTime());
        // Carl's yes reaches the two needed, so the clock jumps to 1000, and Alice's restart
        // straight afterwards falls inside the 60-second cooldown.
        out = run("as Carl /alarm vote yes", "as Alice /alarm vote start skipnight");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &eDie Nacht wurde übersprungen.");
        saw(out, "&cDieser Vote-Typ ist im Cooldown. Bitte warte noch &f60s&c.");
        assertEquals(1000, world().getTime());
    }

    /** In a round the dead may not vote; enough no votes end it early; cancel and timeout end it without effect. */
    @Test
    void voteRulesDecideWhoVotesAndWhenItEnds() {
        // A zero cooldown lets skipnight start again right after each ending below; with the 60
        // seconds seen in the first test, the later starts would be refused.
        boot(Map.of("votes.cooldown-seconds.skip-night", 0));
        twoTeams();
        // Finn is dead in the running round, so his yes is refused and is not counted.
        run("alarm start", "kill Finn");
        world().setTime(18000);
        List<String> out = run("alarm vote start skipnight", "as Finn /alarm vote yes", "as Alice /alarm vote no",
                "as Bob /alarm vote no", "as Carl /alarm vote no");
        saw(out, "[Finn] chat: &f[&6&lAlarm&f] &cDu bist für diesen Vote nicht stimmberechtigt.");
        saw(out, "[console] &f[&6&lAlarm&f] &cVote abgelehnt. ");
        // The second cancel finds no vote left, which produces the "Kein aktiver Vote" line.
        out = run("alarm vote start skipnight", "alarm vote cancel", "alarm vote cancel",
                "alarm vote start skipnight", "as Dave /alarm vote yes", "tick 900");
        saw(out, "[console] &f[&6&lAlarm&f] &cVote abgebrochen: ");
        saw(out, "[console] &f[&6&lAlarm&f] &cKein aktiver Vote.");
        saw(out, "[console] &f[&6&lAlarm&f] &cVote abgelehnt (Timeout).");
        assertEquals(18900, world().getTime()); // still night: 900 ticks on, nothing skipped
        assertFalse(plugin.getVoteManager().hasActiveVote());
    }
}
