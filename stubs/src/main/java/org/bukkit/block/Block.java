// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

import java.util.Objects;

/** A place in a world; its type and state live in the World. */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }

    public Material getType() { return world.getTypeAt(x, y, z); }
    public void setType(Material type) { world.setTypeAt(x, y, z, type); }
    /**
     * This stub ignores applyPhysics, so neighbouring blocks never update, unlike Paper, which
     * runs block physics when it is true.
     */
    public void setType(Material type, boolean applyPhysics) { setType(type); }

    public BlockData getBlockData() { return new BlockData(getType()); }
    public void setBlockData(BlockData data, boolean applyPhysics) { setType(data.getMaterial()); }

    public boolean isPassable() { return !getType().isSolid(); }
    public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }

    public Block getRelative(int dx, int dy, int dz) { return new Block(world, x + dx, y + dy, z + dz); }
    public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }

    /** Containers and spawners get their own state; other blocks a plain snapshot of the type. */
    public BlockState getState() {
        if (getType() == Material.CHEST) {
            return new Chest(this);
        }
        if (World.isContainer(getType())) {
            return new Container(this);
        }
        if (getType() == Material.SPAWNER) {
            return new CreatureSpawner(this);
        }
        return new BlockState(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "Block{" + world.getName() + "," + x + "," + y + "," + z + "," + getType() + "}";
    }
}
