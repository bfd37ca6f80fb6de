// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.entity;

import org.bukkit.Location;

/** A living entity with an age: below 0 it is a baby. */
public class Ageable extends LivingEntity {
    private int age;

    public Ageable(EntityType type, Location location) {
        super(type, location);
    }

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
}
