package events;

import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;
import support.ServerTest;

import java.util.List;

import static org.bukkit.potion.PotionEffectType.JUMP_BOOST;
import static org.bukkit.potion.PotionEffectType.SPEED;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EventTest extends ServerTest {

    /** Lists the events, starts one by name in any case (announcement, effect, name in the tab header) and stops it. */
    @Test
    void eventCommandListsStartsAndStops() {
        boot();
        saw(run("join Alice", "join Bob", "alarm event"), "[console] &f[&6&lAlarm&f] &7Verfügbare Events: &frausch, mondsprung, goldrausch");
        List<String> out = run("alarm event Rausch", "tick 20", "look Alice");
        saw(out, "[Alice] chat: &f[&6&lAlarm&f] &6Event &bGeschwindigkeitsrausch &6gestartet!");
        saw(out, "[console] &f[&6&lAlarm&f] &aEvent &f&bGeschwindigkeitsrausch &agestartet.");
        saw(out, "&6Event: &bGeschwindigkeitsrausch");
        assertTrue(player("Bob").hasPotionEffect(SPEED));
        out = run("alarm event stop", "tick 20", "look Alice");
        saw(out, "[Bob] chat: &f[&6&lAlarm&f] &6Event &bGeschwindigkeitsrausch &6ist vorbei.");
        saw(out, "[console] &f[&6&lAlarm&f] &aEvent gestoppt.");
        notSaw(out, "&6Event: ");
        assertFalse(player("Bob").hasPotionEffect(SPEED));
    }

    /** An unknown name and a second event are refused; spectators get no effect; the event ends by itself when its time is up. */
    @Test
    void refusalsSpectatorsAndTimeUp() {
        boot();
        run("join Alice", "join Bob");
        player("Bob").setGameMode(GameMode.SPECTATOR);
        List<String> out = run("alarm event blubb", "alarm event mondsprung", "alarm event goldrausch", "tick 1");
        saw(out, "[console] &f[&6&lAlarm&f] &cUnbekanntes Event: &fblubb");
        saw(out, "[console] &f[&6&lAlarm&f] &cEs läuft bereits ein Event: &f&dMondsprung");
        notSaw(out, "Goldrausch &6gestartet");
        assertTrue(player("Alice").hasPotionEffect(JUMP_BOOST));
        assertFalse(player("Bob").hasPotionEffect(JUMP_BOOST));
        // mondsprung lasts 90 seconds = 1800 ticks
        run("tick 1780");
        assertTrue(plugin.getEventManager().isEventRunning());
        saw(run("tick 40"), "[Alice] chat: &f[&6&lAlarm&f] &6Event &dMondsprung &6ist vorbei.");
        assertFalse(player("Alice").hasPotionEffect(JUMP_BOOST));
        saw(run("alarm event stop"), "&cKein Event aktiv.");
    }

    /** An event vote refuses an unknown name; with enough yes votes it starts the event (name in any case). */
    @Test
    void acceptedVoteStartsTheEvent() {
        boot();
        run("join Alice", "join Bob", "join Cleo");
        saw(run("alarm vote start event blubb"), "&cUnbekanntes Event: &fblubb");
        run("alarm vote start event MONDSPRUNG", "as Alice /alarm vote yes");
        assertFalse(plugin.getEventManager().isEventRunning());
        saw(run("as Bob /alarm vote yes"), "[Cleo] chat: &f[&6&lAlarm&f] &6Event &dMondsprung &6gestartet!");
        assertTrue(plugin.getEventManager().isEventRunning());
    }
}
