// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit;

import org.bukkit.entity.Player;

/** A square border; a size change over N seconds moves the size with the ticks. */
public class WorldBorder {
    private final World world;
    private double centerX, centerZ;
    private double size = 59999968;
    private double fromSize, targetSize;
    private long totalTicks, ticksLeft;
    private double damageBuffer = 5;
    private int warningDistance = 5, warningTime = 15;
    private int tickCount;

    public WorldBorder(World world) {
        this.world = world;
    }

    public Location getCenter() { return new Location(world, centerX, 0, centerZ); }
    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public double getSize() {
        if (ticksLeft <= 0) return size;
        return fromSize + (targetSize - fromSize) * (totalTicks - ticksLeft) / (double) totalTicks;
    }

    public void setSize(double newSize) {
        size = newSize;
        ticksLeft = 0;
    }

    public void setSize(double newSize, long seconds) {
        if (seconds <= 0) {
            setSize(newSize);
            return;
        }
        fromSize = getSize();
        targetSize = newSize;
        totalTicks = ticksLeft = seconds * 20;
    }

    public void setDamageBuffer(double blocks) { damageBuffer = blocks; }
    public void setWarningDistance(int distance) { warningDistance = distance; }
    public void setWarningTime(int seconds) { warningTime = seconds; }

    /** Moves a timed size change on; once a second hurts players beyond the buffer outside. */
    void tick() {
        if (ticksLeft > 0 && --ticksLeft == 0) {
            size = targetSize;
        }
        if (++tickCount % 20 != 0) return;
        double half = getSize() / 2;
        for (Player p : world.getPlayers()) {
            if (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR) continue;
            Location l = p.getLocation();
            double outside = Math.max(Math.abs(l.getX() - centerX), Math.abs(l.getZ() - centerZ)) - half;
            if (outside > damageBuffer) {
                p.damage(Math.max(1, Math.floor((outside - damageBuffer) * 0.2)));
            }
        }
    }
}
