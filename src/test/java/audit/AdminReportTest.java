/*
 * Exercises the admin audit features: /adminreport marking, checking, reporting and log listing;
 * the recovery of a daily audit file cut off mid-write; and the guard that cancels an operator's
 * clicks in another player's inventory, creative clicks and fast item drops. The audit log writes
 * on its own threads, so tests poll it with awaitAudit before counting entries. Both public static
 * helpers are also called from FeatureBlockerTest.
 */
package audit;

import app.audit.AuditLog;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.*;

public class AdminReportTest extends ServerTest {

    /**
     * AuditLog makes its folder once per JVM (class load), but every boot wipes plugins/: made
     * again here, as a server's first start would.
     */
    public static void auditFolder() {
        new java.io.File("plugins/MinecraftAlarm/audit_logs").mkdirs();
    }

    /** The audit log writes on threads of its own: waits (at most 5 s) for at least n entries. */
    public static List<String> awaitAudit(Supplier<List<String>> entries, int n) throws InterruptedException {
        // Polls every 20 ms up to 250 times, about 5 seconds, and returns whatever is there even
        // when fewer than n entries arrived, so callers still assert the count themselves.
        for (int i = 0; i < 250 && entries.get().size() < n; i++) Thread.sleep(20);
        // The extra 50 ms gives entries written after the nth one time to arrive, so a caller
        // expecting exactly n can see any surplus.
        Thread.sleep(50);
        return entries.get();
    }

    @Test
    void adminReportCommandsFromConsole() throws Exception {
        boot();
        auditFolder();
        run("join Alice", "op Alice", "join Bob");
        // Bob lacks permission for help; the console then marks, checks, unmarks and rechecks Bob
        // and reports Alice, and Alice as operator runs /give.
        List<String> out = run("as Bob /adminreport help", "adminreport", "adminreport mark Bob dupes items",
                "adminreport check Bob", "adminreport unmark Bob", "adminreport check Bob",
                "adminreport report Alice gave herself stuff", "as Alice /give Bob tnt");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &cNo permission.");
        saw(out, "[console] &f[&6&lAlarm&f] &6&lAdmin-Report & Audit Hilfe");
        saw(out, "[Alice] chat: &6&lAUDIT: &eBob &6ist jetzt unter Verdacht. Grund: &edupes items");
        saw(out, "[console] &f[&6&lAlarm&f] &c⚠ &eBob &cist MARKIERT als verdächtig.");
        saw(out, "[Alice] chat: &6&lAUDIT: &eBob &6wurde freigespielt.");
        saw(out, "[console] &f[&6&lAlarm&f] &a✓ &eBob &ahat keinen Verdacht.");
        // The report reaches admins only, colorized: the raw text carries section signs, not '&'.
        assertTrue(player("Alice").received.contains("§6§lADMIN-REPORT: §eCONSOLE §6meldet §eAlice §6wegen: §fgave herself stuff"));
        assertTrue(player("Bob").received.stream().noneMatch(m -> m.contains("ADMIN-REPORT")));
        // Waits for Bob's three entries, which the log below shows include Alice's /give naming
        // him.
        awaitAudit(() -> AuditLog.getEntriesFor("Bob"), 3);
        awaitAudit(() -> AuditLog.getEntriesFor("Alice"), 2);
        out = run("adminreport today", "adminreport log Bob");
        // today leaves the operator's /give (an ADMIN_COMMAND) out; the log of Bob names it
        saw(out, "[console] &f[&6&lAlarm&f] &6&lHeutige verdächtige Aktivitäten &6(&f3 Einträge&6)");
        saw(out, "&eSUSPICIOUS_ITEM &7-> &eCONSOLE &7(ABUSE_REPORT) &cgave herself stuff");
        saw(out, "[console] &f[&6&lAlarm&f] &6&lAudit-Log für &fBob &6(&f3 Einträge&6)");
        saw(out, "&eADMIN_COMMAND &7-> &eAlice &7(/give Bob tnt) &cALLOWED_OP");
        // Zed never joined, so mark and report on him fail as not online; report and log without
        // enough arguments show their usage; an unknown subcommand falls back to the help list.
        out = run("adminreport mark Zed", "adminreport report Zed why", "adminreport report Alice", "adminreport log",
                "adminreport log Nobody", "adminreport bogus");
        saw(out, "[console] &f[&6&lAlarm&f] &cSpieler nicht online.");
        saw(out, "[console] &f[&6&lAlarm&f] &cAdmin nicht online.");
        saw(out, "[console] &f[&6&lAlarm&f] &7Benutzung: &f/adminreport report <admin> <grund>");
        saw(out, "[console] &f[&6&lAlarm&f] &7Benutzung: &f/adminreport log <spieler>");
        saw(out, "[console] &f[&6&lAlarm&f] &7Keine Audit-Einträge für &fNobody&7 gefunden.");
        saw(out, "&7Meldet Admin-Abuse");
    }

    /** Today's audit file cut off by a crash is moved aside, not written over with only the new entry. */
    @Test
    void unreadableAuditFileIsKept() throws Exception {
        boot();
        auditFolder();
        Path today = Path.of("plugins/MinecraftAlarm/audit_logs/audit_" + LocalDate.now() + ".json");
        // JSON cut off in the middle of a key, as a crash during a write would leave it.
        String cut = "[\n  {\n    \"actor\": \"Bob\",\n    \"ev";
        Files.writeString(today, cut);
        run("join Bob", "as Bob /give Bob tnt 1");
        // Only Bob's new /give is read back; the cut content yields no entries.
        assertEquals(1, awaitAudit(() -> AuditLog.getEntriesFor("Bob"), 1).size());
        try (var files = Files.list(today.getParent())) {
            // The broken file was renamed with a ".corrupt-" suffix beside today's file, and its
            // content is unchanged.
            Path kept = files.filter(f -> f.toString().startsWith(today + ".corrupt-")).findFirst().orElseThrow();
            assertEquals(cut, Files.readString(kept));
        }
    }

    @Test
    void guardStopsForeignInventoriesCreativeClicksAndDropFloods() throws Exception {
        boot();
        auditFolder();
        run("join Alice", "op Alice", "join Bob");
        Player alice = player("Alice"), bob = player("Bob");
        bob.getInventory().setItem(3, new ItemStack(Material.DIAMOND));
        // Alice, an operator, opens Bob's inventory and clicks slot 3, where the diamond lies.
        List<String> out = run("open Alice Bob", "click Alice 3");
        saw(out, "[Alice] chat: &c&lADMIN-SCHUTZ: &cDu kannst Inventare von anderen Spielern nicht direkt manipulieren.");
        // The click was cancelled, so the diamond is still in Bob's slot.
        assertEquals(Material.DIAMOND, bob.getInventory().getItem(3).getType());

        bob.openInventory(server.createInventory(null, 27));
        // A creative click with a full stack on the cursor, fired straight through the plugin
        // manager; the guard must cancel it.
        InventoryClickEvent creative = new InventoryClickEvent(bob.getOpenInventory(), 4, ClickType.CREATIVE);
        creative.setCursor(new ItemStack(Material.DIAMOND, 64));
        server.getPluginManager().callEvent(creative);
        assertTrue(creative.isCancelled());

        run("adminreport mark Alice", "hold Alice DIAMOND 64", "hold Bob DIAMOND 64");
        for (int i = 0; i < 12; i++) run("drop Alice", "drop Bob");
        // Alice's first 10 drops go through, 64 - 10 = 54, while all 12 of Bob's go through, 64 -
        // 12 = 52.
        assertEquals(54, alice.getInventory().getItemInMainHand().getAmount(), "an admin's 11th and 12th drop in a minute are refused");
        assertEquals(52, bob.getInventory().getItemInMainHand().getAmount());
        List<String> log = awaitAudit(() -> AuditLog.getEntriesFor("Alice"), 14);
        // Among Alice's entries: 1 refused click, 10 drops and 2 drops over the rate.
        assertEquals(1, log.stream().filter(l -> l.contains("(INVENTORY_CLICK_DENIED)")).count(), log::toString);
        assertEquals(10, log.stream().filter(l -> l.contains("(ITEM_DROP)")).count(), log::toString);
        assertEquals(2, log.stream().filter(l -> l.contains("(DROP_RATE_EXCEEDED)")).count(), log::toString);
        log = awaitAudit(() -> AuditLog.getEntriesFor("Bob"), 1);
        // Bob's only entry is the blocked creative click, so his drops are not logged.
        assertEquals(1, log.size(), log::toString);
        assertTrue(log.get(0).contains("(CREATIVE_CLICK_BLOCKED)"), log::toString);
    }
}
