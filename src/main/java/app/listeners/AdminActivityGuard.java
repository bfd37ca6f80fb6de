/*
 * Watches players who hold the minecraftalarm.admin permission for inventory edits and item drops,
 * cancelling some actions and writing others to AuditLog. Clicks in another player's inventory are
 * blocked outright. Drops are counted in a per-player one-minute window, and valuable drops are
 * logged. A set of suspect UUIDs, changed through markSuspect and clearSuspect, decides whether a
 * valuable drop is also broadcast to every online admin; all of this state lives in in-memory
 * collections keyed by UUID.
 */
package app.listeners;

import com.zennotor.alarm.MinecraftAlarm;

import app.audit.AuditLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

/**
 * Überwacht alle Admin-Aktivitäten um zu verhindern,
 * dass Admins sich Items dupliziern oder Items manipulieren können
 */
public class AdminActivityGuard implements Listener {
    private final MinecraftAlarm plugin;
    /**
     * UUIDs under watch: filled by markSuspect, emptied by clearSuspect, and read by the drop
     * handler and by isSuspectByName.
     */
    private final Set<UUID> suspects = new HashSet<>();
    /**
     * Start, in whole seconds, of each admin's current drop window; dropCounts holds the number of
     * drops counted since that start.
     */
    private final Map<UUID, Long> dropWindowStart = new HashMap<>();
    private final Map<UUID, Integer> dropCounts = new HashMap<>();

    public AdminActivityGuard(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    /**
     * Überwacht Inventar-Klicks - verhindert unerlaubte Item-Manipulation
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        
        // Überspringe wenn dies nicht ein normaler Slot ist
        if (event.getRawSlot() < 0) return;
        
        // Überspringe Crafting
        if (event.getInventory() instanceof CraftingInventory) return;
        
        // Überspringe Creative Mode
        if (player.getGameMode() == GameMode.CREATIVE) return;
        
        // Wenn Spieler Admin ist und versucht, fremdes Inventar zu manipulieren
        if (player.hasPermission("minecraftalarm.admin") && 
            event.getInventory().getType().toString().contains("PLAYER") && 
            !event.getInventory().equals(player.getInventory())) {
            
            // Applies only to admins clicking in an inventory of type PLAYER that is not their
            // own, such as an opened view of another player's inventory. The target is not known
            // here, hence UNKNOWN and an amount of 1 in the log entry.
            event.setCancelled(true);
            player.sendMessage("§c§lADMIN-SCHUTZ: §cDu kannst Inventare von anderen Spielern nicht direkt manipulieren.");
            
            AuditLog.logInventoryManipulation(
                player.getName(),
                player.getUniqueId().toString(),
                "UNKNOWN",
                1,
                "INVENTORY_CLICK_DENIED",
                "Versuchte, fremdes Inventory zu manipulieren"
            );
            return;
        }
        
        // Überwache Creative-Mode Versuche
        if (event.getClick().toString().contains("CREATIVE")) {
            // Any click type whose name contains CREATIVE is cancelled; the audit entry and the
            // message follow only when the cursor holds a non-air item.
            event.setCancelled(true);
            ItemStack item = event.getCursor();
            if (item != null && !item.getType().isAir()) {
                AuditLog.logInventoryManipulation(
                    player.getName(),
                    player.getUniqueId().toString(),
                    item.getType().toString(),
                    item.getAmount(),
                    "CREATIVE_CLICK_BLOCKED",
                    "Versuchter Creative-Mode Click zum Item-Klonen"
                );
                player.sendMessage("§c§lADMIN-SCHUTZ: §cCreative-Mode Clicks sind nicht erlaubt!");
            }
        }
    }

    /**
     * Überwacht Item-Drops - verhindert Item-Spam und Dupes durch Dropping
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItemDrop().getItemStack();

        // Non-admins return before any counting, so the drop maps only ever hold admin UUIDs.
        if (!player.hasPermission("minecraftalarm.admin")) return;

        UUID uuid = player.getUniqueId();
        // Seconds rather than milliseconds, to match the 60-second window below.
        long now = System.currentTimeMillis() / 1000;

        // RATE LIMITING: Max 10 Drops pro Minute
        dropWindowStart.putIfAbsent(uuid, now);
        // The window is fixed, not sliding: it starts at the first drop and resets once 60 seconds
        // have passed. Example: drops at 0 s through 9 s count 1 to 10 and pass, an 11th at 30 s
        // is cancelled, and a drop at 61 s resets the count and opens a new window at 61.
        if (now - dropWindowStart.get(uuid) >= 60) {
            dropCounts.put(uuid, 0);
            dropWindowStart.put(uuid, now);
        }

        // The count rises even for drops that end up cancelled, so continued dropping keeps the
        // player blocked until the window runs out.
        int drops = dropCounts.getOrDefault(uuid, 0) + 1;
        dropCounts.put(uuid, drops);

        if (drops > 10) {
            event.setCancelled(true);
            AuditLog.logInventoryManipulation(
                player.getName(),
                uuid.toString(),
                item.getType().toString(),
                item.getAmount(),
                "DROP_RATE_EXCEEDED",
                "Übermäßige Item-Drops in kurzer Zeit: " + drops + "/Minute"
            );
            player.sendMessage("§c§lADMIN-SCHUTZ: §cTu deine Items nicht so schnell hintereinander weg!");
            return;
        }

        // AUDIT LOGGING
        if (isValuable(item)) {
            // Valuable drops are logged whether or not the player is a suspect; the player is
            // passed as both actor and target because no one else is involved.
            AuditLog.logSuspiciousItem(
                player.getName(),
                uuid.toString(),
                "ITEM_DROP",
                player.getName(),
                uuid.toString(),
                item.getType() + " x" + item.getAmount(),
                player.getLocation().toString(),
                "Admin dropp wertvolles Item: " + item.getType()
            );

            // Wenn Spieler verdächtig ist, sofortige Warnung
            if (isSuspect(player)) {
                broadcastAudit("§6§lAUDIT: §e" + player.getName() + " §6dropp verdächtiges Item: §e" + item.getType() + " x" + item.getAmount());
            }
        }
    }

    /**
     * Prüft ob ein Item wertvoll ist
     */
    private boolean isValuable(ItemStack item) {
        if (item == null || item.getType().isAir()) return false;
        
        Material material = item.getType();
        // These are substring tests on the material name, so GOLDEN_APPLE, ENCHANTED_BOOK,
        // PLAYER_HEAD and DIAMOND_SWORD all match, as does any item whose meta carries
        // enchantments.
        return material.toString().contains("DIAMOND") ||
               material.toString().contains("NETHERITE") ||
               material.toString().contains("ENCHANTED") ||
               material.toString().contains("APPLE") ||
               material.toString().contains("HEAD") ||
               (item.hasItemMeta() && item.getItemMeta().hasEnchants());
    }

    /**
     * Prüft ob ein Spieler verdächtig ist
     */
    private boolean isSuspect(Player player) {
        return suspects.contains(player.getUniqueId());
    }

    /**
     * Markiert einen Spieler als verdächtig
     */
    public void markSuspect(Player player, String reason) {
        // Adding a UUID that is already present leaves the set unchanged, but the log entry and
        // the broadcast still happen on every call.
        suspects.add(player.getUniqueId());
        AuditLog.logSuspiciousItem(
            "SYSTEM",
            "SYSTEM",
            "PLAYER_MARKED",
            player.getName(),
            player.getUniqueId().toString(),
            "",
            "SYSTEM",
            "Spieler unter Beobachtung: " + reason
        );
        broadcastAudit("§6§lAUDIT: §e" + player.getName() + " §6ist jetzt unter Verdacht. Grund: §e" + reason);
    }

    /**
     * Entfernt einen Spieler von der Verdächtig-Liste
     */
    public void clearSuspect(Player player) {
        // Removing a UUID that is not in the set still writes the log entry and broadcasts.
        suspects.remove(player.getUniqueId());
        AuditLog.logSuspiciousItem(
            "SYSTEM",
            "SYSTEM",
            "PLAYER_CLEARED",
            player.getName(),
            player.getUniqueId().toString(),
            "",
            "SYSTEM",
            "Verdacht aufgehoben"
        );
        broadcastAudit("§6§lAUDIT: §e" + player.getName() + " §6wurde freigespielt.");
    }

    /**
     * Prüft ob ein Spieler verdächtig ist
     */
    public boolean isSuspectByName(String playerName) {
        Player player = Bukkit.getPlayerExact(playerName);
        // Resolves only online players by exact name, so an offline or misspelled name returns
        // false even when the UUID is in the set.
        return player != null && suspects.contains(player.getUniqueId());
    }

    /**
     * Sendet Nachricht an alle aktiven Admins
     */
    private void broadcastAudit(String message) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("minecraftalarm.admin")) {
                p.sendMessage(message);
            }
        }
        // The console copy removes only the § signs and keeps the code letters after them, so
        // §6§lAUDIT is logged as 6lAUDIT.
        Bukkit.getLogger().info(message.replace("§", ""));
    }
}
