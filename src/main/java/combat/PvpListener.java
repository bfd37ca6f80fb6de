package combat;

import app.messages.MessageSender;

import com.zennotor.alarm.MinecraftAlarm;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Listener für Spieler-gegen-Spieler-Kampf.
 * Erkennt direkte PvP-Schäden und Treffer durch Projektile (z.B. Pfeile, Dreizacke).
 * Setzt Spieler, die Schaden austeilen oder empfangen, in den Kampf-Zustand (Tagged).
 * Verhindert PvP vor Alarm-Start, während der Safe-Phase oder wenn der Team-Manager den Angriff nicht erlaubt.
 */
public class PvpListener implements Listener {
    private final MinecraftAlarm plugin;

    /**
     * Erstellt einen neuen PvpListener.
     *
     * @param plugin Referenz auf das Hauptplugin MinecraftAlarm
     */
    public PvpListener(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    /**
     * Reagiert auf Schadens-Events zwischen Spielern.
     *
     * Versetzt beide Spieler nach Schaden in den Kampf-Zustand. Unterstützt direkte Angriffe sowie Projektil-Treffer.
     * Bricht den Schaden ab, wenn der Alarm noch nicht gestartet ist, die Safe-Phase läuft oder die Teams es verbieten.
     *
     * @param event das EntityDamageByEntityEvent, das ausgelöst wurde
     */
    @EventHandler(ignoreCancelled = true)
    public void onPvp(EntityDamageByEntityEvent event) {
        // Nur relevant, wenn ein Spieler geschlagen wurde
        if (!(event.getEntity() instanceof Player damaged)) {
            // Only runs for events no other listener has already cancelled. Damage to non-players
            // leaves the event untouched.
            return;
        }

        // Ermittle den angreifenden Spieler (entweder direkt oder über ein Projektil)
        Player damager = getAttackingPlayer(event);
        // Damage from mobs, the environment or projectiles without a player shooter is neither
        // blocked nor tagged here.
        if (damager == null) {
            return;
        }

        // prüfe vor-alarm Beschränkungen
        if (!plugin.getAlarmManager().isActive() && plugin.getConfig().getBoolean("pre-alarm-restrictions.enabled", true)
                && plugin.getConfig().getBoolean("pre-alarm-restrictions.pvp", true)) {
            // This check runs before combat.enabled, so PvP stays blocked before alarm start even
            // with the combat system off. Both flags default to true, so missing keys block PvP.
            event.setCancelled(true);
            MessageSender.sendToPlayer(damager, plugin, "warnings", plugin.getConfig().getString("pre-alarm-restrictions.message", "&cVor Alarm-Start ist diese Aktion deaktiviert."));
            return;
        }

        // Wenn PvP-System deaktiviert ist, nichts tun
        if (!plugin.getConfig().getBoolean("combat.enabled", true)) {
            // With combat disabled, the safe-phase and team checks are skipped as well, and nobody
            // is tagged.
            return;
        }

        // Safe-Phase prüfen: Kampf/PvP während Safe-Phase abwehren
        if (plugin.getAlarmManager().isInSafePhase()) {
            // Cancelled without a message to the damager, unlike the pre-alarm block.
            event.setCancelled(true);
            return;
        }

        // Team-Prüfung: Schaden zwischen Teammitgliedern verhindern, sofern nicht erlaubt
        if (!plugin.getTeamManager().isFriendlyFire() && plugin.getTeamManager().areTeammates(damaged, damager)) {
            event.setCancelled(true);
            return;
        }

        // Beide Spieler in den Kampf-Zustand versetzen
        plugin.getCombatManager().tagPlayers(damager, damaged);
    }

    /**
     * Ermittelt, welcher Spieler den Schaden verursacht hat.
     * Handhabt sowohl direkte Nahkampf als auch Projektil-Treffer (wie Pfeile oder Dreizacke).
     *
     * @param event das Schadensereignis
     * @return Player, der den Angriff durchgeführt hat, oder null, wenn keiner gefunden wurde
     */
    private Player getAttackingPlayer(EntityDamageByEntityEvent event) {
        // Direkt von einem Spieler (Nahkampf)
        if (event.getDamager() instanceof Player player) {
            return player;
        }
        // Projektil geworfen durch einen Spieler (Pfeil, Dreizack, etc.)
        if (event.getDamager() instanceof Projectile projectile) {
            // Projectiles from dispensers or mobs have a non-player shooter and fall through to
            // null.
            if (projectile.getShooter() instanceof Player shooter) {
                return shooter;
            }
        }
        // Kein Spieler war direkt erkennbar
        return null;
    }
}
