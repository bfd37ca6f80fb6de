// Stand-in for FancyNpcs (not its code): only what MinecraftAlarm calls.
package de.oliver.fancynpcs.api;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An NPC: not a server entity, and nothing to show in the stand-in. Its entity id is taken at
 * create() from a range of its own, apart from the ids of the stand-in's entities.
 */
public class Npc {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1_000_000);

    private final NpcData data;
    private int entityId = -1;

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
    }

    public void removeForAll() {
    }

    public int getEntityId() {
        return entityId;
    }

    public void setSaveToFile(boolean saveToFile) {
    }
}
