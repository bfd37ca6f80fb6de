// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

/**
 * A connected (or once connected) player. What the player is sent is printed as
 * "[NAME] chat|actionbar|title|kick: TEXT", colour codes shown as &x.
 */
public class Player extends LivingEntity implements CommandSender, OfflinePlayer, InventoryHolder {
    private static final LegacyComponentSerializer AMPERSAND = LegacyComponentSerializer.legacyAmpersand();
    private static final LegacyComponentSerializer SECTION = LegacyComponentSerializer.legacySection();

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView craftingView = new InventoryView(this, new CraftingInventory(this));
    private InventoryView openView;
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private final Set<UUID> hidden = new HashSet<>();
    private final Set<UUID> unlisted = new HashSet<>();
    private final Map<UUID, Map<PotionEffectType, PotionEffect>> sentEffects = new HashMap<>();
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int foodLevel = 20;
    private float walkSpeed = 0.2f;
    private boolean sneaking;
    private String displayName;
    private String playerListName;
    private Component playerListHeader;
    private Component playerListFooter;
    private Scoreboard scoreboard;

    public Player(String name, UUID uuid, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public String getName() { return name; }

    @Override
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }

    /** A value an attachment sets wins (the latest attachment first); otherwise op has every permission. */
    @Override
    public boolean hasPermission(String permission) {
        String key = permission.toLowerCase();
        for (int i = attachments.size() - 1; i >= 0; i--) {
            Boolean value = attachments.get(i).getPermissions().get(key);
            if (value != null) {
                return value;
            }
        }
        return isOp();
    }

    public PermissionAttachment addAttachment(Plugin plugin) {
        PermissionAttachment attachment = new PermissionAttachment();
        attachments.add(attachment);
        return attachment;
    }

    public void removeAttachment(PermissionAttachment attachment) {
        if (!attachments.remove(attachment)) {
            throw new IllegalArgumentException("Given attachment is not part of Permissible object " + this);
        }
    }

    // What the player is sent

    private void show(String kind, String text) {
        for (String line : text.split("\n", -1)) {
            standin.Console.print("[" + name + "] " + kind + ": " + line);
        }
    }

    /** Raw chat texts as sent (section signs kept), for tests that check colour. */
    public final List<String> received = new ArrayList<>();

    @Override
    public void sendMessage(String message) { received.add(message); show("chat", message); }

    @Override
    public void sendMessage(Component message) { show("chat", AMPERSAND.serialize(message)); }

    @Override
    public void sendActionBar(Component message) { show("actionbar", AMPERSAND.serialize(message)); }

    @Override
    public void showTitle(Title title) {
        show("title", AMPERSAND.serialize(title.title()) + " | " + AMPERSAND.serialize(title.subtitle()));
    }

    public void kickPlayer(String reason) {
        show("kick", reason == null ? "" : reason);
        Bukkit.getServer().disconnect(this);
    }

    // Names and the player list

    public String getDisplayName() { return displayName != null ? displayName : name; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getPlayerListName() { return playerListName != null ? playerListName : name; }
    public void setPlayerListName(String listName) { this.playerListName = listName; }

    @Override
    public void sendPlayerListHeaderAndFooter(Component header, Component footer) {
        this.playerListHeader = header;
        this.playerListFooter = footer;
    }

    /** The header last sent (section codes), or null. */
    public String getPlayerListHeader() { return playerListHeader == null ? null : SECTION.serialize(playerListHeader); }
    public String getPlayerListFooter() { return playerListFooter == null ? null : SECTION.serialize(playerListFooter); }

    public Scoreboard getScoreboard() {
        return scoreboard != null ? scoreboard : Bukkit.getScoreboardManager().getMainScoreboard();
    }

    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }

    public void hidePlayer(Plugin plugin, Player other) { hidden.add(other.getUniqueId()); }
    public void showPlayer(Plugin plugin, Player other) { hidden.remove(other.getUniqueId()); }
    public boolean canSee(Player other) { return !hidden.contains(other.getUniqueId()); }
    public boolean listPlayer(Player other) { return unlisted.remove(other.getUniqueId()); }
    public boolean unlistPlayer(Player other) { return unlisted.add(other.getUniqueId()); }
    public boolean isListed(Player other) { return !unlisted.contains(other.getUniqueId()); }

    // Body

    public GameMode getGameMode() { return gameMode; }

    /** Fires PlayerGameModeChangeEvent; a cancelled event keeps the old mode. */
    public void setGameMode(GameMode mode) {
        if (mode == gameMode) {
            return;
        }
        PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(this);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            this.gameMode = mode;
        }
    }

    /** At 0 health an online player dies (the server's death and respawn). */
    @Override
    public void setHealth(double health) {
        boolean dies = health <= 0 && getHealth() > 0;
        super.setHealth(health);
        if (dies && isOnline()) {
            Bukkit.getServer().handleDeath(this, null);
        }
    }

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public float getWalkSpeed() { return walkSpeed; }

    public void setWalkSpeed(float speed) {
        if (speed < -1 || speed > 1) {
            throw new IllegalArgumentException(speed + " is too high");
        }
        this.walkSpeed = speed;
    }

    public boolean isSneaking() { return sneaking; }

    @Override
    public boolean teleport(Location target) {
        return teleport(target, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    /** Fires PlayerTeleportEvent (cancellable), then PlayerChangedWorldEvent when the world changed. */
    public boolean teleport(Location target, PlayerTeleportEvent.TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, target.clone(), cause);
        Bukkit.getPluginManager().callEvent(event);
        return arrive(event);
    }

    /** Stand-in: the move after a teleport event that was called (none when it was cancelled). */
    public boolean arrive(PlayerTeleportEvent event) {
        if (event.isCancelled()) {
            return false;
        }
        World from = getWorld();
        super.teleport(event.getTo());
        if (from != getWorld()) {
            Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this));
        }
        return true;
    }

    /** Only this player sees the effect on the other (the server keeps nothing else of it). */
    public void sendPotionEffectChange(LivingEntity entity, PotionEffect effect) {
        sentEffects.computeIfAbsent(entity.getUniqueId(), id -> new HashMap<>()).put(effect.getType(), effect);
    }

    public void sendPotionEffectChangeRemove(LivingEntity entity, PotionEffectType type) {
        Map<PotionEffectType, PotionEffect> effects = sentEffects.get(entity.getUniqueId());
        if (effects != null) {
            effects.remove(type);
        }
    }

    /** Stand-in: the effects this player was sent for the other entity. */
    public Map<PotionEffectType, PotionEffect> getSentPotionEffects(Entity entity) {
        return Map.copyOf(sentEffects.getOrDefault(entity.getUniqueId(), Map.of()));
    }

    // Inventory

    @Override
    public PlayerInventory getInventory() { return inventory; }

    public void updateInventory() {
    }

    /** The open menu's view, or the player's own crafting view when no menu is open. */
    public InventoryView getOpenInventory() { return openView != null ? openView : craftingView; }

    /** Opens the inventory (closing an open menu first). */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory(InventoryCloseEvent.Reason.OPEN_NEW);
        openView = new InventoryView(this, inventory);
        return openView;
    }

    /** A plug-in closes the open menu. */
    public void closeInventory() {
        closeInventory(InventoryCloseEvent.Reason.PLUGIN);
    }

    /**
     * Closes an open menu (InventoryCloseEvent, then the player's own view again); an item on the
     * cursor goes back into the player's inventory.
     */
    public void closeInventory(InventoryCloseEvent.Reason reason) {
        InventoryView closed = getOpenInventory();
        if (openView != null) {
            openView = null;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closed, reason));
        }
        if (closed.getCursor() != null) {
            inventory.addItem(closed.getCursor());
            closed.setCursor(null);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Player other && other.getUniqueId().equals(getUniqueId());
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }

    @Override
    public String toString() {
        return "Player{name=" + name + "}";
    }
}
