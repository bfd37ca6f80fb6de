package combat;

import org.bukkit.BanList;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CombatLogoutTest extends ServerTest {

    private boolean tagged(String name) {
        return plugin.getCombatManager().isTagged(player(name));
    }

    /** A hit between teams tags both; the safe phase and teammates' hits neither hurt nor tag. */
    @Test
    void aHitInTheRoundTagsBoth() {
        boot(Map.of("alarm.safe-phase.enabled", true, "alarm.safe-phase.minutes", 1));
        twoTeams();
        run("alarm start", "hit Alice Dave 2");
        assertEquals(20, player("Dave").getHealth());
        run("alarm safephase skip", "hit Alice Bob 2");
        assertEquals(20, player("Bob").getHealth());
        assertFalse(tagged("Alice") || tagged("Bob"));
        saw(run("hit Alice Dave 2", "tick 20"), "[Dave] actionbar: &cYou are in combat! &7(30s)");
        assertEquals(18, player("Dave").getHealth());
        assertTrue(tagged("Alice") && tagged("Dave"));
    }

    /** After the round only a tagged player's quit is punished: spawn, glow (which milk does not clear), broadcast; the team stays. */
    @Test
    void aPlayerWhoQuitsWhileTaggedIsPunishedOnRejoin() {
        boot();
        twoTeams();
        run("alarm start", "hit Alice Dave", "alarm stop", "tp Dave world 30 65 30", "tp Eve world 30 65 30");
        List<String> out = run("quit Dave", "quit Eve", "join Dave", "join Eve");
        saw(out, "[Alice] chat: &f[&6&lAlarm&f] &cPlayer Dave logged out illegally and has been punished.");
        notSaw(out, "Player Eve logged out");
        assertEquals(0.5, player("Dave").getLocation().getX());
        run("hold Dave MILK_BUCKET", "eat Dave", "tick 1");
        assertTrue(player("Dave").hasPotionEffect(PotionEffectType.GLOWING), "milk does not clear the penalty glow");
        assertTrue(plugin.getTeamManager().hasTeam(player("Dave").getUniqueId()));
        assertEquals(30, player("Eve").getLocation().getX());
        assertFalse(plugin.getDataManager().isPenalized(player("Dave").getUniqueId()));
    }

    /** Any quit during the round is punished; eliminate-on-join also bans the player and drops them from the team. */
    @Test
    void eliminateOnJoinBansThePunishedPlayer() {
        boot(Map.of("logout-penalty.eliminate-on-join", true));
        twoTeams();
        List<String> out = run("alarm start", "quit Dave", "join Dave");
        saw(out, "[Dave] kick: &cDein Team ist ausgeschieden. Du wurdest gebannt.");
        saw(out, "&cPlayer Dave logged out illegally and has been punished.");
        assertTrue(server.getBanList(BanList.Type.NAME).isBanned("Dave"));
        assertFalse(plugin.getTeamManager().hasTeam(server.getOfflinePlayer("Dave").getUniqueId()));
    }
}
