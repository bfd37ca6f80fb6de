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
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ResourcesTest extends ServerTest {

    @Test
    void firstStartWritesFilesAndAnswersCommands() {
        boot();
        assertTrue(new File(plugin.getDataFolder(), "config.yml").isFile());
        assertTrue(new File(plugin.getDataFolder(), "messages.yml").isFile());
        saw(List.copyOf(Console.TRANSCRIPT), "Premium: Inaktiv");
        List<String> out = run("join Alice", "op Alice", "as Alice /alarm", "as Alice /nick", "as Alice /adminreport");
        saw(out, "[Alice] chat: &f[&6&lAlarm&f] &aAlice hat den Server betreten.");
        saw(out, "&f/alarm help &8- &7Diese Hilfe");
        saw(out, "&7Benutzung: &f/nick <name|off>");
        saw(out, "&6&lAdmin-Report & Audit Hilfe");
    }

    @Test
    void messagesFillTheirPlaceholdersAndAdminCommandsNeedOp() {
        boot();
        List<String> out = run("join Alice", "join Bob", "kill Bob Alice", "kill Alice", "as Bob /adminreport", "quit Bob");
        saw(out, "&cBob wurde von Alice getötet.");
        saw(out, "&cAlice ist gestorben.");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &cNo permission.");
        saw(out, "&cBob hat den Server verlassen.");
    }

    @Test
    void tabConfigIsBackedUpAndReplacedOnceThenReloaded() throws Exception {
        boot(java.util.Map.of(), "TAB");
        File tabFolder = server.getPluginManager().getPlugin("TAB").getDataFolder();
        File tabConfig = new File(tabFolder, "config.yml");
        byte[] original = Files.readAllBytes(tabConfig.toPath());
        run("tick 59");
        assertFalse(new File(plugin.getDataFolder(), "tab-integration-initialized.flag").exists());
        List<String> out = run("tick 1");
        saw(out, "TAB-Config wurde gesichert und durch Alarm-Template ersetzt.");
        assertTrue(new File(plugin.getDataFolder(), "tab-integration-initialized.flag").isFile());
        File[] backups = tabFolder.listFiles((d, n) -> n.startsWith("config.alarm-backup-"));
        assertEquals(1, backups.length);
        assertArrayEquals(original, Files.readAllBytes(backups[0].toPath()));
        try (InputStream template = plugin.getResource("tab-config-template.yml")) {
            assertArrayEquals(template.readAllBytes(), Files.readAllBytes(tabConfig.toPath()));
        }
        notSaw(out, "TAB reloaded");
        out = run("tick 40");
        saw(out, "[console] &aTAB reloaded");
        saw(out, "TAB wurde nach dem Auto-Replace automatisch neu geladen.");
        // Replaced once: later timer runs do not back up the template over the original.
        run("tick 300");
        assertArrayEquals(original, Files.readAllBytes(backups[0].toPath()));
        assertEquals(1, tabFolder.listFiles((d, n) -> n.startsWith("config.alarm-backup-")).length);
    }

    @Test
    void everyTabTemplatePlaceholderIsAnswered() throws Exception {
        boot(java.util.Map.of(), "PlaceholderAPI", "TAB");
        run("join Alice");
        Matcher m = Pattern.compile("%minecraftalarm_[a-z0-9_]+%").matcher(
                read("tab-config-template.yml") + read("tab-groups-template.yml"));
        int count = 0;
        while (m.find()) {
            assertNotEquals(m.group(), PlaceholderAPI.setPlaceholders(player("Alice"), m.group()));
            count++;
        }
        assertTrue(count > 5);
    }

    private String read(String resource) throws Exception {
        try (InputStream in = plugin.getResource(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
