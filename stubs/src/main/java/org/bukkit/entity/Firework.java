// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.meta.FireworkMeta;

public class Firework extends Projectile {
    private FireworkMeta meta = new FireworkMeta();

    public Firework(Location location) {
        super(EntityType.FIREWORK_ROCKET, location);
    }

    public FireworkMeta getFireworkMeta() { return (FireworkMeta) meta.clone(); }
    public void setFireworkMeta(FireworkMeta meta) { this.meta = (FireworkMeta) meta.clone(); }
}
