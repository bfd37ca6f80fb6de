// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.entity;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A player died; the host drops getDrops() unless the inventory is kept, then broadcasts the message. */
public class PlayerDeathEvent extends EntityEvent {
    private final List<ItemStack> drops;
    private int droppedExp;
    private Component deathMessage;
    private boolean keepInventory;
    private boolean keepLevel;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, String deathMessage) {
        super(player);
        this.drops = drops;
        this.droppedExp = droppedExp;
        setDeathMessage(deathMessage);
    }

    @Override
    public Player getEntity() {
        return (Player) entity;
    }

    public Player getPlayer() {
        return (Player) entity;
    }

    public List<ItemStack> getDrops() {
        return drops;
    }

    public int getDroppedExp() {
        return droppedExp;
    }

    public void setDroppedExp(int droppedExp) {
        this.droppedExp = droppedExp;
    }

    public Component deathMessage() {
        return deathMessage;
    }

    public void deathMessage(Component message) {
        this.deathMessage = message;
    }

    public String getDeathMessage() {
        return deathMessage == null ? null : LegacyComponentSerializer.legacySection().serialize(deathMessage);
    }

    public void setDeathMessage(String message) {
        this.deathMessage = message == null ? null : LegacyComponentSerializer.legacySection().deserialize(message);
    }

    public boolean getKeepInventory() {
        return keepInventory;
    }

    public void setKeepInventory(boolean keepInventory) {
        this.keepInventory = keepInventory;
    }

    public boolean getKeepLevel() {
        return keepLevel;
    }

    public void setKeepLevel(boolean keepLevel) {
        this.keepLevel = keepLevel;
    }
}
