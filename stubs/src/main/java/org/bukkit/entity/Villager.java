// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.entity;

import org.bukkit.Location;

public class Villager extends Ageable {
    /**
     * Only NONE and PLAINS exist here, while Paper has every vanilla profession and villager type.
     */
    public enum Profession {
        NONE
    }

    public enum Type {
        PLAINS
    }

    private Profession profession = Profession.NONE;
    private Type villagerType = Type.PLAINS;
    private int villagerLevel = 1;

    public Villager(Location location) {
        super(EntityType.VILLAGER, location);
    }

    public Profession getProfession() { return profession; }
    public void setProfession(Profession profession) { this.profession = profession; }
    public Type getVillagerType() { return villagerType; }
    public void setVillagerType(Type type) { this.villagerType = type; }
    public int getVillagerLevel() { return villagerLevel; }

    public void setVillagerLevel(int level) {
        if (level < 1 || level > 5) {
            throw new IllegalArgumentException("Villager level must be between 1 and 5");
        }
        this.villagerLevel = level;
    }
}
