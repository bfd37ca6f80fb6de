package app.model;

/**
 * Inviter and invitee are stored as player names, not UUIDs. The team name is fixed once created;
 * the creation time changes only when a stored invite is loaded again.
 */
public class TeamInvite {

    private final String teamName;
    private String inviter;   // Spieler-Name des Einladenden
    private String invitee;   // Spieler-Name des Eingeladenen
    private InviteStatus status;
    private long createdAt;
    /**
     * 0 and a null responder mean that nobody has answered yet.
     */
    private long respondedAt;  // UNIX timestamp of response
    private String responder;  // Who accepted/rejected

    /**
     * Konstruktor für neue Einladung.
     */
    public TeamInvite(String teamName, String inviter, String invitee) {
        this.teamName = teamName;
        this.inviter = inviter;
        this.invitee = invitee;
        this.status = InviteStatus.PENDING;
        this.createdAt = System.currentTimeMillis();
        this.respondedAt = 0;
        this.responder = null;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getInviter() { return inviter; }
    public void setInviter(String inviter) { this.inviter = inviter; }

    public String getInvitee() { return invitee; }
    public void setInvitee(String invitee) { this.invitee = invitee; }

    public InviteStatus getStatus() { return status; }
    public void setStatus(InviteStatus status) { this.status = status; }

    public long getCreatedAt() {
        return createdAt;
    }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }

    public long getRespondedAt() { return respondedAt; }
    public void setRespondedAt(long respondedAt) { this.respondedAt = respondedAt; }

    public String getResponder() { return responder; }
    public void setResponder(String responder) { this.responder = responder; }
}
