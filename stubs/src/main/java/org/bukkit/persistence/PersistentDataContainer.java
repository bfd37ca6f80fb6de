// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.persistence;

import java.io.Serializable;
import java.util.HashMap;

import org.bukkit.NamespacedKey;

/** Values kept under NamespacedKeys (stored by their "ns:key" text, so the container serializes). */
public class PersistentDataContainer implements Serializable {
    private final HashMap<String, Object> values = new HashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key.toString(), type.getComplexType().cast(value));
    }

    /** The value, or null when none is stored; a value of another type is refused. */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key.toString());
        if (value == null) {
            return null;
        }
        if (!type.getComplexType().isInstance(value)) {
            throw new IllegalArgumentException("The value under " + key + " is not a " + type.getComplexType().getSimpleName());
        }
        return type.getComplexType().cast(value);
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key.toString()));
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** Stand-in: a copy for ItemMeta.clone(). */
    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PersistentDataContainer other && other.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
