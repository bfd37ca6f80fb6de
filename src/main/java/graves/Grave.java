package graves;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * One grave: the items a player dropped on death, kept until they are taken or the lifetime ends.
 * A lifetime of 0 means the grave never expires.
 */
public class Grave {

    private final UUID ownerId;
    private final String ownerName;
    private final Location location;
    private final List<ItemStack> items;
    private final String deathMessage;
    private final long lifetimeMillis;
    private final long createdAt = System.currentTimeMillis();
    private Location chestLocation;
    /** Ids of the hologram armor stands. */
    private List<UUID> standIds = new ArrayList<>();

    public Grave(UUID ownerId, String ownerName, Location location, List<ItemStack> items, String deathMessage, long lifetimeMillis) {
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        this.location = location;
        this.items = new ArrayList<>(items);
        this.deathMessage = deathMessage;
        this.lifetimeMillis = lifetimeMillis;
    }

    public UUID getOwnerId() { return ownerId; }
    public String getOwnerName() { return ownerName; }
    public Location getLocation() { return location; }
    public Location getChestLocation() { return chestLocation; }
    public void setChestLocation(Location chestLocation) { this.chestLocation = chestLocation; }
    public String getDeathMessage() { return deathMessage; }
    public long getLifetimeMillis() { return lifetimeMillis; }
    public List<ItemStack> getItems() { return items; }
    public List<UUID> getStandIds() { return standIds; }
    public void setStandIds(List<UUID> standIds) { this.standIds = standIds; }

    public boolean hasItems() {
        return items.stream().anyMatch(item -> item != null && !item.getType().isAir());
    }

    public boolean isExpired() {
        return lifetimeMillis > 0L && System.currentTimeMillis() >= createdAt + lifetimeMillis;
    }

    /** Time left as minutes:seconds, e.g. 29:05. */
    public String getTimeLeftText() {
        long seconds = Math.max(0L, (createdAt + lifetimeMillis - System.currentTimeMillis()) / 1000L);
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
