/*
 * Places loot chests at random ground spots in a loaded world of the chosen dimension, tracks them
 * until they run out, and keeps the ten newest spawns so they can be placed again. Every spawn
 * goes through spawn, which needs the premium feature and a non-empty item list, then calls
 * findSpot, places an optional under block, the chest and an optional armor-stand hologram, and
 * records the airdrop in both lists. A once-a-second timer counts each active airdrop down and
 * calls despawn at zero, which removes the chest and hologram and restores the ground.
 * removeAirdrop also calls despawn, and onInteract marks the first player to click a chest.
 * shutdown cancels the timer and removes every chest still standing.
 */
package airdrop;

import com.zennotor.alarm.MinecraftAlarm;

import app.messages.ColorUtil;
import app.messages.MessageSender;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * Spawns airdrop chests (premium feature airdrop.enabled), keeps the active ones until they
 * despawn and remembers the most recent ones so the menu can spawn them again.
 */
public class AirdropData implements Listener {

    /** Random spots tried per spawn before giving up. */
    private static final int SPOT_ATTEMPTS = 20;
    /** Highest y searched in the nether, below its bedrock roof. */
    private static final int NETHER_TOP = 120;
    /**
     * Size cap of the recent list; spawn drops the oldest entry when an eleventh is added.
     */
    private static final int RECENT_LIMIT = 10;

    /**
     * Source of the data folder, logger, premium check and data manager, and owner of the timer
     * task.
     */
    private final MinecraftAlarm plugin;
    /**
     * Read and changed by tick, despawn, onInteract and findActive; despawn removes entries, so
     * loops that may despawn walk a copy.
     */
    private final List<ActiveAirdrop> active = new ArrayList<>();
    /** Newest first. */
    private final List<RecentAirdrop> recent = new ArrayList<>();
    /**
     * Used only by the no-argument spawnAirdrop; when loot.yml yields no valid items it is empty
     * and that spawn fails.
     */
    private List<ItemStack> loot = new ArrayList<>();
    /**
     * One shared object: airdrops spawned with the defaults hold this same instance, so later
     * edits through getDefaultSettings reach their recent entries too.
     */
    private final AlarmSettings defaultSettings = new AlarmSettings();
    /**
     * Advanced only after a spot is found, so failed spawns use up no id; ids start at 1 for each
     * instance.
     */
    private int nextId = 1;
    /**
     * Started in the constructor; only shutdown cancels it.
     */
    private final BukkitTask task;

    /**
     * Loot is loaded before the timer starts; the first tick runs one second (20 ticks) later.
     */
    public AirdropData(MinecraftAlarm plugin) {
        this.plugin = plugin;
        reload();
        // Once a second: hologram timers and despawns.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    }

    /**
     * Reads the loot from loot.yml: material names with amounts under "items". A new list, since
     * recent airdrops keep the one they were spawned with.
     */
    public void reload() {
        loot = new ArrayList<>();
        // A missing loot.yml loads as an empty configuration, so "items" is null and the loot
        // stays empty.
        YamlConfiguration lootConfig = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "loot.yml"));
        ConfigurationSection items = lootConfig.getConfigurationSection("items");
        if (items != null) {
            for (String key : items.getKeys(false)) {
                // Keys that match no material, and air types, are skipped with a warning rather
                // than failing the load.
                Material material = Material.matchMaterial(key);
                if (material == null || material.isAir()) {
                    plugin.getLogger().warning("loot.yml: unbekanntes Item '" + key + "' wird ignoriert.");
                    continue;
                }
                // A missing, zero or negative amount becomes 1; for example, "diamond: 0" yields
                // one diamond.
                loot.add(new ItemStack(material, Math.max(1, items.getInt(key, 1))));
            }
        }
    }

    /** Removes every active airdrop and stops the timer. */
    public void shutdown() {
        task.cancel();
        // Walks a copy because despawn removes each entry from active.
        for (ActiveAirdrop airdrop : new ArrayList<>(active)) {
            despawn(airdrop);
        }
    }

    public AlarmSettings getDefaultSettings() {
        return defaultSettings;
    }

    /** Spawns an airdrop with the default settings and the loot of loot.yml. */
    public boolean spawnAirdrop() {
        // Fails when the loot list is empty or the premium feature is off, as every spawn does.
        return spawn(loot, defaultSettings);
    }

    /**
     * Exactly one of the two callbacks runs, before this method returns.
     */
    public void spawnAirdrop(List<ItemStack> items, AlarmSettings settings, Runnable onSuccess, Runnable onFailure) {
        if (spawn(items, settings)) {
            onSuccess.run();
        } else {
            onFailure.run();
        }
    }

    /** Spawns the recent airdrop with this id again, with its items and settings. */
    public void respawnRecent(String id, Runnable onSuccess, Runnable onFailure) {
        // Ids are unique and recent is newest first, so the first match is the only entry with
        // that id. The respawn gets a new id and goes to the front; the old entry stays until it
        // is pushed out.
        for (RecentAirdrop entry : recent) {
            if (entry.id.equals(id)) {
                spawnAirdrop(entry.items, entry.settings, onSuccess, onFailure);
                return;
            }
        }
        // Unknown ids, including ones already pushed out of the last ten, end in onFailure.
        onFailure.run();
    }

    public List<RecentAirdrop> getRecentAirdrops() {
        // A copy of the list, so callers cannot change the order or size; the entries themselves
        // are shared.
        return new ArrayList<>(recent);
    }

    public List<ActiveAirdrop> getActiveAirdrops() {
        return new ArrayList<>(active);
    }

    public boolean teleportToAirdrop(Player player, String id) {
        ActiveAirdrop airdrop = findActive(id);
        if (airdrop == null) {
            return false;
        }
        // location is the chest block's corner; +0.5 on x and z centres the player, and +1 puts
        // them on top of the chest.
        player.teleport(airdrop.location.clone().add(0.5, 1.0, 0.5));
        return true;
    }

    public boolean removeAirdrop(String id) {
        ActiveAirdrop airdrop = findActive(id);
        if (airdrop == null) {
            return false;
        }
        // Removes the airdrop at once instead of waiting for the timer, restoring the ground the
        // same way.
        despawn(airdrop);
        return true;
    }

    /** The first player to open an airdrop chest is announced on its alert channel. */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onInteract(PlayerInteractEvent event) {
        // Only right clicks on a block count. With MONITOR and ignoreCancelled, a click that
        // another handler cancelled is not counted.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null) {
            return;
        }
        for (ActiveAirdrop airdrop : active) {
            // found stays true once set, so only the first opener is announced; the chest itself
            // stays until it despawns.
            if (!airdrop.found && airdrop.location.getBlock().equals(event.getClickedBlock())) {
                airdrop.found = true;
                send(airdrop.settings.getAlertChannel(), "&e" + event.getPlayer().getName() + " &7hat den &6" + airdrop.name + " &7als Erster gefunden!");
                return;
            }
        }
    }

    private boolean spawn(List<ItemStack> items, AlarmSettings settings) {
        if (!plugin.getPremiumManager().isPremiumFeatureEnabled("airdrop.enabled") || items.isEmpty()) {
            return false;
        }
        World world = null;
        // Takes the first loaded world whose environment matches; with no such world loaded (for
        // example, no end world), the spawn fails.
        for (World candidate : Bukkit.getWorlds()) {
            if (candidate.getEnvironment() == settings.getDimension().getEnvironment()) {
                world = candidate;
                break;
            }
        }
        if (world == null) {
            return false;
        }
        Block chest = findSpot(world, settings);
        if (chest == null) {
            return false;
        }

        String id = String.valueOf(nextId++);
        // Minutes become seconds: the default 10 minutes gives 600, counted down one per tick.
        ActiveAirdrop airdrop = new ActiveAirdrop(id, "Airdrop #" + id, chest.getLocation(), settings, settings.getDuration() * 60L);
        Block below = chest.getRelative(0, -1, 0);
        // The old ground type is saved only when an under block is set, and despawn restores the
        // ground only then.
        if (settings.getUnderBlock() != null) {
            airdrop.replacedGround = below.getType();
            // false skips the physics update, so neighbouring blocks do not react to the swap.
            below.setType(settings.getUnderBlock(), false);
        }
        chest.setType(Material.CHEST, false);
        if (chest.getState() instanceof Container container) {
            // Copies, so the list stays as it was for a respawn; stacks beyond 27 slots are lost.
            container.getInventory().addItem(items.stream().map(ItemStack::clone).toArray(ItemStack[]::new));
        }
        if (settings.isHologramEnabled()) {
            // The armor stand goes 1.2 blocks above the chest, centred on the block. It is set up
            // in the spawn callback, so it is invisible and a marker from the moment it is
            // spawned.
            ArmorStand stand = world.spawn(chest.getLocation().add(0.5, 1.2, 0.5), ArmorStand.class, newStand -> {
                newStand.setVisible(false);
                newStand.setGravity(false);
                newStand.setSmall(true);
                newStand.setMarker(true);
            });
            stand.setCustomNameVisible(true);
            airdrop.standId = stand.getUniqueId();
            // Writes the first timer text; for example, 600 seconds shows "10:00".
            updateHologram(airdrop);
        }
        active.add(airdrop);
        // Stores the items list as passed in, not copies; for the default spawn that is the
        // current loot list, which reload replaces rather than edits.
        recent.add(0, new RecentAirdrop(id, airdrop.name, airdrop.location, System.currentTimeMillis(), items, settings));
        // An eleventh entry pushes the oldest one off the end.
        if (recent.size() > RECENT_LIMIT) {
            recent.remove(recent.size() - 1);
        }
        // Records the time, but only for spawns that succeed.
        plugin.getDataManager().setLastAirdrop(System.currentTimeMillis());

        // A NONE chat channel sends no landing message.
        send(settings.getChatChannel(), "&6&l" + airdrop.name + " &7gelandet bei &fX " + chest.getX() + " Y " + chest.getY()
                + " Z " + chest.getZ() + " &7(" + world.getName() + "), verschwindet in &e" + settings.getDuration() + " Minuten&7.");
        return true;
    }

    /**
     * Tries random points between the min and max distance from the world border's centre and
     * returns the free block on the first solid, dry ground found there.
     */
    private Block findSpot(World world, AlarmSettings settings) {
        // The search ring is centred on the world border's centre.
        Location center = world.getWorldBorder().getCenter();
        // Nether columns start at 120, below the roof; other dimensions start two blocks below the
        // build limit.
        int top = settings.getDimension() == AlarmSettings.Dimension.NETHER ? NETHER_TOP : world.getMaxHeight() - 2;
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int attempt = 0; attempt < SPOT_ATTEMPTS; attempt++) {
            // The angle and distance are both uniform; for example, with radii 200 and 1000 and a
            // draw of 0.5, the distance is 200 + 0.5 × 800 = 600 blocks.
            double angle = random.nextDouble(Math.PI * 2);
            double distance = settings.getMinRadius() + random.nextDouble() * (settings.getMaxRadius() - settings.getMinRadius());
            Block block = new Location(world, center.getX() + Math.cos(angle) * distance, top,
                    center.getZ() + Math.sin(angle) * distance).getBlock();
            // First leave a ceiling (nether roof), then fall through the air to the ground.
            while (block.getY() > world.getMinHeight() && !isFree(block)) {
                // In open sky this loop does not move at all; in the nether it leaves the roof or
                // a cave ceiling.
                block = block.getRelative(0, -1, 0);
            }
            // Drops through air and through passable, non-liquid blocks such as grass, stopping on
            // the first solid or liquid block.
            while (block.getY() > world.getMinHeight() && isFree(block)) {
                block = block.getRelative(0, -1, 0);
            }
            // Landing on water or lava, or reaching the minimum height, rejects this attempt.
            // Otherwise the result is the free block just above the ground.
            if (block.getY() > world.getMinHeight() && !block.isLiquid()) {
                return block.getRelative(0, 1, 0);
            }
        }
        // After 20 failed attempts spawn fails, without using up an id.
        return null;
    }

    private boolean isFree(Block block) {
        // Liquids never count as free, so the descent stops on them and the spot is rejected.
        return block.getType().isAir() || (block.isPassable() && !block.isLiquid());
    }

    private void tick() {
        for (ActiveAirdrop airdrop : new ArrayList<>(active)) {
            // Decrements before the check, so a 600-second airdrop despawns on its 600th tick.
            airdrop.remainingSeconds--;
            if (airdrop.remainingSeconds <= 0) {
                despawn(airdrop);
            } else {
                updateHologram(airdrop);
            }
        }
    }

    private void updateHologram(ActiveAirdrop airdrop) {
        // When the stand cannot be found as an armor stand, the text is simply not updated.
        if (airdrop.standId == null || !(Bukkit.getEntity(airdrop.standId) instanceof ArmorStand stand)) {
            return;
        }
        // m:ss format; for example, 125 seconds gives "2:05".
        long seconds = airdrop.remainingSeconds;
        stand.customName(LegacyComponentSerializer.legacySection().deserialize(ColorUtil.colorize(
                "&6&l" + airdrop.name + " &7- &e" + String.format("%d:%02d", seconds / 60, seconds % 60))));
    }

    /** Removes the chest with whatever is left in it, the hologram, and the under block. */
    private void despawn(ActiveAirdrop airdrop) {
        // Removed first, so tick and onInteract no longer see it.
        active.remove(airdrop);
        Block chest = airdrop.location.getBlock();
        // When the chest block is no longer a chest, the block is left as it is.
        if (chest.getType() == Material.CHEST) {
            if (chest.getState() instanceof Container container) {
                // Whatever players left inside is deleted along with the chest.
                container.getInventory().clear();
            }
            chest.setType(Material.AIR, false);
        }
        Block below = chest.getRelative(0, -1, 0);
        // The ground is restored only while it is still the under block, so a block a player has
        // put there is kept.
        if (airdrop.replacedGround != null && below.getType() == airdrop.settings.getUnderBlock()) {
            below.setType(airdrop.replacedGround, false);
        }
        if (airdrop.standId != null) {
            // null when the stand cannot be found, and then there is nothing to remove.
            Entity stand = Bukkit.getEntity(airdrop.standId);
            if (stand != null) {
                stand.remove();
            }
        }
    }

    /**
     * Linear search by id; returns null when the id is unknown.
     */
    private ActiveAirdrop findActive(String id) {
        for (ActiveAirdrop airdrop : active) {
            if (airdrop.id.equals(id)) {
                return airdrop;
            }
        }
        return null;
    }

    /** NONE sends nothing. */
    private void send(MessageSender.Channel channel, String message) {
        // NONE has no case, so nothing is sent for it.
        switch (channel) {
            // "announcements" goes to chat with the prefix, and broadcast copies it to the
            // console.
            case CHAT -> MessageSender.broadcast(plugin, "announcements", message);
            // "warnings" goes to every player's action bar; the console still gets a prefixed
            // copy.
            case ACTION_BAR -> MessageSender.broadcast(plugin, "warnings", message);
            // Shows a fixed headline with the message as the subtitle, to online players only.
            case TITLE -> MessageSender.announce(plugin, "&6&lAirdrop", message);
        }
    }

    /** A spawned airdrop, kept so the menu can spawn it again. */
    public static final class RecentAirdrop {
        private final String id;
        private final String name;
        /**
         * The chest block's location, not the ground below it.
         */
        private final Location location;
        /**
         * Epoch milliseconds at spawn.
         */
        private final long spawnedAt;
        /**
         * The same list that was spawned from, not copied; respawnRecent places it again.
         */
        private final List<ItemStack> items;
        private final AlarmSettings settings;

        private RecentAirdrop(String id, String name, Location location, long spawnedAt, List<ItemStack> items, AlarmSettings settings) {
            this.id = id;
            this.name = name;
            this.location = location;
            this.spawnedAt = spawnedAt;
            this.items = items;
            this.settings = settings;
        }

        public String getId() { return id; }
        public String getName() { return name; }
        public Location getLocation() { return location; }
        public long getSpawnedAt() { return spawnedAt; }
        /**
         * Counts stacks, not items; for example, three stacks of 64 give 3.
         */
        public int getItemCount() { return items.size(); }
    }

    /** An airdrop chest in the world until it despawns. */
    public static final class ActiveAirdrop {
        private final String id;
        private final String name;
        private final Location location;
        private final AlarmSettings settings;
        /** Counted down once a second by the timer. */
        private long remainingSeconds;
        /**
         * null when the hologram is off.
         */
        private UUID standId;
        /**
         * null when no under block was set; despawn uses that to skip restoring the ground.
         */
        private Material replacedGround;
        /**
         * Set once by onInteract and never reset.
         */
        private boolean found;

        private ActiveAirdrop(String id, String name, Location location, AlarmSettings settings, long remainingSeconds) {
            this.id = id;
            this.name = name;
            this.location = location;
            this.settings = settings;
            this.remainingSeconds = remainingSeconds;
        }

        public String getId() { return id; }
        public String getName() { return name; }
        public Location getLocation() { return location; }
        public long getRemainingSeconds() { return remainingSeconds; }
    }
}
