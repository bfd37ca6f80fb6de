// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;

/** The vanilla effect types, one instance each, found by name. */
public final class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    public static final PotionEffectType SPEED = of("SPEED");
    public static final PotionEffectType SLOWNESS = of("SLOWNESS");
    public static final PotionEffectType HASTE = of("HASTE");
    public static final PotionEffectType JUMP_BOOST = of("JUMP_BOOST");
    public static final PotionEffectType NIGHT_VISION = of("NIGHT_VISION");
    public static final PotionEffectType GLOWING = of("GLOWING");
    public static final PotionEffectType SLOW_FALLING = of("SLOW_FALLING");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    private static PotionEffectType of(String name) {
        PotionEffectType type = new PotionEffectType(name);
        BY_NAME.put(name, type);
        return type;
    }

    /** The type of that constant name, or null. */
    public static PotionEffectType getByName(String name) {
        return name == null ? null : BY_NAME.get(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
