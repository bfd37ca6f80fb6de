/*
 * Checks that each blocker option refuses the game action it covers, and that the nether and end
 * switches are saved. refused performs every blockable action as Alice, hitting Bob where a hit is
 * needed, and returns the names of the actions that were stopped in a fixed order; one test
 * switches every option on and expects all thirteen, another keeps the defaults and expects none.
 * A third test checks item-giving commands: refused and audited for a plain player, allowed and
 * audited for an admin.
 */
package blocker;

import app.audit.AuditLog;
import audit.AdminReportTest;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemMendEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class FeatureBlockerTest extends ServerTest {

    /**
     * Teleports Alice to the overworld origin and sends her through a portal; if she is still in
     * "world" afterwards, the portal was refused.
     */
    private boolean portalRefused(String dimension) {
        run("tp Alice world 0 65 0", "portal Alice " + dimension);
        return player("Alice").getWorld().getName().equals("world");
    }

    /** Runs Alice's actions; true when she was told the feature is off. */
    private boolean refusedWith(String warning, String... lines) {
        // Each check runs only its own lines, so only that action's action-bar warning is looked
        // for.
        return run(lines).contains("[Alice] actionbar: &c" + warning);
    }

    /** Does as the game does for every blockable feature (Alice hits Bob); returns what was refused. */
    private List<String> refused() {
        Player p = player("Alice");
        Map<String, Boolean> r = new LinkedHashMap<>();
        r.put("nether", portalRefused("nether"));
        r.put("end", portalRefused("end"));
        r.put("gapple", refusedWith("Enchanted Golden Apples sind deaktiviert.", "hold Alice ENCHANTED_GOLDEN_APPLE", "eat Alice"));
        run("hold Alice TOTEM_OF_UNDYING", "kill Alice");
        // Killed while holding a totem, a working totem leaves her at 1 health; any other health
        // counts as refused.
        r.put("totem", p.getHealth() != 1);
        // No command triggers mending, so the event is built and fired directly; a cancelled event
        // means mending is blocked.
        PlayerItemMendEvent mend = new PlayerItemMendEvent(p, new ItemStack(Material.DIAMOND_SWORD), EquipmentSlot.HAND, 3);
        server.getPluginManager().callEvent(mend);
        r.put("mending", mend.isCancelled());
        r.put("villager", refusedWith("Villager-Trading ist deaktiviert.", "trade Alice"));
        r.put("netherite", refusedWith("Netherite ist deaktiviert.", "craft Alice NETHERITE_SWORD"));
        // Smithing counts as refused when the table shows no result.
        r.put("smithing", run("hold Alice DIAMOND_SWORD", "smith Alice").contains("[Alice] smithing result: none"));
        r.put("punch", refusedWith("Punch ist deaktiviert.", "hold Alice BOW 1 PUNCH:1", "shoot Alice"));
        r.put("rocket", refusedWith("Firework-Crossbow ist deaktiviert.", "hold Alice CROSSBOW", "pickup Alice FIREWORK_ROCKET", "shoot Alice"));
        r.put("crystal", refusedWith("Crystal PvP ist deaktiviert.", "hold Alice END_CRYSTAL", "use Alice 5 64 5"));
        run("place Alice RESPAWN_ANCHOR 5 65 5", "hold Alice MACE", "hit Alice Bob 3");
        // The anchor counts as refused when the block at 5 65 5 is not a respawn anchor
        // afterwards.
        r.put("anchor", p.getWorld().getBlockAt(5, 65, 5).getType() != Material.RESPAWN_ANCHOR);
        // Bob still at full health (20) after the mace hit means its damage was cancelled.
        r.put("mace", player("Bob").getHealth() == 20);
        // The LinkedHashMap keeps insertion order, so the list compares in the order the checks
        // ran.
        return r.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).toList();
    }

    @Test
    void switchedOffFeaturesAreRefused() {
        Map<String, Object> config = new HashMap<>(Map.of("pre-alarm-restrictions.enabled", false, "blocker.noopgap", true, "blocker.Nototems", true,
                "blocker.disableanchorpvp", true, "blocker.allow-mending", false, "blocker.villagerTradingDisabled", true,
                "blocker.disableMaceDamage", true, "blocker.nonetherite", true, "blocker.allow-punch", false,
                "blocker.fireworkCrossbowEnabled", false));
        // Added separately because Map.of takes at most ten pairs, and this is the eleventh.
        config.put("blocker.disablecrystalpvp", true);
        boot(config);
        List<String> out = run("join Alice", "join Bob", "alarm nether on", "alarm end on");
        saw(out, "[console] &f[&6&lAlarm&f] &aNether-Blocker ist jetzt &aAKTIVIERT&a.");
        assertEquals(List.of("nether", "end", "gapple", "totem", "mending", "villager", "netherite", "smithing", "punch", "rocket",
                "crystal", "anchor", "mace"), refused());
        // "alarm end" with no value only reports the current state, ON.
        out = run("alarm nether off", "alarm end");
        saw(out, "[console] &f[&6&lAlarm&f] &7Aktuell: &aON");
        // After "nether off" the portal takes Alice out of the overworld again.
        assertFalse(portalRefused("nether"));
        assertTrue(plugin.getConfig().getBoolean("blocker.noend"));
        String saved = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(
                new java.io.File(plugin.getDataFolder(), "config.yml")).getString("blocker.nonether");
        // Read back from the saved file, the nonether key holds false after the off.
        assertEquals("false", saved);
        out = run("alarm nether vielleicht");
        saw(out, "[console] &f[&6&lAlarm&f] &cUngültiger Wert.");
    }

    @Test
    void byDefaultNothingIsRefused() {
        boot(Map.of("pre-alarm-restrictions.enabled", false));
        run("join Alice", "join Bob");
        assertEquals(List.of(), refused());
    }

    @Test
    void itemCommandsAreAuditedAndRefusedToNonAdmins() throws Exception {
        boot();
        AdminReportTest.auditFolder();
        run("join Alice", "op Alice", "join Bob", "join Carl");
        // Carl is no operator but gets the admin permission through an attachment.
        player("Carl").addAttachment(plugin).setPermission("minecraftalarm.admin", true);
        List<String> out = run("as Bob /give Bob diamond 64", "as Bob /minecraft:give Bob diamond 1", "as Carl /GIVE Carl diamond 1",
                "as Bob /give", "as Bob /setblock 1 2 3 stone", "as Bob /clone 1 2 3");
        saw(out, "[Bob] actionbar: &c&lADMIN-SCHUTZ: &cItem-Verteilungs-Commands sind nicht erlaubt!");
        saw(out, "[Alice] chat: &6&lADMIN-ACTION: &eCarl &6hat Item-Command ausgeführt: &f/GIVE Carl diamond 1");
        // Bob is refused, so no admin-action notice names him.
        notSaw(out, "[Bob] chat: &6&lADMIN-ACTION");
        // A bare /give and a /setblock without "item" are no item commands.
        List<String> log = AdminReportTest.awaitAudit(() -> AuditLog.getEntriesFor("Bob"), 3);
        // The three entries are the two give forms and /clone, each as BLOCKED_COMMAND.
        assertEquals(3, log.size(), log::toString);
        assertTrue(log.stream().anyMatch(l -> l.contains("&eBLOCKED_COMMAND &7-> &eBob &7(/give Bob diamond 64)")), log::toString);
        assertTrue(log.stream().anyMatch(l -> l.contains("&eBLOCKED_COMMAND &7-> &eBob &7(/clone 1 2 3)")), log::toString);
        assertTrue(log.stream().anyMatch(l -> l.contains("&eBLOCKED_COMMAND &7-> &eBob &7(/minecraft:give Bob diamond 1)")), log::toString);
        // Carl's upper-case /GIVE is still recognised and is logged as allowed for an admin.
        assertTrue(AdminReportTest.awaitAudit(() -> AuditLog.getEntriesFor("Carl"), 1).get(0).endsWith("&cLOGGED_ADMIN"));
    }
}
