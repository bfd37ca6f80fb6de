// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The blocks along an entity's line of sight from its eyes, nearest first, up to maxDistance. */
public class BlockIterator implements Iterator<Block> {
    private final List<Block> blocks = new ArrayList<>();
    private int next;

    public BlockIterator(LivingEntity entity, int maxDistance) {
        Location eye = entity.getEyeLocation();
        Vector step = eye.getDirection().normalize().multiply(0.1);
        Location at = eye.clone();
        for (int i = 0; i <= maxDistance * 10; i++) {
            Block block = at.getBlock();
            if (blocks.isEmpty() || !blocks.get(blocks.size() - 1).equals(block)) {
                blocks.add(block);
            }
            at.add(step);
        }
    }

    @Override
    public boolean hasNext() { return next < blocks.size(); }

    @Override
    public Block next() { return blocks.get(next++); }
}
