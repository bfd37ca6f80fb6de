/*
 * Logout penalty modes; parseMode trims and upper-cases its input and returns NORMAL for null,
 * blank or unknown text.
 */
package app.logout;

public enum PenaltyMode {
    NORMAL,
    DUMMY;

    public static PenaltyMode parseMode(String str) {
        if (str == null || str.isBlank()) return NORMAL;
        try {
            return PenaltyMode.valueOf(str.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return NORMAL;
        }
    }
}
