// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/** A snapshot of a block's type; update(force, applyPhysics) writes it back. */
public class BlockState {
    private final Block block;
    private Material type;

    public BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
    }

    public Block getBlock() { return block; }
    public World getWorld() { return block.getWorld(); }

    public boolean update(boolean force, boolean applyPhysics) {
        if (!force && block.getType() != type) {
            return false;
        }
        block.setType(type);
        return true;
    }
}
