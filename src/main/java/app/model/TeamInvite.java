package app.model;

/**
 * The player is stored by name, not UUID. The id is fixed once created;
 * the creation time changes only when a stored invite is loaded again.
 */
public class TeamInvite {

    private final String id;
    private String playerName;   // Spieler-Name des Bewerbers
    private String teamId;
    private InviteStatus status;
    private long createdAt;
    /**
     * 0 and a null final team mean that nobody has answered yet.
     */
    private long respondedAt;  // UNIX timestamp of response
    private String finalTeam;  // Team the player was finally added to

    /**
     * Konstruktor für neue Einladung.
     */
    public TeamInvite(String id, String playerName, String teamId) {
        this.id = id;
        this.playerName = playerName;
        this.teamId = teamId;
        this.status = InviteStatus.PENDING;
        this.createdAt = System.currentTimeMillis();
        this.respondedAt = 0;
        this.finalTeam = null;
    }

    public String getId() {
        return id;
    }

    public String getPlayerName() { return playerName; }
    public void setPlayerName(String playerName) { this.playerName = playerName; }

    public String getTeamId() { return teamId; }
    public void setTeamId(String teamId) { this.teamId = teamId; }

    public InviteStatus getStatus() { return status; }
    public void setStatus(InviteStatus status) { this.status = status; }

    public long getCreatedAt() {
        return createdAt;
    }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }

    public long getRespondedAt() { return respondedAt; }
    public void setRespondedAt(long respondedAt) { this.respondedAt = respondedAt; }

    public String getFinalTeam() { return finalTeam; }
    public void setFinalTeam(String finalTeam) { this.finalTeam = finalTeam; }
}
