// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends LivingEntity {
    public ArmorStand(Location location) {
        super(EntityType.ARMOR_STAND, location);
    }

    public void setVisible(boolean visible) {}
    public void setSmall(boolean small) {}
    public void setMarker(boolean marker) {}
}
