// Stand-in for FancyNpcs (not its code): only what MinecraftAlarm calls.
package de.oliver.fancynpcs.api;

import java.util.function.Function;

import org.bukkit.plugin.java.JavaPlugin;

/** The stand-in plug-in named FancyNpcs: NPCs kept in memory by its NpcManager. */
public class FancyNpcsPlugin extends JavaPlugin {
    private static FancyNpcsPlugin instance;

    private final NpcManager npcManager = new NpcManager();

    public FancyNpcsPlugin() {
        instance = this;
    }

    public static FancyNpcsPlugin get() {
        return instance;
    }

    public NpcManager getNpcManager() {
        return npcManager;
    }

    /** Builds an NPC from its data. */
    public Function<NpcData, Npc> getNpcAdapter() {
        return Npc::new;
    }

    @Override
    public void onDisable() {
        for (Npc npc : npcManager.getAllNpcs()) {
            npc.removeForAll();
            npcManager.removeNpc(npc);
        }
    }
}
