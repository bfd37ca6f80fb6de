// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

/** Permissions set for one player by a plug-in; a value set here wins over op. */
public class PermissionAttachment {
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();

    public Map<String, Boolean> getPermissions() { return permissions; }
    public void setPermission(String name, boolean value) { permissions.put(name.toLowerCase(), value); }
}
