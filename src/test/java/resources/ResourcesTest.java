/*
 * Checks what a first start writes and answers, the one-time replacement of the TAB plug-in's
 * config by the bundled template, and that every placeholder the TAB templates use is resolved.
 */
package resources;

import me.clip.placeholderapi.PlaceholderAPI;
import org.junit.jupiter.api.Test;
import standin.Console;
import support.ServerTest;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ResourcesTest extends ServerTest {

    @Test
    void firstStartWritesFilesAndAnswersCommands() {
        boot();
        assertTrue(new File(plugin.getDataFolder(), "config.yml").isFile());
        assertTrue(new File(plugin.getDataFolder(), "messages.yml").isFile());
        saw(List.copyOf(Console.TRANSCRIPT), "Premium: Inaktiv");
        // Each command run without arguments answers with its help or usage text.
        List<String> out = run("join Alice", "op Alice", "as Alice /alarm", "as Alice /nick", "as Alice /adminreport");
        saw(out, "[Alice] chat: &f[&6&lAlarm&f] &aAlice hat den Server betreten.");
        saw(out, "&f/alarm help &8- &7Diese Hilfe");
        saw(out, "&7Benutzung: &f/nick <name|off>");
        saw(out, "&6&lAdmin-Report & Audit Hilfe");
    }

    @Test
    void tabConfigIsBackedUpAndReplacedOnceThenReloaded() throws Exception {
        boot("TAB");
        File tabFolder = server.getPluginManager().getPlugin("TAB").getDataFolder();
        File tabConfig = new File(tabFolder, "config.yml");
        byte[] original = Files.readAllBytes(tabConfig.toPath());
        // 120 ticks let the integration timer run, which backs up the TAB config, writes the
        // template and reloads TAB.
        List<String> out = run("tick 120");
        saw(out, "TAB-Config wurde gesichert und durch Alarm-Template ersetzt.");
        saw(out, "[console] &aTAB reloaded");
        assertTrue(new File(plugin.getDataFolder(), "tab-integration-initialized.flag").isFile());
        // The live config must equal the packaged template byte for byte.
        try (InputStream template = plugin.getResource("tab-config-template.yml")) {
            assertArrayEquals(template.readAllBytes(), Files.readAllBytes(tabConfig.toPath()));
        }
        // Replaced once: later timer runs do not back up the template over the original.
        run("tick 300");
        // After further runs there is exactly one backup, and it holds the original bytes, not the
        // template.
        File[] backups = tabFolder.listFiles((d, n) -> n.startsWith("config.alarm-backup-"));
        assertEquals(1, backups.length);
        assertArrayEquals(original, Files.readAllBytes(backups[0].toPath()));
    }

    @Test
    void everyTabTemplatePlaceholderIsAnswered() throws Exception {
        boot("PlaceholderAPI");
        run("join Alice");
        // Both templates are scanned for placeholders with the plug-in's own prefix, and each one
        // must come back changed for a joined player.
        Matcher m = Pattern.compile("%minecraftalarm_[a-z0-9_]+%").matcher(
                read("tab-config-template.yml") + read("tab-groups-template.yml"));
        int count = 0;
        while (m.find()) {
            assertNotEquals(m.group(), PlaceholderAPI.setPlaceholders(player("Alice"), m.group()));
            count++;
        }
        // Requiring more than five matches keeps the loop from passing because the scan found
        // nothing.
        assertTrue(count > 5);
    }

    /**
     * Reads a packaged resource as UTF-8 text and closes its stream.
     */
    private String read(String resource) throws Exception {
        try (InputStream in = plugin.getResource(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
