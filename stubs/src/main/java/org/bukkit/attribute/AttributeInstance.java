// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.attribute;

/** An entity's value of one attribute (a base value; the stand-in has no modifiers). */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();
    }

    public Attribute getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double value) { this.baseValue = value; }
    public double getValue() { return baseValue; }
}
