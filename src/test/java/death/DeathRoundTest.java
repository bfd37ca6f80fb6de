/*
 * Walks through death handling in a round. It covers death to spectator, a team wipe with ban and
 * the win, the instant-ban mode, revives, reset and stop, and the dead chat and voice switches.
 * Each test boots a fresh server and reads the outcome from the output lines, game modes, the name
 * ban list and the plug-in's data and team managers.
 */
package death;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DeathRoundTest extends ServerTest {
    /**
     * Reads the name ban list, the list these tests expect the plug-in's bans to land in.
     */
    private boolean banned(String name) {
        return Bukkit.getBanList(BanList.Type.NAME).isBanned(name);
    }

    /**
     * Goes through getOfflinePlayer so it also works for a player who was kicked or has left.
     */
    private UUID id(String name) {
        return server.getOfflinePlayer(name).getUniqueId();
    }

    private GameMode mode(String name) {
        return player(name).getGameMode();
    }

    /** A death makes a spectator who sees only teammates; the wipe bans the team, the last team wins and all are pardoned. */
    @Test
    void aDeathMakesASpectatorAndTheLastTeamWins() {
        boot();
        twoTeams();
        // The two ticks give the death handling its turn before the game mode is read.
        run("alarm start", "kill Bob", "tick 2");
        assertEquals(GameMode.SPECTATOR, mode("Bob"));
        // Bob still sees his teammate Alice, but not Dave of the other team.
        assertTrue(player("Bob").canSee(player("Alice")) && !player("Bob").canSee(player("Dave")));
        // Killing Alice and Carl wipes red. The already dead Bob is kicked with the ban message,
        // red is announced as eliminated and blue as the winner.
        List<String> out = run("kill Alice", "kill Carl");
        saw(out, "[Bob] kick: &cDein Team ist ausgeschieden. Du wurdest gebannt.");
        saw(out, "[console] &f[&6&lAlarm&f] &cTeam red has been eliminated!");
        saw(out, "[console] &f[&6&lAlarm&f] &6Das Team &eblue &6hat gewonnen!");
        saw(out, "[Dave] title: &6Team | &eblue &6hat gewonnen!");
        // The win ends the round, and ending it lifts Bob's ban and Carl's eliminated state, so
        // Bob can join again.
        assertFalse(plugin.getAlarmManager().isActive());
        assertFalse(banned("Bob") || plugin.getDataManager().isEliminated(id("Carl")));
        assertNotNull(server.join("Bob"));
    }

    /** With INSTANT_BAN a death bans at once; the banned player cannot come back, nor is the kick an illegal logout. */
    @Test
    void instantBanBansAtDeath() {
        boot(Map.of("death.elimination-mode", "INSTANT_BAN"));
        twoTeams();
        // Bob is kicked at his death, and the join that follows in the same run must not bring him
        // back.
        List<String> out = run("alarm start", "kill Bob", "join Bob");
        saw(out, "[Bob] kick: &cDu bist ausgeschieden und wurdest gebannt.");
        assertTrue(banned("Bob") && plugin.getDataManager().isEliminated(id("Bob")));
        assertNull(player("Bob"));
        // The ban kick does not count as an illegal logout, and a single death leaves the round
        // running.
        assertFalse(plugin.getDataManager().isPenalized(id("Bob")));
        assertTrue(plugin.getAlarmManager().isActive());
    }

    /** Revive works only in a round; by name, by team id, and an unknown team is named. */
    @Test
    void reviveBringsPlayersBack() {
        boot();
        twoTeams();
        // Outside a round, revive is refused with the active-round message.
        saw(run("alarm revive Bob"), "&c/alarm revive ist nur während aktivem Alarm erlaubt.");
        run("alarm start", "kill Bob");
        saw(run("alarm revive Bob"), "[console] &f[&6&lAlarm&f] &aPlayer Bob has been revived.");
        assertEquals(GameMode.SURVIVAL, mode("Bob"));
        assertFalse(plugin.getDataManager().isDead(id("Bob")));
        // With Bob and Carl dead, reviving team red reports 3 players. The count therefore covers
        // every member of the team, including the living Alice.
        run("kill Bob", "kill Carl");
        List<String> out = run("alarm revive team red", "alarm revive team nope");
        saw(out, "[console] &f[&6&lAlarm&f] &a3 Spieler in Team &fred &awiederbelebt.");
        saw(out, "[Carl] chat: &f[&6&lAlarm&f] &aDu wurdest wiederbelebt.");
        saw(out, "&cTeam nicht gefunden: &fnope");
        assertTrue(mode("Bob") == GameMode.SURVIVAL && mode("Carl") == GameMode.SURVIVAL);
    }

    /** Reset pardons the wiped team and drops invites and requests; after stop a new start is fresh. */
    @Test
    void resetAndStopLeaveAFreshRound() {
        boot();
        formTeam("red", "Alice", "Bob");
        // Zed gets an invite from Alice and sends a request to red before the other teams are
        // formed, and the reset must drop both.
        run("join Zed", "op Zed", "as Alice /alarm team invite Zed", "as Zed /alarm team request Alice");
        twoTeams();
        formTeam("green", "Gus", "Hal", "Ida");
        // Killing all three red members wipes red and bans Alice, while blue and green keep the
        // round running.
        run("alarm start", "kill Alice", "kill Bob", "kill Carl");
        assertTrue(banned("Alice") && plugin.getTeamManager().findTeam("red").isEliminated());
        assertTrue(plugin.getAlarmManager().isActive());
        // After the reset, Alice joins with the normal join message and no illegal-logout
        // punishment. Zed's join then finds no invite.
        List<String> out = run("alarm reset", "join Alice", "as Zed /alarm team join");
        saw(out, "[Alice] chat: &f[&6&lAlarm&f] &aAlice hat den Server betreten.");
        notSaw(out, "logged out illegally");
        saw(out, "[Zed] chat: &f[&6&lAlarm&f] &cYou do not have a pending invite.");
        assertTrue(plugin.getTeamManager().getJoinRequests("red").isEmpty());
        assertFalse(plugin.getTeamManager().findTeam("red").isEliminated());
        // Dave dies in a round that is then stopped. 60 ticks later he is no longer dead and is
        // back in survival.
        run("join Bob", "join Carl", "alarm start", "kill Dave", "alarm stop", "tick 60");
        assertFalse(plugin.getDataManager().isDead(id("Dave")));
        assertEquals(GameMode.SURVIVAL, mode("Dave"));
        // A new start treats a death normally again, so the stop left no state behind.
        run("alarm start", "kill Dave");
        assertEquals(GameMode.SPECTATOR, mode("Dave"));
    }

    /** Dead chat and dead voice are switched by command; voice blocks the configured permissions of the dead. */
    @Test
    void deadchatSwitchesChatAndVoice() {
        // Only voicechat.speak is withheld from dead players while dead voice is off.
        boot(Map.of("death.chat.voice-block-permissions", List.of("voicechat.speak")));
        twoTeams();
        run("op Alice", "op Bob", "alarm start", "kill Bob");
        // Voice starts off here, so even the op Bob loses the permission once he is dead.
        assertFalse(player("Bob").hasPermission("voicechat.speak"));
        // The bare deadchat command shows the status, maybe is refused as a value, and sound is
        // refused as a type.
        List<String> out = run("alarm deadchat voice on", "alarm deadchat chat toggle", "alarm deadchat",
                "alarm deadchat voice maybe", "alarm deadchat sound on");
        saw(out, "&aDead-Voicechat ist jetzt &aAN&a.");
        saw(out, "&7Chat für ausgeschiedene Spieler: &aAN");
        saw(out, "&cUngültiger Wert.");
        saw(out, "&cUnbekannter Typ.");
        assertTrue(player("Bob").hasPermission("voicechat.speak"));
        run("alarm deadchat voice off");
        assertFalse(player("Bob").hasPermission("voicechat.speak"));
        // The living Alice keeps the permission, which shows that only the dead lose it.
        assertTrue(player("Alice").hasPermission("voicechat.speak"));
    }
}
