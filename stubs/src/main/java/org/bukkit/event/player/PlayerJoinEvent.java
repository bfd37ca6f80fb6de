// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;

/** The join message is broadcast by the host unless a handler sets it to null. */
public class PlayerJoinEvent extends PlayerEvent {
    private Component joinMessage;

    public PlayerJoinEvent(Player player, String joinMessage) {
        super(player);
        this.joinMessage = LegacyComponentSerializer.legacySection().deserialize(joinMessage);
    }

    public void joinMessage(Component message) {
        this.joinMessage = message;
    }

    public String getJoinMessage() {
        return joinMessage == null ? null : LegacyComponentSerializer.legacySection().serialize(joinMessage);
    }
}
