// Stand-in for the TAB plug-in (not its code): a plug-in named TAB with its own config.yml and
// the command "tab reload".
package standin;

import org.bukkit.plugin.java.JavaPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class TabPlugin extends JavaPlugin {
    @Override
    public void onEnable() {
        File config = new File(getDataFolder(), "config.yml");
        if (!config.exists()) {
            try {
                getDataFolder().mkdirs();
                Files.writeString(config.toPath(), """
                        # TAB stand-in configuration
                        header-footer:
                          enabled: true
                        scoreboard-teams:
                          enabled: true
                        """);
            } catch (IOException e) {
                getLogger().severe("Could not write " + config + ": " + e);
            }
        }
        getCommand("tab").setExecutor((sender, command, label, args) -> {
            if (args.length == 0 || !args[0].equalsIgnoreCase("reload")) return false;
            // Reload here only logs and answers the sender, never re-reading config.yml, unlike
            // TAB, whose reload reloads its configuration.
            getLogger().info("Reloaded the configuration");
            sender.sendMessage("§aTAB reloaded");
            return true;
        });
    }
}
