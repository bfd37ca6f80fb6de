package chat;

import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;

class ChatFormatTest extends ServerTest {

    /** Chat carries the team's colour and name (as typed, not its id), players without a team are gray. */
    @Test
    void chatShowsTeamTagAndName() {
        boot();
        List<String> out = run("join Bob", "join Eve", "as Bob /alarm team create Wölfe", "as Bob Hallo", "as Eve Hi");
        saw(out, "[Eve] chat: &c[Wölfe] &r&7(Bob) &fHallo");
        saw(out, "[Bob] chat: &7[Ohne Team] &r&7(Eve) &fHi");
    }

    /** Dead players are muted with the blocked message, unless dead chat is on or they are admins; then tagged. */
    @Test
    void deadPlayersAreMutedUnlessAllowed() {
        boot();
        formTeam("Red", "Bob", "Carl", "Dan");
        run("alarm start", "kill Carl");
        List<String> out = run("as Carl psst");
        saw(out, "[Carl] chat: &f[&6&lAlarm&f] &cDu darfst als ausgeschiedener Spieler nicht chatten.");
        notSaw(out, "psst");
        out = run("alarm deadchat chat on", "as Carl wieder da");
        saw(out, "[Bob] chat: &8[Eliminiert] &r&c[Red] &r&7(Carl) &fwieder da");
        out = run("alarm deadchat chat off", "op Carl", "as Carl als Admin");
        saw(out, "[Bob] chat: &8[Eliminiert] &r&c[Red] &r&7(Carl) &fals Admin");
    }
}
