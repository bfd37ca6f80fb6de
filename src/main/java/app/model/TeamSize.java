/*
 * Team size presets with their member caps; FULLTEAM uses Integer.MAX_VALUE as a cap that is never
 * reached in practice.
 */
package app.model;

public enum TeamSize {
    SOLO(1),
    DUO(2),
    TRIO(3),
    SQUAD(4),
    FULLTEAM(Integer.MAX_VALUE);

    private final int size;

    TeamSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /**
     * Matching ignores case but not spaces, so "duo" gives DUO while " duo" falls back to TRIO.
     */
    public static TeamSize parseTeamSize(String s) {
        try {
            return TeamSize.valueOf(s.toUpperCase());
        } catch (IllegalArgumentException e) {
            return TeamSize.TRIO;
        }
    }
}
