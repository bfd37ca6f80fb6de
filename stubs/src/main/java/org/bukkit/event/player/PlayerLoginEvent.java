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

    /** The kick message as a section-coded String. */
    public String getKickMessage() {
        return LegacyComponentSerializer.legacySection().serialize(kickMessage);
    }

    public void disallow(Result result, Component message) {
        this.result = result;
        this.kickMessage = message;
    }

    public void disallow(Result result, String message) {
        disallow(result, LegacyComponentSerializer.legacySection().deserialize(message));
    }
}
