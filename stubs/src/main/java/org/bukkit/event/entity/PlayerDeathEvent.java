// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.entity;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A player died; the host drops getDrops(), then broadcasts the message. */
public class PlayerDeathEvent extends EntityEvent {
    private final List<ItemStack> drops;
    private Component deathMessage;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, String deathMessage) {
        super(player);
        this.drops = drops;
        this.deathMessage = LegacyComponentSerializer.legacySection().deserialize(deathMessage);
    }

    @Override
    public Player getEntity() {
        return (Player) entity;
    }

    public List<ItemStack> getDrops() {
        return drops;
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
}
