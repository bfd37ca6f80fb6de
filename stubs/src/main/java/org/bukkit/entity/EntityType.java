// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.entity;

/** The entity types MinecraftAlarm and the stand-in name, each with the class it is made as. */
public enum EntityType {
    PLAYER(Player.class), ARMOR_STAND(ArmorStand.class), ITEM(Item.class),
    FIREWORK_ROCKET(Firework.class), VILLAGER(Villager.class), PIG(Animals.class),
    ENDER_DRAGON(LivingEntity.class), WITHER(LivingEntity.class), WARDEN(LivingEntity.class),
    ELDER_GUARDIAN(LivingEntity.class), ARROW(Projectile.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }
}
