// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.persistence;

/** The value types a PersistentDataContainer stores; P is the stored form, C the one callers see. */
public final class PersistentDataType<P, C> {
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Integer, Integer> INTEGER = new PersistentDataType<>(Integer.class);

    private final Class<C> complexType;

    private PersistentDataType(Class<C> complexType) {
        this.complexType = complexType;
    }

    public Class<C> getComplexType() {
        return complexType;
    }
}
