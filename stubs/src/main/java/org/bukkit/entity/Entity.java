// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/** An entity in a stand-in world: it keeps its place, name and data until it is removed. */
public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int entityId = NEXT_ID.getAndIncrement();
    private final EntityType type;
    protected UUID uuid = UUID.randomUUID();
    protected Location location;
    private Component customName;
    private boolean customNameVisible;
    private boolean removed;
    private final PersistentDataContainer data = new PersistentDataContainer();

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    /** Makes an entity of the given class (World.spawn); it is not yet in any world's list. */
    public static <T extends Entity> T create(Class<T> cls, Location loc) {
        for (EntityType type : EntityType.values()) {
            if (type.getEntityClass() == cls) {
                return cls.cast(create(type, loc));
            }
        }
        throw new IllegalArgumentException("Cannot spawn an entity of " + cls.getName());
    }

    /** Makes an entity of the given type (World.spawnEntity, dropItem). */
    public static Entity create(EntityType type, Location loc) {
        Class<? extends Entity> cls = type.getEntityClass();
        if (cls == ArmorStand.class) return new ArmorStand(loc);
        if (cls == Item.class) return new Item(loc);
        if (cls == Firework.class) return new Firework(loc);
        if (cls == Villager.class) return new Villager(loc);
        if (cls == Animals.class) return new Animals(type, loc);
        if (cls == LivingEntity.class) return new LivingEntity(type, loc);
        throw new IllegalArgumentException("Cannot spawn " + type);
    }

    public int getEntityId() { return entityId; }
    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    /**
     * Moves even a removed entity and always returns true, where Paper returns false for a removed
     * entity or one carrying passengers.
     */
    public boolean teleport(Location target) {
        this.location = target.clone();
        return true;
    }

    public String getName() {
        // Without a custom name this gives the enum constant, such as PIG, where Paper gives the
        // entity's default name.
        return customName != null ? LegacyComponentSerializer.legacySection().serialize(customName) : type.name();
    }

    public Component customName() { return customName; }
    public void customName(Component name) { this.customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    /**
     * Gravity and fall distance are ignored here, while Paper keeps both on the entity.
     */
    public void setGravity(boolean gravity) {}
    public void setFallDistance(float distance) {}
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public void remove() { removed = true; }
    public boolean isDead() { return removed; }
    public boolean isValid() { return !isDead(); }
}
