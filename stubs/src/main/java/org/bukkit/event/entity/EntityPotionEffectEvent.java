// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** A potion effect of an entity is added, changed, removed or cleared; cancelling keeps the old state. */
public class EntityPotionEffectEvent extends EntityEvent implements Cancellable {
    public enum Action { ADDED, CHANGED, CLEARED, REMOVED }

    public enum Cause {
        AREA_EFFECT_CLOUD, ARROW, ATTACK, BEACON, COMMAND, CONDUIT, CONVERSION, DEATH, DOLPHIN, EXPIRATION,
        FOOD, ILLUSION, MILK, PLUGIN, POTION_DRINK, POTION_SPLASH, TOTEM, UNKNOWN
    }

    private final PotionEffect oldEffect;
    private final PotionEffect newEffect;
    private final Cause cause;
    private final Action action;
    private boolean override;
    private boolean cancelled;

    public EntityPotionEffectEvent(LivingEntity livingEntity, PotionEffect oldEffect, PotionEffect newEffect,
                                   Cause cause, Action action, boolean override) {
        super(livingEntity);
        this.oldEffect = oldEffect;
        this.newEffect = newEffect;
        this.cause = cause;
        this.action = action;
        this.override = override;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public PotionEffect getOldEffect() {
        return oldEffect;
    }

    public PotionEffect getNewEffect() {
        return newEffect;
    }

    public Cause getCause() {
        return cause;
    }

    public Action getAction() {
        return action;
    }

    public PotionEffectType getModifiedType() {
        return (oldEffect == null ? newEffect : oldEffect).getType();
    }

    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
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
