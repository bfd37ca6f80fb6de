// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.enchantments;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** The vanilla enchantments, one instance each (also after deserialization), found by name. */
public final class Enchantment implements Serializable {
    private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();

    public static final Enchantment LUCK_OF_THE_SEA = of("LUCK_OF_THE_SEA");
    public static final Enchantment MENDING = of("MENDING");
    public static final Enchantment PUNCH = of("PUNCH");
    public static final Enchantment SHARPNESS = of("SHARPNESS");

    private final String name;

    private Enchantment(String name) {
        this.name = name;
    }

    private static Enchantment of(String name) {
        Enchantment enchantment = new Enchantment(name);
        BY_NAME.put(name, enchantment);
        return enchantment;
    }

    /** The enchantment of that constant name, or null. */
    public static Enchantment getByName(String name) {
        return name == null ? null : BY_NAME.get(name);
    }

    private Object readResolve() {
        return BY_NAME.get(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
