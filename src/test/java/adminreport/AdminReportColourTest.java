package adminreport;

import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AdminReportColourTest extends ServerTest {

    @Test
    void aReportReachesOnlineAdminsInColour() {
        boot();
        List<String> out = run("join Alice", "join Bob", "join Carol", "op Alice", "op Carol",
                "as Carol /adminreport report Alice fliegt herum");
        saw(out, "[Carol] chat: &f[&6&lAlarm&f] &a&lERFOLG: &aMeldung eingereicht!");
        List<String> got = player("Alice").received;
        assertEquals("§6§lADMIN-REPORT: §eCarol §6meldet §eAlice §6wegen: §ffliegt herum", got.get(got.size() - 1));
        assertTrue(player("Bob").received.stream().noneMatch(m -> m.contains("ADMIN-REPORT")));
        saw(run("adminreport report Zed x"), "&cAdmin nicht online.");
    }
}
