// Stand-in for FancyNpcs (not its code): only what MinecraftAlarm calls.
package de.oliver.fancynpcs.api;

import java.util.UUID;

import de.oliver.fancynpcs.api.utils.NpcEquipmentSlot;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** What an NPC is; the stand-in keeps its name and nothing reads the rest. */
public class NpcData {
    private final String name;

    public NpcData(String name, UUID creator, Location location) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDisplayName(String displayName) {
    }

    public void setSkin(String skin) {
    }

    public void setShowInTab(boolean showInTab) {
    }

    public void setSpawnEntity(boolean spawnEntity) {
    }

    public void setCollidable(boolean collidable) {
    }

    public void setTurnToPlayer(boolean turnToPlayer) {
    }

    public void setInteractionCooldown(float interactionCooldown) {
    }

    public void addEquipment(NpcEquipmentSlot slot, ItemStack item) {
    }
}
