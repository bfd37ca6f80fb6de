// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;

/** Fired before a player joins; a disallowed login is refused with the kick message. */
public class PlayerLoginEvent extends PlayerEvent {
    public enum Result { ALLOWED, KICK_FULL, KICK_BANNED, KICK_OTHER }

    private Result result = Result.ALLOWED;
    private Component kickMessage = Component.empty();

    public PlayerLoginEvent(Player player) {
        super(player);
    }

    public Result getResult() {
        return result;
    }

    public void kickMessage(Component message) {
        this.kickMessage = message == null ? Component.empty() : message;
    }

    /** The kick message as a section-coded String. */
    public String getKickMessage() {
        return LegacyComponentSerializer.legacySection().serialize(kickMessage);
    }

    public void setKickMessage(String message) {
        kickMessage(LegacyComponentSerializer.legacySection().deserialize(message == null ? "" : message));
    }

    public void disallow(Result result, Component message) {
        this.result = result;
        kickMessage(message);
    }

    public void disallow(Result result, String message) {
        this.result = result;
        setKickMessage(message);
    }
}
