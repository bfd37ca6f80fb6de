package application;

import app.model.TeamInvite;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

class ApplicationAcceptTest extends ServerTest {

    @Test
    void applicationsArePremiumAndAcceptPutsTheApplicantInTheTeamAppliedFor() {
        // Even switched on in the config, the free version refuses the command.
        boot(Map.of("applications.enabled", true));
        saw(run("join Alice", "join Bob", "alarm adminteam Alice rot", "alarm applications"),
                "[console] &f[&6&lAlarm&f] &cDiese Funktion benötigt Premium.");

        // No console path submits or accepts in the free version: the manager is driven directly.
        ApplicationManager applications = plugin.getApplicationManager();
        assertEquals("team_not_found", applications.submitApplication("Bob", "blau"));
        assertNull(applications.submitApplication("Bob", "rot"));
        assertEquals("already_pending", applications.submitApplication("bob", "rot"));
        String id = applications.getApplications().stream()
                .filter(a -> a.getInviter().equals("Bob")).map(TeamInvite::getTeamName).findFirst().orElseThrow();
        applications.acceptApplication(id);
        assertEquals("rot", plugin.getTeamManager().getTeam(player("Bob").getUniqueId()).getName());
        assertEquals("&cDiese Bewerbung wurde bereits bearbeitet.", applications.acceptApplication(id));
        assertEquals("&cBewerbung nicht gefunden.", applications.acceptApplication("nichtda"));
        assertFalse(plugin.getPremiumManager().isPremium());
    }
}
