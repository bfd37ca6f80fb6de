package blocker;

import app.audit.AuditLog;
import audit.AdminReportTest;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemMendEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class FeatureBlockerTest extends ServerTest {

    private <E extends Event & Cancellable> boolean cancelled(E event) {
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    private boolean portal(Player p, String world) {
        return cancelled(new PlayerPortalEvent(p, p.getLocation(), new Location(server.getWorld(world), 0, 70, 0)));
    }

    /** Does as the game does for every blockable feature (Alice hits Bob); returns what was refused. */
    private List<String> refused() {
        Player p = player("Alice");
        Map<String, Boolean> r = new LinkedHashMap<>();
        r.put("nether", portal(p, "world_nether"));
        r.put("end", portal(p, "world_the_end"));
        r.put("gapple", cancelled(new PlayerItemConsumeEvent(p, new ItemStack(Material.ENCHANTED_GOLDEN_APPLE), EquipmentSlot.HAND)));
        r.put("totem", cancelled(new EntityResurrectEvent(p, EquipmentSlot.OFF_HAND)));
        r.put("mending", cancelled(new PlayerItemMendEvent(p, new ItemStack(Material.DIAMOND_SWORD), EquipmentSlot.HAND, 3)));
        r.put("villager", cancelled(new PlayerInteractEntityEvent(p, p.getWorld().spawn(p.getLocation(), Villager.class))));
        p.getOpenInventory().getTopInventory().setItem(0, new ItemStack(Material.NETHERITE_SWORD));
        r.put("netherite", cancelled(new CraftItemEvent(p.getOpenInventory(), ClickType.LEFT)));
        PrepareSmithingEvent smithing = new PrepareSmithingEvent(p.getOpenInventory(), new ItemStack(Material.NETHERITE_SWORD));
        server.getPluginManager().callEvent(smithing);
        r.put("smithing", smithing.getResult() == null);
        run("place Alice RESPAWN_ANCHOR 5 65 5", "hold Alice MACE", "hit Alice Bob 3");
        r.put("anchor", p.getWorld().getBlockAt(5, 65, 5).getType() != Material.RESPAWN_ANCHOR);
        r.put("mace", player("Bob").getHealth() == 20);
        return r.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).toList();
    }

    @Test
    void switchedOffFeaturesAreRefused() {
        boot(Map.of("pre-alarm-restrictions.enabled", false, "blocker.noopgap", true, "blocker.Nototems", true,
                "blocker.disableanchorpvp", true, "blocker.allow-mending", false, "blocker.villagerTradingDisabled", true,
                "blocker.disableMaceDamage", true, "blocker.nonetherite", true));
        List<String> out = run("join Alice", "join Bob", "alarm nether on", "alarm end on");
        saw(out, "[console] &f[&6&lAlarm&f] &aNether-Blocker ist jetzt &aAKTIVIERT&a.");
        assertEquals(List.of("nether", "end", "gapple", "totem", "mending", "villager", "netherite", "smithing", "anchor", "mace"), refused());
        out = run("alarm nether off", "alarm end");
        saw(out, "[console] &f[&6&lAlarm&f] &7Aktuell: &aON");
        assertFalse(portal(player("Alice"), "world_nether"));
        assertTrue(plugin.getConfig().getBoolean("blocker.noend"));
        String saved = org.bukkit.configuration.file.YamlConfiguration.loadConfiguration(
                new java.io.File(plugin.getDataFolder(), "config.yml")).getString("blocker.nonether");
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
        player("Carl").addAttachment(plugin).setPermission("minecraftalarm.admin", true);
        List<String> out = run("as Bob /give Bob diamond 64", "as Carl /GIVE Carl diamond 1",
                "as Bob /give", "as Bob /setblock 1 2 3 stone", "as Bob /clone 1 2 3");
        saw(out, "[Bob] actionbar: &c&lADMIN-SCHUTZ: &cItem-Verteilungs-Commands sind nicht erlaubt!");
        saw(out, "[Alice] chat: &6&lADMIN-ACTION: &eCarl &6hat Item-Command ausgeführt: &f/GIVE Carl diamond 1");
        notSaw(out, "[Bob] chat: &6&lADMIN-ACTION");
        // A bare /give and a /setblock without "item" are no item commands.
        List<String> log = AdminReportTest.awaitAudit(() -> AuditLog.getEntriesFor("Bob"), 2);
        assertEquals(2, log.size(), log::toString);
        assertTrue(log.stream().anyMatch(l -> l.contains("&eBLOCKED_COMMAND &7-> &eBob &7(/give Bob diamond 64)")), log::toString);
        assertTrue(log.stream().anyMatch(l -> l.contains("&eBLOCKED_COMMAND &7-> &eBob &7(/clone 1 2 3)")), log::toString);
        assertTrue(AdminReportTest.awaitAudit(() -> AuditLog.getEntriesFor("Carl"), 1).get(0).endsWith("&cLOGGED_ADMIN"));
    }
}
