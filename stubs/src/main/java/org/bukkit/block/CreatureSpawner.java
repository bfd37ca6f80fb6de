// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.block;

import org.bukkit.entity.EntityType;

/**
 * Keeps the spawned type beside the block snapshot and stores it back only after the block write
 * succeeds.
 */
public class CreatureSpawner extends BlockState {
    private EntityType spawnedType;

    public CreatureSpawner(Block block) {
        super(block);
        spawnedType = block.getWorld().getSpawnerType(block);
    }

    public EntityType getSpawnedType() { return spawnedType; }
    public void setSpawnedType(EntityType type) { this.spawnedType = type; }

    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        boolean done = super.update(force, applyPhysics);
        if (done) {
            getWorld().setSpawnerType(getBlock(), spawnedType);
        }
        return done;
    }
}
