// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.entity;

import org.bukkit.Location;

public class Animals extends Ageable {
    public Animals(EntityType type, Location location) {
        super(type, location);
    }
}
