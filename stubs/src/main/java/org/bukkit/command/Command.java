// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.command;

public abstract class Command {
    private final String usage;
    private final String permission;

    protected Command(String usage, String permission) {
        this.usage = usage;
        this.permission = permission;
    }

    public String getUsage() { return usage; }
    public String getPermission() { return permission; }

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
