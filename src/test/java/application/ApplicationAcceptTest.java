/*
 * Drives the application manager directly: a player applies to a team and is accepted, and the
 * team membership and repeated acceptance are checked; a second test checks that a restart keeps
 * the stored submission time. submitApplication returns null on success and an error key
 * otherwise, while acceptApplication returns a coloured message on failure.
 */
package application;

import app.model.TeamInvite;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ApplicationAcceptTest extends ServerTest {

    @Test
    void acceptPutsTheApplicantInTheTeamAppliedFor() {
        boot();
        formTeam("rot", "Alice");
        run("join Bob");
        // No console path submits or accepts in the free version (web panel and /alarm applications
        // are premium): the manager is driven directly.
        ApplicationManager applications = plugin.getApplicationManager();
        assertEquals("team_not_found", applications.submitApplication("Bob", "blau"));
        assertNull(applications.submitApplication("Bob", "rot"));
        // The pending check ignores the case of the name, so "bob" collides with Bob's open
        // application.
        assertEquals("already_pending", applications.submitApplication("bob", "rot"));
        String id = applications.getApplications().stream()
                .filter(a -> a.getPlayerName().equals("Bob")).map(TeamInvite::getId).findFirst().orElseThrow();
        applications.acceptApplication(id);
        assertEquals("rot", plugin.getTeamManager().getTeam(player("Bob").getUniqueId()).getName());
        // Once accepted, the same id is refused a second time.
        assertEquals("&cDiese Bewerbung wurde bereits bearbeitet.", applications.acceptApplication(id));
        assertEquals("&cBewerbung nicht gefunden.", applications.acceptApplication("nichtda"));
    }

    /** A stored application keeps its submission time across a restart. */
    @Test
    void aRestartKeepsTheSubmissionTime() {
        boot();
        formTeam("rot", "Alice");
        run("join Bob");
        assertNull(plugin.getApplicationManager().submitApplication("Bob", "rot"));
        long submitted = plugin.getApplicationManager().getLatestByName("Bob").getCreatedAt();
        restart();
        assertEquals(submitted, plugin.getApplicationManager().getLatestByName("Bob").getCreatedAt());
    }
}
