package airdrop;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AirdropTest extends ServerTest {

    /** Free version: the screens open and cycle their settings, but the licence check refuses every spawn, from the command and from the menu; the items go back. */
    @Test
    void spawnIsRefusedWithoutPremium() {
        boot();
        saw(run("alarm airdrop spawn"), "[console] &f[&6&lAlarm&f] &cAirdrop konnte nicht gespawnt werden.");
        saw(run("alarm airdrop"), "&cNur Spieler können die Airdrop-GUI öffnen.");
        run("join Alice", "op Alice", "as Alice /alarm airdrop");
        assertEquals(Material.CHEST, top("Alice", 20).getType());
        // The settings screen starts from the defaults (overworld, hologram on) and cycles them.
        run("hold Alice DIAMOND 5", "click Alice 20", "click Alice 81", "click Alice 0", "click Alice 50");
        assertEquals(Material.GRASS_BLOCK, top("Alice", 16).getType());
        assertEquals(Material.LIME_CONCRETE, top("Alice", 14).getType());
        run("click Alice 16", "click Alice 14");
        assertEquals(Material.NETHERRACK, top("Alice", 16).getType());
        assertEquals(Material.RED_CONCRETE, top("Alice", 14).getType());
        List<String> out = run("click Alice 50");
        saw(out, "[Alice] chat: &f[&6&lAlarm&f] &7Suche Airdrop-Position, bitte warten...");
        saw(out, "[Alice] chat: &f[&6&lAlarm&f] &cAirdrop konnte nicht gespawnt werden.");
        assertTrue(plugin.getAirdropManager().getActiveAirdrops().isEmpty());
        assertTrue(plugin.getAirdropManager().getRecentAirdrops().isEmpty());
        assertEquals(0L, plugin.getDataManager().getLastAirdrop());
        assertEquals(5, diamonds("Alice"));
    }

    /** Items confirmed for an airdrop go back when the settings screen is closed. */
    @Test
    void closingTheSettingsReturnsTheItems() {
        boot();
        run("join Alice", "op Alice", "hold Alice DIAMOND 5", "as Alice /alarm airdrop", "click Alice 20", "click Alice 81",
                "click Alice 0", "click Alice 50");
        assertEquals(0, diamonds("Alice"));
        run("close Alice");
        assertEquals(5, diamonds("Alice"));
    }

    private int diamonds(String name) {
        return Arrays.stream(player(name).getInventory().getContents())
                .filter(item -> item != null && item.getType() == Material.DIAMOND).mapToInt(ItemStack::getAmount).sum();
    }

    private ItemStack top(String name, int slot) {
        return player(name).getOpenInventory().getTopInventory().getItem(slot);
    }
}
