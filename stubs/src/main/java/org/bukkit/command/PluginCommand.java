// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/** A command from plugin.yml, run by its executor. */
public class PluginCommand extends Command {
    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String usage, String permission, Plugin plugin) {
        super(usage, permission);
        this.plugin = plugin;
    }

    public Plugin getPlugin() { return plugin; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return completer; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /** Checks the permission, runs the executor; a false result sends the usage. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!plugin.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + plugin.getName() + " - plugin is disabled.");
            return true;
        }
        if (getPermission() != null && !sender.hasPermission(getPermission())) {
            sender.sendMessage("§cI'm sorry, but you do not have permission to perform this command. "
                    + "Please contact the server administrators if you believe that this is in error.");
            return true;
        }
        // With no executor this stub returns false, unlike Bukkit, where the owning plugin is the
        // default executor.
        if (executor == null) return false;
        boolean ok;
        // This stub catches the exception, logs it and tells the sender, whereas Bukkit's execute
        // wraps it in a CommandException for the server to report.
        try {
            ok = executor.onCommand(sender, this, label, args);
        } catch (Throwable t) {
            ((JavaPlugin) plugin).getLogger().log(java.util.logging.Level.SEVERE,
                    "Unhandled exception executing command '" + label + "' in plugin " + plugin.getName(), t);
            t.printStackTrace();
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            return true;
        }
        if (!ok && getUsage() != null && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return true;
    }
}
