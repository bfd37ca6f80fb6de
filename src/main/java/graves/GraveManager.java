/*
 * Keeps death graves for players: each grave holds the player's items in memory, sits on a chest
 * block placed near the death spot, and shows a hologram made of invisible marker armor stands.
 * createGrave registers the grave under a fresh random id, places the chest and spawns the stands.
 * Each stand's id is mapped back to that grave id, so a stand leads to its grave. After start(),
 * one timer removes expired graves every second and drops their items. A second timer prunes empty
 * item slots and rewrites or respawns hologram text twice a second. removeGrave undoes everything:
 * stands, their mappings, the chest block and, optionally, the items.
 */
package graves;

import com.zennotor.alarm.MinecraftAlarm;

import app.messages.ColorUtil;
import app.messages.MessageSender;
import app.messages.Prefix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

public class GraveManager {

    private final MinecraftAlarm plugin;
    /**
     * graves and graveIndex both map a grave id to the same Grave; createGrave and removeGrave
     * always update both together.
     */
    private final Map<UUID, Grave> graves = new HashMap<>();
    /**
     * Reverse lookup from armor stand entity id to grave id; spawnGraveStands adds entries and
     * clearStands drops them.
     */
    private final Map<UUID, UUID> standToGrave = new HashMap<>();
    private final Map<UUID, Grave> graveIndex = new HashMap<>();
    private BukkitTask expiryTask;
    private BukkitTask refreshTask;

    public GraveManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // Periods are in ticks: at 20 ticks per second, expiry runs once a second after a
        // one-second delay, and refresh runs every half second.
        expiryTask = Bukkit.getScheduler().runTaskTimer(plugin, this::expireGraves, 20L, 20L);
        refreshTask = Bukkit.getScheduler().runTaskTimer(plugin, this::refreshAll, 10L, 10L);
    }

    public void stop() {
        if (expiryTask != null) {
            expiryTask.cancel();
        }
        if (refreshTask != null) {
            refreshTask.cancel();
        }
    }

    /**
     * Returns null with no side effects when the graves feature is off, so callers must handle
     * null.
     */
    public Grave createGrave(Player player, List<ItemStack> items, String deathMessage) {
        if (!isEnabled()) {
            return null;
        }

        // Snaps to whole block coordinates, e.g. a player at 10.7, 64.0, -3.2 yields 10, 64, -4.
        Location location = player.getLocation().getBlock().getLocation();
        long lifetimeMillis = getTtlMillis();

        Grave grave = new Grave(player.getUniqueId(), player.getName(), location, items, deathMessage, lifetimeMillis);
        UUID graveId = UUID.randomUUID();
        graves.put(graveId, grave);
        graveIndex.put(graveId, grave);

        Location chestLocation = placeChest(location);
        grave.setChestLocation(chestLocation);

        // Adding 0.5 on x and z centers the hologram over the block; the death spot is used when
        // no chest location came back.
        spawnGraveStands(chestLocation != null ? chestLocation.clone().add(0.5, 0.0, 0.5) : location.clone().add(0.5, 0.0, 0.5), grave, graveId);

        MessageSender.broadcast(plugin, "announcements", "&6[&eGrave&6] &e" + player.getName() + " &6hat einen Grabstein hinterlassen.");
        return grave;
    }

    private void spawnGraveStands(Location location, Grave grave, UUID graveId) {
        if (location == null || location.getWorld() == null) {
            return;
        }

        // Clearing old stands first keeps a respawn from leaving duplicate holograms or stale
        // standToGrave entries.
        clearStands(grave);
        List<String> lines = buildHologramLines(grave);
        List<UUID> standIds = new ArrayList<>();

        // The first line floats 2.45 above the base and each next line sits 0.28 lower, so four
        // lines land at 2.45, 2.17, 1.89 and 1.61.
        double startY = 2.45;
        double spacing = 0.28;

        for (int i = 0; i < lines.size(); i++) {
            Location spawnAt = location.clone().add(0.0, startY - (i * spacing), 0.0);
            // The configurer runs before the entity joins the world, so the stand is never briefly
            // visible or affected by gravity.
            ArmorStand stand = location.getWorld().spawn(spawnAt, ArmorStand.class, newStand -> {
                newStand.setVisible(false);
                newStand.setGravity(false);
                newStand.setSmall(true);
                newStand.setMarker(true);
                newStand.setCanPickupItems(false);
            });

            // ColorUtil output is parsed as legacy section-sign formatted text into a component
            // name.
            stand.customName(LegacyComponentSerializer.legacySection().deserialize(ColorUtil.colorize(lines.get(i))));
            stand.setCustomNameVisible(true);

            // Stores the grave id on the entity itself under the key grave_id, in addition to the
            // in-memory standToGrave entry.
            stand.getPersistentDataContainer().set(new NamespacedKey(plugin, "grave_id"), PersistentDataType.STRING, graveId.toString());
            standIds.add(stand.getUniqueId());
            standToGrave.put(stand.getUniqueId(), graveId);
        }

        grave.setStandIds(standIds);
    }

    public void refreshGrave(UUID graveId, Grave grave) {
        // Stands in an unloaded chunk can't be looked up, so they are left until it loads again.
        if (grave == null || !grave.getLocation().isChunkLoaded()) {
            return;
        }

        List<String> lines = buildHologramLines(grave);
        List<UUID> standIds = grave.getStandIds();

        // A count mismatch, such as an empty stand list, forces a full respawn instead of a
        // per-line rename.
        boolean needRespawn = standIds.size() != lines.size();
        if (!needRespawn) {
            for (UUID standId : standIds) {
                // Bukkit.getEntity gives null for an entity that isn't loaded, which fails the
                // instanceof check and also triggers a respawn.
                Entity entity = Bukkit.getEntity(standId);
                if (!(entity instanceof ArmorStand stand) || !stand.isValid()) {
                    needRespawn = true;
                    break;
                }
            }
        }

        if (needRespawn) {
            spawnGraveStands(grave.getChestLocation() != null ? grave.getChestLocation().clone().add(0.5, 0.0, 0.5) : grave.getLocation().clone().add(0.5, 0.0, 0.5), grave, graveId);
            return;
        }

        // Fast path: line i goes to stand i, both ordered top to bottom as spawned.
        for (int i = 0; i < lines.size(); i++) {
            Entity entity = Bukkit.getEntity(standIds.get(i));
            if (entity instanceof ArmorStand stand) {
                stand.customName(LegacyComponentSerializer.legacySection().deserialize(ColorUtil.colorize(lines.get(i))));
                stand.setCustomNameVisible(true);
            }
        }
    }

    /**
     * Two-step lookup; gives null when the stand belongs to no grave or its grave was removed.
     */
    public Grave getGraveByStand(UUID standId) {
        UUID graveId = standToGrave.get(standId);
        return graveId == null ? null : graveIndex.get(graveId);
    }

    public Grave getGrave(UUID graveId) {
        return graveIndex.get(graveId);
    }

    /**
     * Linear scan comparing by identity, not equals; gives null for a grave that isn't registered.
     */
    public UUID getGraveId(Grave grave) {
        for (Map.Entry<UUID, Grave> entry : graves.entrySet()) {
            if (entry.getValue() == grave) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void removeGrave(UUID graveId, boolean dropItems) {
        // Taking the grave out of the maps first makes a repeated call for the same id return
        // early without side effects.
        Grave grave = graves.remove(graveId);
        graveIndex.remove(graveId);
        if (grave == null) {
            return;
        }

        clearStands(grave);
        removeChest(grave);

        // Items drop at the block center, 0.2 above the chest or death spot; null and air stacks
        // are skipped.
        if (dropItems && grave.hasItems()) {
            Location drop = grave.getChestLocation() != null ? grave.getChestLocation() : grave.getLocation();
            for (ItemStack item : grave.getItems()) {
                if (item == null || item.getType().isAir() || drop.getWorld() == null) {
                    continue;
                }
                drop.getWorld().dropItemNaturally(drop.clone().add(0.5, 0.2, 0.5), item);
            }
        }

        // Broadcast once per removed grave, including each grave cleared by removeAll or expiry.
        MessageSender.broadcast(plugin, "announcements", "&6[&eGrave&6] Grabstein despawnt.");
    }

    private void expireGraves() {
        // While the feature is off, graves never expire and stay in place.
        if (!isEnabled()) {
            return;
        }

        // Ids are collected first because removeGrave changes the map, and removing during the
        // entry loop would throw ConcurrentModificationException.
        List<UUID> expired = new ArrayList<>();
        for (Map.Entry<UUID, Grave> entry : graves.entrySet()) {
            if (entry.getValue().isExpired()) {
                expired.add(entry.getKey());
            }
        }

        for (UUID graveId : expired) {
            removeGrave(graveId, true);
        }
    }

    public Collection<Grave> getGraves() {
        return graves.values();
    }

    public void removeAll(boolean dropItems) {
        // Iterates a copy of the keys for the same reason, since removeGrave shrinks the map.
        for (UUID graveId : new ArrayList<>(graves.keySet())) {
            removeGrave(graveId, dropItems);
        }
    }

    public List<Grave> getGravesByOwner(UUID ownerId) {
        List<Grave> result = new ArrayList<>();
        for (Grave grave : graves.values()) {
            if (grave.getOwnerId().equals(ownerId)) {
                result.add(grave);
            }
        }
        return result;
    }

    public boolean isEnabled() {
        return plugin.getPremiumManager().isPremiumFeatureEnabled("graves.enabled");
    }

    /**
     * Defaults to 1 when the key is unset.
     */
    public int getInteractionType() {
        return plugin.getConfig().getInt("graves.interaction-type", 1);
    }

    public boolean isAnyPlayerAccessAllowed() {
        return plugin.getConfig().getBoolean("graves.allow-any-player-access", false);
    }

    /**
     * Null input denies access; the config flag lets anyone in; otherwise only the owner's UUID
     * matches.
     */
    public boolean canAccess(Player player, Grave grave) {
        if (player == null || grave == null) {
            return false;
        }
        if (isAnyPlayerAccessAllowed()) {
            return true;
        }
        return player.getUniqueId().equals(grave.getOwnerId());
    }

    /**
     * Zero or negative minutes give 0, meaning no lifetime; e.g. 30 minutes gives 30 * 60 * 1000 =
     * 1,800,000 ms.
     */
    public long getTtlMillis() {
        int ttlMinutes = plugin.getConfig().getInt("graves.ttl-minutes", 0);
        if (ttlMinutes <= 0) {
            return 0L;
        }
        return ttlMinutes * 60 * 1000L;
    }

    public UUID getGraveIdByStand(UUID standId) {
        return standToGrave.get(standId);
    }

    /**
     * Matches only the chest block, not the death spot, so a grave without a chest location never
     * matches; the first match wins.
     */
    public Grave findGraveAt(Location location) {
        if (location == null) {
            return null;
        }
        for (Grave grave : graves.values()) {
            if (isSameBlock(grave.getChestLocation(), location)) {
                return grave;
            }
        }
        return null;
    }

    public void refreshAll() {
        // Loops over a snapshot of the map, so changes to graves during the pass can't disturb the
        // iteration.
        for (Map.Entry<UUID, Grave> entry : new HashMap<>(graves).entrySet()) {
            pruneEmptyStacks(entry.getValue());
            refreshGrave(entry.getKey(), entry.getValue());
        }
    }

    private void pruneEmptyStacks(Grave grave) {
        // Removes in place so the loot count on the hologram counts only real stacks.
        grave.getItems().removeIf(item -> item == null || item.getType().isAir());
    }

    /**
     * Builds lines top to bottom: owner, wrapped death cause, item count, and remaining time only
     * when the grave has a lifetime.
     */
    private List<String> buildHologramLines(Grave grave) {
        List<String> lines = new ArrayList<>();
        lines.add("&6Grab von &f" + grave.getOwnerName());

        String cause = cleanDeathMessage(grave.getDeathMessage());
        for (String s : wrapText(cause, 36)) {
            lines.add("&f" + s);
        }

        lines.add("&7Loot: &f" + grave.getItems().size() + " Items");
        if (grave.getLifetimeMillis() > 0L) {
            lines.add("&7Zeit: &a" + grave.getTimeLeftText());
        }
        return lines;
    }

    private String cleanDeathMessage(String raw) {
        // Colour codes are first translated and then stripped, leaving plain text for wrapping.
        String clean = ChatColor.stripColor(ColorUtil.colorize(raw == null ? "" : raw));
        if (clean == null) {
            clean = "";
        }

        String prefix = ChatColor.stripColor(Prefix.getPrefix(plugin));
        // The plugin prefix is compared case-insensitively and cut off with following spaces; an
        // empty result falls back to Gestorben.
        if (prefix != null && !prefix.isBlank() && clean.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT))) {
            clean = clean.substring(prefix.length()).stripLeading();
        }
        return clean.isBlank() ? "Gestorben" : clean;
    }

    /**
     * Greedy word wrap: at width 10, "aaa bbbb ccccc" gives "aaa bbbb" (8 chars), since adding "
     * ccccc" would need 14, so "ccccc" starts a new line.
     */
    private List<String> wrapText(String text, int width) {
        List<String> out = new ArrayList<>();
        if (text == null || text.isBlank()) {
            out.add("Gestorben");
            return out;
        }

        String[] words = text.split("\\s+");
        StringBuilder current = new StringBuilder();
        for (String word : words) {
            // A word longer than the width is cut into width-sized chunks, e.g. an 80-char word at
            // width 36 becomes 36, 36 and 8 characters.
            if (word.length() > width) {
                if (current.length() > 0) {
                    out.add(current.toString());
                    current = new StringBuilder();
                }
                int start = 0;
                while (start < word.length()) {
                    int end = Math.min(start + width, word.length());
                    out.add(word.substring(start, end));
                    start = end;
                }
                continue;
            }

            // The separating space counts only when the current line already has text.
            int needed = current.length() == 0 ? word.length() : word.length() + 1;
            if (current.length() + needed > width) {
                out.add(current.toString());
                current = new StringBuilder(word);
            } else {
                if (current.length() > 0) {
                    current.append(' ');
                }
                current.append(word);
            }
        }
        if (current.length() > 0) {
            out.add(current.toString());
        }
        if (out.isEmpty()) {
            out.add("Gestorben");
        }
        return out;
    }

    private void clearStands(Grave grave) {
        // Iterates a copy because the list is cleared afterwards; mappings are dropped even for
        // stands that aren't loaded.
        for (UUID standId : new ArrayList<>(grave.getStandIds())) {
            Entity entity = Bukkit.getEntity(standId);
            if (entity != null && entity.isValid()) {
                entity.remove();
            }
            standToGrave.remove(standId);
        }
        grave.getStandIds().clear();
    }

    /**
     * Finds the first free block within 10 blocks below the death spot that rests on solid ground.
     * Failing that, it takes any free block up to 5 above. As a last resort it overwrites the
     * block directly above. Passing false to setType skips physics updates.
     */
    private Location placeChest(Location location) {
        if (location == null || location.getWorld() == null) {
            return null;
        }

        Block place = location.getBlock();
        // Checks offsets 0 down to -10, eleven positions in all.
        for (int down = 0; down >= -10; down--) {
            Block current = place.getRelative(0, down, 0);
            Block below = place.getRelative(0, down - 1, 0);
            if (!isFreeBlock(current)) {
                continue;
            }
            // The block beneath must be neither air nor passable, so the chest never floats over
            // open space.
            if (below.isPassable() || below.getType().isAir()) {
                continue;
            }
            current.setType(Material.CHEST, false);
            return current.getLocation();
        }

        // No free block on solid ground below; look for a free block above (up to 5 blocks)
        for (int up = 1; up <= 5; up++) {
            Block current = place.getRelative(0, up, 0);
            if (!isFreeBlock(current)) {
                continue;
            }
            current.setType(Material.CHEST, false);
            return current.getLocation();
        }

        // Last resort: replaces whatever block is there.
        Block top = place.getRelative(0, 1, 0);
        top.setType(Material.CHEST, false);
        return top.getLocation();
    }

    private boolean isFreeBlock(Block block) {
        return block.getType().isAir() || block.isPassable();
    }

    private void removeChest(Grave grave) {
        if (grave.getChestLocation() == null || grave.getChestLocation().getWorld() == null) {
            return;
        }
        Block block = grave.getChestLocation().getBlock();
        // Only a block that is still a chest is cleared, so a block replaced by something else
        // stays.
        if (block.getType() == Material.CHEST) {
            block.setType(Material.AIR, false);
        }
    }

    /**
     * Equal only when both worlds match and all three integer block coordinates agree.
     */
    private boolean isSameBlock(Location a, Location b) {
        if (a == null || b == null || a.getWorld() == null || b.getWorld() == null) {
            return false;
        }
        return a.getWorld().equals(b.getWorld())
                && a.getBlockX() == b.getBlockX()
                && a.getBlockY() == b.getBlockY()
                && a.getBlockZ() == b.getBlockZ();
    }
}
