/*
 * Keeps nicknames in a cache keyed by UUID and backed by the data manager. setNick and resetNick
 * update both and apply the name. restoreNick and restoreAll load saved names into the cache for a
 * joining player or for everyone online. Applying a nick sets the display name, then asks the team
 * manager to refresh the list name.
 */
package nick;

import com.zennotor.alarm.MinecraftAlarm;

import app.messages.ColorUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class NickManager {

    private final MinecraftAlarm plugin;
    /**
     * getNick reads only this cache, so it returns null for a player whose nickname was never set
     * or restored.
     */
    private final Map<UUID, String> nicknames = new HashMap<>();

    public NickManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    public void restoreAll() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            String nick = plugin.getDataManager().getNickname(p.getUniqueId());
            // Null or blank saved nicknames are skipped, and those players keep their display
            // name.
            if (nick != null && !nick.isBlank()) {
                nicknames.put(p.getUniqueId(), nick);
                applyNick(p, nick);
            }
        }
    }

    public void setNick(Player player, String nickname) {
        nicknames.put(player.getUniqueId(), nickname);
        plugin.getDataManager().setNickname(player.getUniqueId(), nickname);
        applyNick(player, nickname);

        for (Player other : Bukkit.getOnlinePlayers()) {
            // Players who may see real names are told the real name behind the nickname; the
            // nicked player is left out.
            if (other.hasPermission("minecraftalarm.nick.seereal") && !other.getUniqueId().equals(player.getUniqueId())) {
                ColorUtil.sendPrefixed(other, plugin, "&7" + player.getName() + " is nicked as " + nickname);
            }
        }
    }

    public void resetNick(Player player) {
        nicknames.remove(player.getUniqueId());
        plugin.getDataManager().removeNickname(player.getUniqueId());
        // Applies the account name as the display name, so the old nickname does not stay visible.
        applyNick(player, player.getName());
    }

    public void restoreNick(Player player) {
        String nick = plugin.getDataManager().getNickname(player.getUniqueId());
        if (nick != null && !nick.isBlank()) {
            nicknames.put(player.getUniqueId(), nick);
            applyNick(player, nick);
        }
    }

    public String getNick(Player player) {
        return nicknames.get(player.getUniqueId());
    }

    private void applyNick(Player player, String nickname) {
        player.setDisplayName(nickname);
        plugin.getTeamManager().refreshPlayerListName(player);
    }
}
