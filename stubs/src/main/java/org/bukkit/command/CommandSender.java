// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    String getName();

    void sendMessage(String message);

    boolean isOp();

    boolean hasPermission(String permission);
}
