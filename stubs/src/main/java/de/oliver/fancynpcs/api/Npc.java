// Stand-in for FancyNpcs (not its code): only what MinecraftAlarm calls.
package de.oliver.fancynpcs.api;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An NPC: shown to the players while spawned, not a server entity. Its entity id is taken at
 * create() from a range of its own, apart from the ids of the stand-in's entities.
 */
public class Npc {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1_000_000);

    private final NpcData data;
    private int entityId = -1;
    private boolean spawned;
    private boolean saveToFile = true;

    public Npc(NpcData data) {
        this.data = data;
    }

    public NpcData getData() {
        return data;
    }

    public void create() {
        entityId = NEXT_ID.getAndIncrement();
    }

    public void spawnForAll() {
        spawned = true;
    }

    public void removeForAll() {
        spawned = false;
    }

    public boolean isSpawned() {
        return spawned;
    }

    public int getEntityId() {
        return entityId;
    }

    public boolean isSaveToFile() {
        return saveToFile;
    }

    public void setSaveToFile(boolean saveToFile) {
        this.saveToFile = saveToFile;
    }
}
