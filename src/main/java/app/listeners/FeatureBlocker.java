/*
 * Turns off selected game features through blocker.* flags in the plugin config: enchanted golden
 * apples, portals, totems, firework, crystal and anchor placement, firework crossbows, punch,
 * mending, villager trades, mace hits and netherite, plus a gate on item-giving commands. Each
 * handler reads its flag when the event fires, so a changed config takes effect without
 * registering the listener again. Denied actions are cancelled, and the player is told through
 * warn, which sends the text via MessageSender under the warnings category. Crystal and anchor
 * cooldown times are kept per player in two in-memory maps used by checkCooldown.
 */
package app.listeners;

import com.zennotor.alarm.MinecraftAlarm;

import app.messages.MessageSender;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemMendEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;

public class FeatureBlocker implements Listener {

    private final MinecraftAlarm plugin;
    /**
     * Epoch milliseconds at which each player may next place a crystal; anchorCooldowns does the
     * same for respawn anchors.
     */
    private final Map<UUID, Long> crystalCooldowns = new HashMap<>();
    private final Map<UUID, Long> anchorCooldowns = new HashMap<>();


    public FeatureBlocker(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }


    @EventHandler(ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent e) {
        // The default is false, so without the blocker.noopgap key enchanted golden apples stay
        // edible.
        if (plugin.getConfig().getBoolean("blocker.noopgap", false) && e.getItem().getType() == Material.ENCHANTED_GOLDEN_APPLE) {
            e.setCancelled(true);
            warn(e.getPlayer(), "&cEnchanted Golden Apples sind deaktiviert.");
        }
    }


    @EventHandler(ignoreCancelled = true)
    public void onPortal(PlayerPortalEvent e) {
        boolean noNether = plugin.getConfig().getBoolean("blocker.nonether", false);
        boolean noEnd = plugin.getConfig().getBoolean("blocker.noend", false);
        
        // A portal trip is blocked either by its cause or by where it leads, so a nether or end
        // destination reached through another cause is also stopped; e.getTo() and its world are
        // null-checked before use.
        if (noNether &&
                (e.getCause() == PlayerTeleportEvent.TeleportCause.NETHER_PORTAL
                        || (e.getTo() != null && e.getTo().getWorld() != null && e.getTo().getWorld().getEnvironment() == World.Environment.NETHER))) {
            e.setCancelled(true);
            warn(e.getPlayer(), "&cNether ist deaktiviert.");
            return;
        }

        if (noEnd &&
                (e.getCause() == PlayerTeleportEvent.TeleportCause.END_PORTAL
                        || (e.getTo() != null && e.getTo().getWorld() != null && e.getTo().getWorld().getEnvironment() == World.Environment.THE_END))) {
            e.setCancelled(true);
            warn(e.getPlayer(), "&cEnd ist deaktiviert.");
        }
    }


    @EventHandler(ignoreCancelled = true)
    public void onTotem(EntityResurrectEvent e) {
        // Only players are affected; any other entity holding a totem still revives.
        if (!plugin.getConfig().getBoolean("blocker.Nototems", false)) return;
        if (e.getEntity() instanceof Player player) {
            e.setCancelled(true);
            warn(player, "&cTotems sind deaktiviert.");
        }
    }


    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent e) {
        Material mat = e.getBlockPlaced().getType();

        // The checks run in order and the first match returns, so each placement gets at most one
        // message. Firework placement stays on unless fireworkplacementallowed is set to false.
        if (!plugin.getConfig().getBoolean("blocker.fireworkplacementallowed", true) && mat == Material.FIREWORK_ROCKET) {
            e.setCancelled(true);
            warn(e.getPlayer(), "&cFirework-Platzierung ist deaktiviert.");
            return;
        }

        if (plugin.getConfig().getBoolean("blocker.disablecrystalpvp", false) && mat == Material.END_CRYSTAL) {
            e.setCancelled(true);
            warn(e.getPlayer(), "&cCrystal PvP ist deaktiviert.");
            return;
        }

        // Either the disableanchorpvp key or the diasbleanchorpvp key turns this block on.
        if ((plugin.getConfig().getBoolean("blocker.disableanchorpvp", false) || plugin.getConfig().getBoolean("blocker.diasbleanchorpvp", false))
                && mat == Material.RESPAWN_ANCHOR) {
            e.setCancelled(true);
            warn(e.getPlayer(), "&cAnchor PvP ist deaktiviert.");
            return;
        }

        if (plugin.getConfig().getBoolean("blocker.disablecrystalpvp", false) && mat == Material.END_CRYSTAL) {
            if (!checkCooldown(e.getPlayer(), crystalCooldowns, plugin.getConfig().getInt("blocker.crystalcooldown", 60))) {
                e.setCancelled(true);
            }
        }

        if (
                (plugin.getConfig().getBoolean("blocker.disableanchorpvp", false)
                        || plugin.getConfig().getBoolean("blocker.diasbleanchorpvp", false))
                        && mat == Material.RESPAWN_ANCHOR
        ) {
            if (!checkCooldown(e.getPlayer(), anchorCooldowns, plugin.getConfig().getInt("blocker.anchorcooldown", 60))) {
                e.setCancelled(true);
            }
        }
    }


    @EventHandler(ignoreCancelled = true)
    public void onUse(PlayerInteractEvent e) {
        // Rockets and crystals become entities, not blocks, so onPlace never sees them: a
        // right-click on a block with one of them is their placement.
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Material mat = e.getMaterial();

        // Mirrors the onPlace checks for the two items that never reach it; the else ensures that
        // at most one warning is sent.
        if (!plugin.getConfig().getBoolean("blocker.fireworkplacementallowed", true) && mat == Material.FIREWORK_ROCKET) {
            e.setCancelled(true);
            warn(e.getPlayer(), "&cFirework-Platzierung ist deaktiviert.");
        } else if (plugin.getConfig().getBoolean("blocker.disablecrystalpvp", false) && mat == Material.END_CRYSTAL) {
            e.setCancelled(true);
            warn(e.getPlayer(), "&cCrystal PvP ist deaktiviert.");
        }
    }


    @EventHandler(ignoreCancelled = true)
    public void onShoot(EntityShootBowEvent e) {
        if (!(e.getEntity() instanceof Player player)) return;

        // Firework crossbows are allowed by default. The test is on the launched projectile, so
        // any launcher that fires a Firework entity counts.
        if (!plugin.getConfig().getBoolean("blocker.fireworkCrossbowEnabled", true)
                && e.getProjectile() instanceof org.bukkit.entity.Firework) {
            e.setCancelled(true);
            warn(player, "&cFirework-Crossbow ist deaktiviert.");
            return;
        }

        // e.getBow() is null-checked before its enchantments are read.
        if (!plugin.getConfig().getBoolean("blocker.allow-punch", true)
                && e.getBow() != null
                && e.getBow().containsEnchantment(Enchantment.PUNCH)) {
            e.setCancelled(true);
            warn(player, "&cPunch ist deaktiviert.");
        }
    }


    @EventHandler(ignoreCancelled = true)
    public void onMend(PlayerItemMendEvent e) {
        // Cancels every mending repair silently when allow-mending is false; no warning is sent.
        if (plugin.getConfig().getBoolean("blocker.allow-mending", true)) return;
        e.setCancelled(true);
    }


    @EventHandler(ignoreCancelled = true)
    public void onVillagerInteract(PlayerInteractEntityEvent e) {
        if (!plugin.getConfig().getBoolean("blocker.villagerTradingDisabled", false)) return;
        // Any right-click on a villager is cancelled, which also keeps its trade screen from
        // opening.
        if (!(e.getRightClicked() instanceof Villager)) return;
        e.setCancelled(true);
        warn(e.getPlayer(), "&cVillager-Trading ist deaktiviert.");
    }


    @EventHandler(ignoreCancelled = true)
    public void onMaceDamage(EntityDamageByEntityEvent e) {
        if (!plugin.getConfig().getBoolean("blocker.disableMaceDamage", false)) return;

        if (!(e.getDamager() instanceof Player player)) return;
        // Only the main hand is checked, at the moment of the hit, so a mace held in the off hand
        // does not trigger the block.
        if (player.getInventory().getItemInMainHand().getType() != Material.MACE) return;

        e.setCancelled(true);
        warn(player, "&cMace-Schaden ist deaktiviert.");
    }


    @EventHandler(ignoreCancelled = true)
    public void onCraft(CraftItemEvent e) {
        if (!plugin.getConfig().getBoolean("blocker.nonetherite", false)) return;

        // getCurrentItem is the crafted result. Matching NETHERITE anywhere in the name covers
        // every netherite material, not only gear.
        if (e.getCurrentItem() != null && e.getCurrentItem().getType().name().contains("NETHERITE")) {
            e.setCancelled(true);
            if (e.getWhoClicked() instanceof Player player) warn(player, "&cNetherite ist deaktiviert.");
        }
    }


    @EventHandler
    public void onSmithing(PrepareSmithingEvent e) {
        if (!plugin.getConfig().getBoolean("blocker.nonetherite", false)) return;

        ItemStack result = e.getResult();
        if (result == null) return;
        if (result.getType().name().contains("NETHERITE")) {
            // Clearing the result leaves the smithing output slot empty, which stops the upgrade
            // without a message.
            e.setResult(null);
        }
    }

    // ============ ITEM-VERTEILUNGS-SCHUTZ (CRITICAL!) ============
    // Verhindert dass Admins unbemerkte Items verteilen

    @EventHandler(priority = org.bukkit.event.EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerCommand(org.bukkit.event.player.PlayerCommandPreprocessEvent e) {
        // Steps: anything that is not an item command is ignored; operators pass with an
        // ALLOWED_OP log entry; players without minecraftalarm.admin are cancelled and logged;
        // everyone else is allowed with a LOGGED_ADMIN entry and a broadcast, cut to 50
        // characters, to every admin online.
        Player player = e.getPlayer();
        // Lower-casing here is what lets /GIVE match; the logs still record the original message.
        String command = e.getMessage().toLowerCase();
        
        // Überspringe harmlos Commands
        if (!isItemCommand(command)) {
            return;
        }
        
        // OPs dürfen Item-Commands immer ausführen
        if (player.isOp()) {
            // OP-Commands werden geloggt!
            app.audit.AuditLog.logAdminCommand(
                player.getName(),
                player.getUniqueId().toString(),
                e.getMessage(),
                extractTarget(e.getMessage()),
                "UNKNOWN",
                "Item-Verteilung via Operator",
                "ALLOWED_OP"
            );
            return; // OPs dürfen es tun, aber es wird geloggt
        }
        
        // Nicht-OP: Nur mit Admin-Permission
        if (!player.hasPermission("minecraftalarm.admin")) {
            e.setCancelled(true);
            app.audit.AuditLog.logBlockedCommand(
                player.getName(),
                player.getUniqueId().toString(),
                e.getMessage(),
                "Nicht-Admin versuchte Item-Verteilung"
            );
            warn(player, "&c§lADMIN-SCHUTZ: &cItem-Verteilungs-Commands sind nicht erlaubt!");
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7Falls du ein Problem hast, wende dich an einen Admin."));
            return;
        }
        
        // Admin mit Permission: Erlaubt aber alles wird gelog
        app.audit.AuditLog.logAdminCommand(
            player.getName(),
            player.getUniqueId().toString(),
            e.getMessage(),
            extractTarget(e.getMessage()),
            "UNKNOWN",
            "Item-Verteilung Admin Command",
            "LOGGED_ADMIN"
        );
        
        // Warne alle Admins
        broadcastAdmin("&6§lADMIN-ACTION: &e" + player.getName() + " &6hat Item-Command ausgeführt: &f" 
                      + e.getMessage().substring(0, Math.min(50, e.getMessage().length())));
    }
    
    private boolean isItemCommand(String command) {
        // A namespace prefix counts as the bare command: /minecraft:give is /give.
        command = command.toLowerCase().replaceFirst("^/[^ :]+:", "/");
        // && binds tighter than ||, so /setblock and /fill also need "item" somewhere in the text,
        // while /give, /item and /clone match on the prefix alone. Each prefix ends in a space, so
        // a bare "/give" with no arguments is not matched.
        return command.startsWith("/give ") ||
               command.startsWith("/item ") ||
               command.startsWith("/setblock ") && command.contains("item") ||
               command.startsWith("/clone ") ||
               command.startsWith("/fill ") && command.contains("item");
    }
    
    private String extractTarget(String command) {
        // /give PlayerName item 1
        String[] parts = command.split(" ");
        if (parts.length >= 2) {
            return parts[1];
        }
        return "UNKNOWN";
    }
    
    private void broadcastAdmin(String message) {
        // & codes are translated here, while § codes already in the message pass through
        // unchanged.
        String colored = ChatColor.translateAlternateColorCodes('&', message);
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (player.hasPermission("minecraftalarm.admin")) {
                player.sendMessage(colored);
            }
        }
    }

    private boolean checkCooldown(Player player, Map<UUID, Long> cooldowns, int cooldownSeconds) {
        // A zero or negative cooldown allows every placement and records nothing.
        if (cooldownSeconds <= 0) {
            return true;
        }
        long now = System.currentTimeMillis();
        long available = cooldowns.getOrDefault(player.getUniqueId(), 0L);
        // Example with a 60-second cooldown: a placement at t=0 stores 60000, and a try at t=15500
        // leaves 44500 ms, shown as ceil(44.5) = 45s and refused. A refused try leaves the stored
        // time unchanged.
        if (available > now) {
            long seconds = (long) Math.ceil((available - now) / 1000.0);
            warn(player, "&cNoch " + seconds + "s Cooldown.");
            return false;
        }
        // The next allowed time is written only when the placement is allowed.
        cooldowns.put(player.getUniqueId(), now + (cooldownSeconds * 1000L));
        return true;
    }




    private void warn(Player player, String msg) {
        MessageSender.sendToPlayer(player, plugin, "warnings", msg);
    }




}
