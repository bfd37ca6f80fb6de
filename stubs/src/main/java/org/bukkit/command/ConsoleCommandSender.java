// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import standin.Console;

/** The server console: op, every permission; what it is sent is printed as "[console] TEXT". */
public class ConsoleCommandSender implements CommandSender {
    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public void sendMessage(String message) {
        Console.print("[console] " + message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(LegacyComponentSerializer.legacyAmpersand().serialize(message));
    }

    @Override
    public boolean isOp() { return true; }

    @Override
    public boolean hasPermission(String permission) { return true; }
}
