// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;

/** The quit message is broadcast by the host unless a handler sets it to null. */
public class PlayerQuitEvent extends PlayerEvent {
    private Component quitMessage;

    public PlayerQuitEvent(Player player, String quitMessage) {
        super(player);
        this.quitMessage = LegacyComponentSerializer.legacySection().deserialize(quitMessage);
    }

    public void quitMessage(Component message) {
        this.quitMessage = message;
    }

    public String getQuitMessage() {
        return quitMessage == null ? null : LegacyComponentSerializer.legacySection().serialize(quitMessage);
    }
}
