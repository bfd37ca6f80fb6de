/*
 * States a team invite can be in; new invites start as PENDING.
 */
package app.model;

public enum InviteStatus {
    PENDING, ACCEPTED, REJECTED, REASSIGNED
}
