// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

/** The meta of a firework rocket: its effects (not written by BukkitObjectOutputStream) and power. */
public class FireworkMeta extends ItemMeta {
    private transient List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    public void addEffect(FireworkEffect effect) { getEffectList().add(effect); }
    public void clearEffects() { getEffectList().clear(); }
    public void setPower(int power) { this.power = power; }

    private List<FireworkEffect> getEffectList() {
        if (effects == null) {
            effects = new ArrayList<>();
        }
        return effects;
    }

    @Override
    public boolean isEmpty() { return super.isEmpty() && getEffectList().isEmpty() && power == 0; }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && getEffectList().equals(((FireworkMeta) o).getEffectList()) && power == ((FireworkMeta) o).power;
    }

    @Override
    public int hashCode() { return super.hashCode() * 31 + power; }

    @Override
    public FireworkMeta clone() {
        FireworkMeta copy = (FireworkMeta) super.clone();
        copy.effects = new ArrayList<>(getEffectList());
        return copy;
    }
}
