/*
 * Runs the team commands as players and as the console, and checks their chat replies and the
 * modify inventory screen. It also checks the membership, leader and name the team manager keeps.
 * The helpers look up a player's team by unique id, and a player in no team gives null.
 */
package team;

import app.model.Team;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TeamCommandsTest extends ServerTest {

    private Team team(String player) {
        return plugin.getTeamManager().getTeam(player(player).getUniqueId());
    }

    private UUID id(String player) {
        return player(player).getUniqueId();
    }

    /** Create, invite/join, request/allow, info, rename, recolour, transfer, kick and leave, all as players. */
    @Test
    void playersBuildAndRunTheirTeam() {
        boot();
        // Bob joins by invite and Carl by a request the captain allows, so all three end in one
        // team.
        List<String> out = run("join Alice", "join Bob", "join Carl", "as Alice /alarm team create Wolves",
                "as Alice /alarm team invite Bob", "as Bob /alarm team join", "as Carl /alarm request Alice",
                "as Alice /alarm team allow Carl", "as Alice /alarm team info");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &eYou were invited to team Wolves. Use /alarm team join wolves");
        saw(out, "[Alice] chat: &f[&6&lAlarm&f] &7Nutze &f/alarm team allow Carl &7zum Annehmen.");
        saw(out, "[Alice] chat: &f[&6&lAlarm&f] &eCaptain: &fAlice");
        assertEquals(Set.of(id("Alice"), id("Bob"), id("Carl")), team("Carl").getMembers());
        // Rename changes only the shown name. The team keeps its key wolves, while the tab tag
        // reads Die Woelfe in blue, &9.
        out = run("as Alice /alarm team rename Die Woelfe", "as Alice /alarm team color BLUE",
                "as Alice /alarm team transfer Bob", "as Bob /alarm kick Carl", "as Alice /alarm team leave", "look Bob");
        saw(out, "[Carl] chat: &f[&6&lAlarm&f] &cDu wurdest aus Team &fDie Woelfe &centfernt.");
        saw(out, "[Bob] look: tab name: &9[Die Woelfe] &rBob");
        // After the transfer Bob is captain. He kicks Carl and Alice leaves, so Bob stays alone as
        // leader.
        Team wolves = team("Bob");
        assertEquals("wolves", wolves.getName());
        assertEquals(Set.of(id("Bob")), wolves.getMembers());
        assertEquals(id("Bob"), wolves.getLeader());
        assertNull(team("Carl"));
        assertNull(team("Alice"));
    }

    /** The modify screen shows the team; the captain accepts a request and kicks from it, others see a barrier. */
    @Test
    void modifyScreenShowsTheTeamAndActs() {
        boot();
        run("join Alice", "join Bob", "join Carl", "as Alice /alarm team create Wolves",
                "as Alice /alarm team invite Bob", "as Bob /alarm team join", "as Carl /alarm team request Alice");
        // Carl's pending request shows as a green head at slot 10.
        List<String> out = run("as Alice /alarm team modify", "look Alice", "click Alice 20", "look Alice");
        saw(out, "[Alice] look: open: &8Team Modify");
        saw(out, "[Alice] look:   13: NAME_TAG x1 \"&6Team: &fWolves\"");
        saw(out, "[Alice] look:   10: PLAYER_HEAD x1 \"&aCarl\"");
        // Clicking slot 10 accepts Carl, who then appears red at slot 11 as a member. The last
        // click on slot 10 kicks Bob.
        out = run("click Alice 10", "click Alice 49", "click Alice 24", "look Alice", "click Alice 10");
        saw(out, "[Alice] chat: &f[&6&lAlarm&f] &aCarl &awurde deinem Team hinzugefuegt.");
        saw(out, "[Alice] look:   11: PLAYER_HEAD x1 \"&cCarl\"");
        saw(out, "[Alice] chat: &f[&6&lAlarm&f] &aBob &awurde aus deinem Team gekickt.");
        assertEquals(Set.of(id("Alice"), id("Carl")), team("Alice").getMembers());
        // A member who is not the owner gets a barrier at slot 22.
        saw(run("as Carl /alarm team modify", "look Carl"), "[Carl] look:   22: BARRIER x1 \"&cNur Team-Owner\"");
        // Bob was kicked, so the screen is refused.
        saw(run("as Bob /alarm team modify"), "[Bob] chat: &f[&6&lAlarm&f] &cDu bist in keinem Team.");
    }

    /** Admins assign (making the team), move into existing teams only, hand over, delete and shuffle. */
    @Test
    void adminsAssignMoveAndShuffle() {
        boot();
        run("join Alice", "join Bob", "join Carl", "join Dave", "op Dave");
        // The first line creates Blue for Alice. The second names it blue and finds it, so team
        // names match regardless of case, and Alice is already a member.
        List<String> out = run("alarm adminteam Alice Blue", "alarm adminteam Alice blue",
                "alarm teammember Bob blue", "alarm teammember Carl nowhere", "alarm adminteam ownership blue Bob");
        saw(out, "[console] &f[&6&lAlarm&f] &aAlice &awurde Team &fBlue &azugeteilt.");
        saw(out, "&eDer Spieler ist bereits in diesem Team.");
        saw(out, "&cZiel-Team nicht gefunden.");
        // Ownership hands the leader role to Bob, whom teammember moved in. Carl's target does not
        // exist, so he stays out.
        assertEquals(id("Bob"), plugin.getTeamManager().findTeam("blue").getLeader());
        assertEquals(Set.of(id("Alice"), id("Bob")), team("Bob").getMembers());
        saw(run("alarm adminteam delete blue"), "[Alice] chat: &f[&6&lAlarm&f] &cDein Team &fBlue &cwurde von einem Admin geloescht.");
        assertTrue(plugin.getTeamManager().getTeams().isEmpty());
        // Shuffling needs op: Alice is refused, while the op Dave splits all four online players
        // into two TRIO teams.
        saw(run("as Alice /alarm team random"), "[Alice] chat: &f[&6&lAlarm&f] &cDafür hast du keine Berechtigung.");
        saw(run("as Dave /alarm team random"), "&a4 Spieler wurden zufällig in &f2 &aTeams eingeteilt (&fModus: TRIO&a).");
        assertEquals(2, plugin.getTeamManager().getTeams().size());
        assertTrue(plugin.getTeamManager().getUnteamedPlayerNames().isEmpty());
    }

    /** What the team rules refuse, before the round and while it runs. */
    @Test
    void teamRulesRefuseWhatTheyForbid() {
        boot();
        twoTeams();
        // Before the round: Bob is not the captain and red already holds three in TRIO. A
        // 25-character name exceeds 24, and BOLD is a format code, not a colour.
        List<String> out = run("join Zed", "as Zed /alarm team request Bob", "as Zed /alarm team request Alice",
                "as Bob /alarm team rename X", "as Alice /alarm team rename 1234567890123456789012345",
                "as Alice /alarm team color BOLD", "as Alice /alarm kick Alice", "as Alice /alarm team invite Zed");
        saw(out, "[Zed] chat: &f[&6&lAlarm&f] &cDu musst den Team-Owner (Captain) anfragen.");
        saw(out, "[Zed] chat: &f[&6&lAlarm&f] &cDas Team ist bereits voll (TRIO).");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &cNur der Team-Captain kann das Team umbenennen.");
        saw(out, "&cDer Teamname darf maximal 24 Zeichen lang sein.");
        saw(out, "&cBitte eine normale Farbe wählen (kein Formatcode).");
        saw(out, "&cDu kannst dich nicht selbst kicken.");
        saw(out, "[Alice] chat: &f[&6&lAlarm&f] &cYour team is full for mode TRIO.");
        run("op Zed", "alarm start");
        // While the round runs, leaving, kicking and requests are refused, and joining needs an
        // invite.
        out = run("as Bob /alarm team leave", "as Alice /alarm kick Bob", "as Zed /alarm team request Alice",
                "as Zed /alarm team join red");
        saw(out, "&cWährend des aktiven Alarms kannst du dein Team nicht verlassen.");
        saw(out, "&c/alarm kick ist nur möglich, wenn Alarm gestoppt ist.");
        saw(out, "&cTeam-Requests sind nur vor Alarm-Start erlaubt.");
        saw(out, "[Zed] chat: &f[&6&lAlarm&f] &cWährend des aktiven Alarms ist ein Invite zum Joinen nötig.");
        // None of the refused actions changed red, which still has three members.
        assertEquals(3, team("Bob").getMemberCount());
    }
}
