// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;

/** A totem would save an entity from death; cancelling lets it die. */
public class EntityResurrectEvent extends EntityEvent implements Cancellable {
    private final EquipmentSlot hand;
    private boolean cancelled;

    public EntityResurrectEvent(LivingEntity what, EquipmentSlot hand) {
        super(what);
        this.hand = hand;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
