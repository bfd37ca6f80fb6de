// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.permissions;

import org.bukkit.plugin.Plugin;

import java.util.LinkedHashMap;
import java.util.Map;

/** Permissions set for one player by a plug-in; a value set here wins over op. */
public class PermissionAttachment {
    private final Plugin plugin;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();

    public PermissionAttachment(Plugin plugin) {
        this.plugin = plugin;
    }

    public Plugin getPlugin() { return plugin; }
    public Map<String, Boolean> getPermissions() { return permissions; }
    public void setPermission(String name, boolean value) { permissions.put(name.toLowerCase(), value); }
    public void unsetPermission(String name) { permissions.remove(name.toLowerCase()); }
}
