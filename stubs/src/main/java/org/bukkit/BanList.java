// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Bans by name (case-insensitive), kept in memory. */
public class BanList {
    public enum Type { NAME }

    private final Map<String, String> reasons = new ConcurrentHashMap<>();

    public void addBan(String target, String reason, Date expires, String source) {
        reasons.put(target.toLowerCase(), reason == null ? "Banned by an operator." : reason);
    }

    public boolean isBanned(String target) { return reasons.containsKey(target.toLowerCase()); }

    public void pardon(String target) { reasons.remove(target.toLowerCase()); }

    /** The ban reason, or null when not banned. */
    public String getReason(String target) { return reasons.get(target.toLowerCase()); }
}
