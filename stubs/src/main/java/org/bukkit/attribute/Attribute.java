// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.attribute;

/** The attributes a living entity has, with their default values. */
public enum Attribute {
    GENERIC_MAX_HEALTH(20.0), GENERIC_ATTACK_DAMAGE(1.0);

    private final double defaultValue;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
