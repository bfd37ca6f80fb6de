// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A flat world: stone up to y=63, grass at y=64, air above (and below y=-64). Blocks that were set
 * are kept in a map; entities live until removed.
 */
public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    private record Pos(int x, int y, int z) {}

    private final String name;
    private final Environment environment;
    private final WorldBorder border = new WorldBorder(this);
    private final Map<Pos, Material> blocks = new ConcurrentHashMap<>();
    private final Map<Pos, Inventory> containers = new ConcurrentHashMap<>();
    private final Map<Pos, EntityType> spawners = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private Location spawn;
    private long fullTime;

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
        this.spawn = new Location(this, 0.5, 65, 0.5);
    }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    public WorldBorder getWorldBorder() { return border; }

    public Location getSpawnLocation() { return spawn.clone(); }

    public long getTime() { return fullTime % 24000; }
    /**
     * Setting an earlier time of day moves this stub's clock back within the same day, unlike
     * Bukkit, which moves the clock forward to that time on the next day.
     */
    public void setTime(long time) { fullTime = fullTime - getTime() + time; }

    /** One server tick: the clock and the world border move on. */
    public void tick() {
        fullTime++;
        border.tick();
    }

    // Blocks

    public int getMinHeight() { return -64; }
    /**
     * These height limits are the same for every environment in this stub, whereas in Paper a
     * Nether or End world reports 0 and 256.
     */
    public int getMaxHeight() { return 320; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    public Material getTypeAt(int x, int y, int z) {
        Material set = blocks.get(new Pos(x, y, z));
        if (set != null) return set;
        if (y > 64 || y < -64) return Material.AIR;
        return y == 64 ? Material.GRASS_BLOCK : Material.STONE;
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        Pos pos = new Pos(x, y, z);
        if (getTypeAt(x, y, z) != type) {
            containers.remove(pos);
            spawners.remove(pos);
        }
        blocks.put(pos, type);
    }

    /**
     * Only chests count as containers in this stub, whereas in Paper barrels, hoppers, furnaces
     * and other blocks are containers too.
     */
    public static boolean isContainer(Material type) {
        return type == Material.CHEST;
    }

    public Inventory getContainerInventory(Block block) {
        return containers.computeIfAbsent(new Pos(block.getX(), block.getY(), block.getZ()),
                p -> new Inventory(new org.bukkit.block.Container(block), 27, null));
    }

    public EntityType getSpawnerType(Block block) {
        return spawners.getOrDefault(new Pos(block.getX(), block.getY(), block.getZ()), EntityType.PIG);
    }

    public void setSpawnerType(Block block, EntityType type) {
        spawners.put(new Pos(block.getX(), block.getY(), block.getZ()), type);
    }

    // Entities

    public <T extends Entity> T spawn(Location location, Class<T> cls) {
        return spawn(location, cls, null);
    }

    public <T extends Entity> T spawn(Location location, Class<T> cls, Consumer<? super T> function) {
        T entity = Entity.create(cls, at(location));
        if (function != null) function.accept(entity);
        entities.add(entity);
        return entity;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = Entity.create(type, at(location));
        entities.add(entity);
        return entity;
    }

    public Item dropItem(Location location, ItemStack item) {
        return spawn(location, Item.class, i -> i.setItemStack(item));
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        // This stub drops the item at the exact location, unlike Paper, which adds a small random
        // offset.
        return dropItem(location, item);
    }

    /** The entities not removed, with the online players in this world. */
    public List<Entity> getEntities() {
        entities.removeIf(e -> !e.isValid());
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(getPlayers());
        return all;
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getWorld() == this) players.add(p);
        }
        return players;
    }

    // No renderer: sounds and particles go nowhere; the full particle call is printed.
    public void playSound(Location location, Sound sound, float volume, float pitch) {}
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        standin.Console.print("[" + name + "] particle: " + particle + " x" + count + " at " + location.getX() + " " + location.getY() + " " + location.getZ());
    }

    private Location at(Location location) {
        Location l = location.clone();
        l.setWorld(this);
        return l;
    }

    @Override
    public String toString() {
        return "World{name=" + name + "}";
    }
}
