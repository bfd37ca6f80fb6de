// Stand-in for FancyNpcs (not its code): only what MinecraftAlarm calls.
package de.oliver.fancynpcs.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import de.oliver.fancynpcs.api.utils.NpcEquipmentSlot;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** What an NPC is: name, creator, place, display name, skin, equipment and flags. */
public class NpcData {
    private final String name;
    private final UUID creator;
    private Location location;
    private String displayName;
    private String skin;
    private boolean showInTab = true;
    private boolean spawnEntity = true;
    private boolean collidable = true;
    private boolean turnToPlayer;
    private float interactionCooldown;
    private final Map<NpcEquipmentSlot, ItemStack> equipment = new LinkedHashMap<>();

    public NpcData(String name, UUID creator, Location location) {
        this.name = name;
        this.creator = creator;
        this.location = location;
        this.displayName = name;
    }

    public String getName() {
        return name;
    }

    public UUID getCreator() {
        return creator;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public boolean isShowInTab() {
        return showInTab;
    }

    public void setShowInTab(boolean showInTab) {
        this.showInTab = showInTab;
    }

    public boolean isSpawnEntity() {
        return spawnEntity;
    }

    public void setSpawnEntity(boolean spawnEntity) {
        this.spawnEntity = spawnEntity;
    }

    public boolean isCollidable() {
        return collidable;
    }

    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    public boolean isTurnToPlayer() {
        return turnToPlayer;
    }

    public void setTurnToPlayer(boolean turnToPlayer) {
        this.turnToPlayer = turnToPlayer;
    }

    public float getInteractionCooldown() {
        return interactionCooldown;
    }

    public void setInteractionCooldown(float interactionCooldown) {
        this.interactionCooldown = interactionCooldown;
    }

    public Map<NpcEquipmentSlot, ItemStack> getEquipment() {
        return equipment;
    }

    public void addEquipment(NpcEquipmentSlot slot, ItemStack item) {
        equipment.put(slot, item);
    }
}
