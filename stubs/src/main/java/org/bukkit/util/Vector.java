// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.util;

public class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public Vector normalize() {
        double len = Math.sqrt(x * x + y * y + z * z);
        return len == 0 ? this : multiply(1 / len);
    }
}
