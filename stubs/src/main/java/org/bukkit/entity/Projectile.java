// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.entity;

import org.bukkit.Location;

public class Projectile extends Entity {
    private LivingEntity shooter;

    public Projectile(EntityType type, Location location) {
        super(type, location);
    }

    public LivingEntity getShooter() { return shooter; }
}
