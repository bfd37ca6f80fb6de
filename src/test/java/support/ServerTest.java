package support;

import com.zennotor.alarm.MinecraftAlarm;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import standin.Console;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Boots the stand-in server with the plug-in (from target/classes, through plugin.yml and
 * onEnable) as the console start does, and drives it with console lines. The working folder
 * (surefire's, target/test-server) is the server folder; it is wiped before every boot.
 */
public abstract class ServerTest {
    protected Console console;
    protected Server server;
    protected MinecraftAlarm plugin;

    /** Boots with the shipped config.yml, changed by the given keys, and the stand-in plug-ins named. */
    protected void boot(Map<String, Object> config, String... with) {
        File dir = new File(".").getAbsoluteFile();
        for (String sub : new String[]{"plugins", "libraries"}) delete(new File(dir, sub));
        if (!config.isEmpty()) {
            try (var in = getClass().getResourceAsStream("/config.yml")) {
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
                config.forEach(yaml::set);
                yaml.save(new File(dir, "plugins/MinecraftAlarm/config.yml"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        start(with);
    }

    /** Stops the server and boots it again on the same folder, as a restart does. */
    protected void restart() {
        console.shutdown();
        start();
    }

    private void start(String... with) {
        console = Console.boot(new File(".").getAbsoluteFile(), new File("../classes").getAbsoluteFile(), with);
        server = console.getServer();
        plugin = (MinecraftAlarm) server.getPluginManager().getPlugin("MinecraftAlarm");
    }

    protected void boot(String... with) {
        boot(Map.of(), with);
    }

    /** Runs the lines and returns what they printed. */
    protected List<String> run(String... lines) {
        int from = Console.TRANSCRIPT.size();
        for (String line : lines) console.line(line);
        synchronized (Console.TRANSCRIPT) {
            return new ArrayList<>(Console.TRANSCRIPT.subList(from, Console.TRANSCRIPT.size()));
        }
    }

    protected Player player(String name) {
        return server.getPlayerExact(name);
    }

    /** Joins the players and puts them into one team by admin command (three fill a TRIO team). */
    protected void formTeam(String team, String... players) {
        for (String p : players) run("join " + p, "alarm adminteam " + p + " " + team);
    }

    /** Two full TRIO teams: red (Alice, Bob, Carl) and blue (Dave, Eve, Finn). */
    protected void twoTeams() {
        formTeam("red", "Alice", "Bob", "Carl");
        formTeam("blue", "Dave", "Eve", "Finn");
    }

    protected static String saw(List<String> out, String fragment) {
        return out.stream().filter(l -> l.contains(fragment)).findFirst()
                .orElseGet(() -> fail("no line with \"" + fragment + "\" in:\n" + String.join("\n", out)));
    }

    protected static void notSaw(List<String> out, String fragment) {
        assertTrue(out.stream().noneMatch(l -> l.contains(fragment)),
                () -> "unexpected \"" + fragment + "\" in:\n" + String.join("\n", out));
    }

    @AfterEach
    void shutdownServer() {
        if (console != null) console.shutdown();
    }

    private static void delete(File f) {
        if (!f.exists()) return;
        try (Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(f.toPath())) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
