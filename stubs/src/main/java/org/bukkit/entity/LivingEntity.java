// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** An entity with health, attributes and potion effects (which run out with the server ticks). */
public class LivingEntity extends Entity {
    private double health;
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, Active> effects = new LinkedHashMap<>();
    private Player killer;

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
        for (Attribute attribute : Attribute.values()) {
            attributes.put(attribute, new AttributeInstance(attribute));
        }
        this.health = getMaxHealth();
    }

    /** The place of the eyes (at a player's eye height, 1.62 above the feet). */
    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }
    public double getMaxHealth() { return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(); }
    public double getHealth() { return health; }

    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth());
        }
        this.health = health;
    }

    /** Takes the amount from the health; at 0 the entity dies. */
    public void damage(double amount) {
        setHealth(Math.max(0, health - amount));
    }

    @Override
    public boolean isDead() { return super.isDead() || health <= 0; }

    public void playHurtAnimation(float yaw) {
    }

    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    public void setCanPickupItems(boolean pickup) {}

    /** Adds the effect, replacing one of the same type. */
    public boolean addPotionEffect(PotionEffect effect) {
        long end = effect.getDuration() < 0 ? Long.MAX_VALUE : (long) Bukkit.getCurrentTick() + effect.getDuration();
        effects.put(effect.getType(), new Active(effect, end));
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public boolean hasPotionEffect(PotionEffectType type) { return getPotionEffect(type) != null; }

    /** The effect with the ticks it has left, or null. */
    public PotionEffect getPotionEffect(PotionEffectType type) {
        Active active = effects.get(type);
        if (active == null) {
            return null;
        }
        PotionEffect effect = active.effect();
        if (active.end() == Long.MAX_VALUE) {
            return effect;
        }
        long left = active.end() - Bukkit.getCurrentTick();
        if (left <= 0) {
            effects.remove(type);
            return null;
        }
        return new PotionEffect(type, (int) left, effect.getAmplifier(), effect.isAmbient(), effect.hasParticles(), effect.hasIcon());
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        Collection<PotionEffect> active = new ArrayList<>();
        for (PotionEffectType type : new ArrayList<>(effects.keySet())) {
            PotionEffect effect = getPotionEffect(type);
            if (effect != null) {
                active.add(effect);
            }
        }
        return active;
    }

    /** An effect with the server tick at which it runs out. */
    private record Active(PotionEffect effect, long end) {
    }
}
