package killeffect;

import com.zennotor.alarm.MinecraftAlarm;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Plays the kill effect (KillEffectManager, premium "kill-effects.enabled") where a player was killed by
 * another player.
 */
public class KillEffectListener implements Listener {

    private final MinecraftAlarm plugin;

    public KillEffectListener(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        if (victim.getKiller() == null) return;
        // A copy, because spawnEffect moves the Location it gets.
        plugin.getKillEffectManager().spawnEffect(victim.getLocation().clone());
    }
}
