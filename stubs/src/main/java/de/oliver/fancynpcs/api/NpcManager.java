// Stand-in for FancyNpcs (not its code): only what MinecraftAlarm calls.
package de.oliver.fancynpcs.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The registered NPCs, by name. */
public class NpcManager {
    private final Map<String, Npc> npcs = new ConcurrentHashMap<>();

    public void registerNpc(Npc npc) {
        npcs.put(npc.getData().getName(), npc);
    }

    public void removeNpc(Npc npc) {
        npcs.remove(npc.getData().getName(), npc);
    }

    public Collection<Npc> getAllNpcs() {
        return new ArrayList<>(npcs.values());
    }
}
