/*
 * Holds the join-lock settings read from config, along with a manual lock flag that is toggled at
 * runtime and not persisted.
 */
package restriction;

import com.zennotor.alarm.MinecraftAlarm;

/**
 * Join-Sperre: Einstellungen und manueller Sperrzustand für den Server-Beitritt.
 */
public class JoinRestriction {

    private final MinecraftAlarm plugin;
    private boolean enabled;
    private boolean opBypass;
    private String mode;
    /**
     * Volatile so a lock or unlock from one thread is seen by others; reload leaves it untouched.
     */
    private volatile boolean locked = false;

    public JoinRestriction(MinecraftAlarm plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Enabled only when a premium manager exists, the premium feature is on and the config flag is
     * true. The mode is uppercased so comparisons can ignore case.
     */
    public void reload() {
        this.enabled  = plugin.getPremiumManager() != null
                && plugin.getPremiumManager().isPremiumFeatureEnabled("join-restriction.enabled")
                && plugin.getConfig().getBoolean("join-restriction.enabled", false);
        this.opBypass = plugin.getConfig().getBoolean("join-restriction.op-bypass", true);
        this.mode     = plugin.getConfig().getString("join-restriction.mode", "TEAM_ONLY").toUpperCase();
    }

    public boolean isEnabled()        { return enabled; }
    public boolean isLocked()         { return locked; }
    public void    lock()             { locked = true; }
    public void    unlock()           { locked = false; }
    public boolean isOpBypass()       { return opBypass; }
    public String  getMode()          { return mode; }

    /**
     * Read from config on each call, so message edits apply without reload.
     */
    public String getLockedMessage() {
        return plugin.getConfig().getString("join-restriction.messages.locked",
                "&cDer Server ist aktuell gesperrt. Bitte warte auf die Freigabe.");
    }

    public String getNoTeamMessage() {
        return plugin.getConfig().getString("join-restriction.messages.no-team",
                "&cDu bist noch keinem Team zugeteilt. Bitte warte auf die Zuweisung.");
    }
}
