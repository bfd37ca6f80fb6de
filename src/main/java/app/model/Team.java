/*
 * Mutable team record. The name is fixed, members are a UUID set that callers see only as a
 * read-only view, and the color is stored as a ChatColor constant name that is turned into a
 * ChatColor each time it is read.
 */
package app.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;

public class Team {

    private final String name;
    private String prefix;
    /**
     * Being a set, it holds no duplicates; addMember returns false for a player who is already a
     * member.
     */
    private final Set<UUID> members;
    private boolean eliminated;
    private UUID leader;
    private String colorName;       // e.g. "RED", "AQUA", "GOLD"
    private long createdAt;         // UNIX timestamp in milliseconds
    private int lives;

    public Team(String name, String prefix) {
        this.name = name;
        this.prefix = prefix;
        this.members = new HashSet<>();
        this.eliminated = false;
        this.leader = null;
        // Stored as the constant name "RED", so getColor can resolve it.
        this.colorName = ChatColor.RED.name(); // Default color
        this.createdAt = System.currentTimeMillis();
        // -1 means team lives are off.
        this.lives = -1;
    }

    public String getName() { return name; }
    public String getPrefix() { return prefix; }
    public void setPrefix(String prefix) { this.prefix = prefix; }
    public long getCreatedAt() { return createdAt; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }

    /**
     * The view shows later changes but rejects edits; changes go through addMember and
     * removeMember.
     */
    public Set<UUID> getMembers() { return Collections.unmodifiableSet(members); }
    public boolean addMember(UUID player) { return members.add(player); }
    public boolean removeMember(UUID player) { return members.remove(player); }
    public int getMemberCount() { return members.size(); }

    public boolean isEliminated() { return eliminated; }
    public void setEliminated(boolean eliminated) { this.eliminated = eliminated; }

    public UUID getLeader() { return leader; }
    public void setLeader(UUID leader) { this.leader = leader; }

    public String getColorName() { return colorName; }
    public void setColorName(String colorName) { this.colorName = colorName; }

    /**
     * Returns the team color as ChatColor
     */
    public ChatColor getColor() {
        try {
            // The lookup is case-sensitive, so a stored "aqua" falls back to RED.
            return ChatColor.valueOf(colorName);
        } catch (IllegalArgumentException e) {
            return ChatColor.RED; // fallback
        }
    }

    public int getLives() { return lives; }
    public void setLives(int lives) { this.lives = lives; }
}
