// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;

/** A totem would save an entity from death; cancelling lets it die. */
public class EntityResurrectEvent extends EntityEvent implements Cancellable {
    public EntityResurrectEvent(LivingEntity what, EquipmentSlot hand) {
        super(what);
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }
}
