// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** A potion effect of an entity is removed or cleared; cancelling keeps the old state. */
public class EntityPotionEffectEvent extends EntityEvent implements Cancellable {
    public enum Action { CLEARED, REMOVED }

    private final PotionEffect oldEffect;
    private final PotionEffect newEffect;
    private final Action action;

    public EntityPotionEffectEvent(LivingEntity livingEntity, PotionEffect oldEffect, PotionEffect newEffect,
                                   Action action) {
        super(livingEntity);
        this.oldEffect = oldEffect;
        this.newEffect = newEffect;
        this.action = action;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public PotionEffect getNewEffect() {
        return newEffect;
    }

    public Action getAction() {
        return action;
    }

    public PotionEffectType getModifiedType() {
        return (oldEffect == null ? newEffect : oldEffect).getType();
    }
}
