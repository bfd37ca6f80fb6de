// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
