// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_HURT
}
