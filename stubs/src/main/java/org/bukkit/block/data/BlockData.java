// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.block.data;

import org.bukkit.Material;

/** The stand-in's blocks have no states beyond their material. */
public class BlockData {
    private final Material material;

    public BlockData(Material material) {
        this.material = material;
    }

    public Material getMaterial() { return material; }

    public String getAsString() { return "minecraft:" + material.name().toLowerCase(java.util.Locale.ROOT); }
}
