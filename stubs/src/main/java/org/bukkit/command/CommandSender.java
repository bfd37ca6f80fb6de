// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public interface CommandSender extends Audience {
    String getName();

    default void sendMessage(String message) {
        sendMessage(LegacyComponentSerializer.legacySection().deserialize(message));
    }

    default boolean isOp() { return false; }

    default boolean hasPermission(String permission) { return isOp(); }
}
