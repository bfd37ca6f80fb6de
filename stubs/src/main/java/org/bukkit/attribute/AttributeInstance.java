// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.attribute;

/** An entity's value of one attribute (a base value; the stand-in has no modifiers). */
public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.baseValue = attribute.getDefaultValue();
    }

    public double getValue() { return baseValue; }
}
