// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends LivingEntity {
    private boolean visible = true;
    private boolean small;
    private boolean marker;

    public ArmorStand(Location location) {
        super(EntityType.ARMOR_STAND, location);
    }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isSmall() { return small; }
    public void setSmall(boolean small) { this.small = small; }
    public boolean isMarker() { return marker; }
    public void setMarker(boolean marker) { this.marker = marker; }
}
