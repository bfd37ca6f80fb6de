/*
 * Drives the playtime commands and the per-dimension limit through console lines, then checks
 * chat, action bar, position, walk speed and the stored value. Set and add take minutes, but the
 * stored value reads back in seconds. The limit acts on players only after alarm start.
 */
package playtime;

import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PlaytimeTest extends ServerTest {
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");

    @Test
    void playtimeCommandsChangeStoredTime() {
        boot();
        // Set 59 then add 2 gives 61 minutes, and get lists that total for the Overworld and the
        // End alike.
        List<String> out = run("join Bob", "alarm playtime set Bob 59", "alarm playtime add Bob 2", "alarm playtime get Bob");
        saw(out, "&aPlaytime für &fBob &aauf &f59 &aMinuten gesetzt.");
        saw(out, "&7- Overworld: &f61m 0s");
        saw(out, "&7- End: &f61m 0s");
        out = run("alarm playtime reset Bob", "alarm playtime get Bob", "alarm playtime set Bob -1",
                "alarm playtime add Bob x", "alarm playtime frob");
        saw(out, "&7- Nether: &f0m 0s");
        saw(out, "&cBitte eine nicht-negative Zahl angeben.");
        saw(out, "&cBitte eine gültige Zahl angeben.");
        saw(out, "&cUnbekannter Playtime-Subcommand.");
        // After reset and the rejected set and add inputs, the stored overworld value stays 0.
        assertEquals(0, plugin.getDataManager().getPlaytime(player("Bob").getUniqueId(), "overworld"));
    }

    /** Past the limit a player is sent to spawn and may leave within the grace. */
    @Test
    void aPlayerPastTheLimitIsSentToSpawnAndMayLeave() {
        boot();
        twoTeams();
        run("alarm playtime set Bob 60", "alarm start", "tp Bob world 40 65 40", "tp Carl world 40 65 40");
        // 1200 ticks are 60 seconds at 20 ticks per second, so Bob's 60 minutes (3600 s) grow to
        // 3660 s and pass the limit. Carl has no time set and stays at x 40.
        List<String> out = run("tick 1200");
        saw(out, "[Bob] actionbar: &cDeine Zeit in dieser Dimension ist fuer heute abgelaufen.");
        notSaw(out, "[Carl] actionbar: &cDeine Zeit");
        assertEquals(0.5, player("Bob").getLocation().getX());
        assertEquals(40, player("Carl").getLocation().getX());
        assertEquals(3660, plugin.getDataManager().getPlaytime(player("Bob").getUniqueId(), "overworld"));
        // Quitting right after being sent to spawn falls within the grace, so no illegal-logout
        // line appears.
        notSaw(run("quit Bob", "join Bob"), "Player Bob logged out illegally");
    }

    /** Entering a dimension whose time is used up sends the player to the alarm world's spawn. */
    @Test
    void enteringAUsedUpDimensionSendsToTheAlarmWorld() {
        boot();
        twoTeams();
        saw(run("alarm playtime set Bob 20", "alarm start", "tp Bob world_nether 0 70 0"),
                "[Bob] actionbar: &cDeine Zeit in dieser Dimension ist fuer heute abgelaufen.");
        // Bob is not sent back while in the overworld with 20 minutes, yet the nether counts as
        // used up, so he lands back in world.
        assertEquals("world", player("Bob").getWorld().getName());
    }

    /** Outside the playable window playtime is paused: players are held in place and leaving is no offence; inside it they move again. */
    @Test
    void outsideThePlayableWindowNobodyPlaysAndLeavingIsFree() {
        LocalTime now = LocalTime.now();
        // The window opens two hours from now and closes an hour later, so the current time lies
        // outside it. With kicking off, players are frozen rather than removed.
        boot(Map.of("playtime.playable-window.enabled", true, "playtime.kick-outside-window", false,
                "playtime.playable-window.start", now.plusHours(2).format(HH_MM),
                "playtime.playable-window.end", now.plusHours(3).format(HH_MM)));
        twoTeams();
        List<String> out = run("alarm start", "tick 40", "quit Carl", "join Carl");
        saw(out, "[Bob] actionbar: &cGameplay ist aktuell gesperrt.");
        assertEquals(0f, player("Bob").getWalkSpeed());
        notSaw(out, "logged out illegally");
        // Once the window is open again, the players walk again.
        plugin.getConfig().set("playtime.playable-window.enabled", false);
        run("tick 40");
        assertEquals(0.2f, player("Bob").getWalkSpeed());
    }
}
