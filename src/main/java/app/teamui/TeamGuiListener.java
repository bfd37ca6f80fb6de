/*
 * Builds chest menus for a player's team and handles clicks in them. Each menu is a 54-slot
 * inventory whose GuiHolder records the screen, the lowercased team name and which slot holds
 * which player, so onInventoryClick can recognise these menus and act without reading item names.
 * The main screen offers request and kick buttons only to the leader. They open lists of player
 * heads: a click accepts a request or kicks a member through the team manager, then redraws the
 * list. Slot 49 goes back to the main screen.
 */
package app.teamui;

import app.messages.ColorUtil;

import app.model.Team;

import com.zennotor.alarm.MinecraftAlarm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class TeamGuiListener implements Listener {

    private enum Screen {
        MAIN,
        REQUESTS,
        KICK
    }

    /**
     * Marks an inventory as one of these menus; the holder only serves as a tag, so getInventory
     * returns null.
     */
    private static final class GuiHolder implements InventoryHolder {
        private final Screen view;
        private final String teamName;
        /**
         * Filled while a list screen is drawn, it maps each head's slot to the UUID it shows; it
         * stays empty on the main screen.
         */
        private final Map<Integer, UUID> slotPlayers = new HashMap<>();

        private GuiHolder(Screen view, String teamName) {
            this.view = view;
            // onInventoryClick looks the team up by this lowercased name; a null name becomes an
            // empty string.
            this.teamName = teamName == null ? "" : teamName.toLowerCase(Locale.ROOT);
        }

        @Override
        public Inventory getInventory() {
            return null;
        }
    }

    private final MinecraftAlarm plugin;

    public TeamGuiListener(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    public void openTeamMenu(Player player) {
        Team team = plugin.getTeamManager().getTeam(player.getUniqueId());
        if (team == null) {
            ColorUtil.sendPrefixed(player, plugin, "&cDu bist in keinem Team.");
            return;
        }

        GuiHolder holder = new GuiHolder(Screen.MAIN, team.getName());
        Inventory inv = Bukkit.createInventory(holder, 54, ColorUtil.colorize("&8Team Modify"));
        fillBackground(inv);

        // Only the leader may manage; everyone else sees a barrier in slot 22 in place of the two
        // buttons.
        boolean canManage = player.getUniqueId().equals(team.getLeader());
        int requests = plugin.getTeamManager().getJoinRequests(team.getName()).size();
        // The leader is not counted, and max keeps an empty team from showing -1.
        int kickable = Math.max(0, team.getMemberCount() - 1);

        inv.setItem(13, createItem(Material.NAME_TAG, "&6Team: &f" + team.getPrefix(),
                "&7Owner: &f" + getPlayerName(team.getLeader()),
                "&7Mitglieder: &f" + team.getMemberCount()));

        if (canManage) {
            // Slots 20 and 24 are the ones onInventoryClick checks, so moving these items means
            // changing it too.
            inv.setItem(20, createItem(Material.WRITABLE_BOOK, "&aJoin-Anfragen",
                    "&7Offen: &f" + requests,
                    "&eKlick zum Anzeigen/Annehmen"));

            inv.setItem(24, createItem(Material.IRON_SWORD, "&cTeam-Kick",
                    "&7Kickbare Mitglieder: &f" + kickable,
                    "&eKlick um Mitglieder zu verwalten"));
        } else {
            inv.setItem(22, createItem(Material.BARRIER, "&cNur Team-Owner",
                    "&7Nur der Captain kann hier verwalten."));
        }

        player.openInventory(inv);
    }

    private void openRequestsMenu(Player player, Team team) {
        GuiHolder holder = new GuiHolder(Screen.REQUESTS, team.getName());
        Inventory inv = Bukkit.createInventory(holder, 54, ColorUtil.colorize("&8Team Requests"));
        fillBackground(inv);

        Set<UUID> requests = plugin.getTeamManager().getJoinRequests(team.getName());
        // Heads start at slot 10 (second row, second column). After slot 43, nextSlot gives 46,
        // which stops the loop, so at most 28 entries show: rows 2 to 5, columns 2 to 8.
        int slot = 10;
        for (UUID request : requests) {
            if (slot >= 44) break;

            // When no name is known for the UUID, its string form is shown.
            OfflinePlayer off = Bukkit.getOfflinePlayer(request);
            inv.setItem(slot, createPlayerHead(off,
                    "&a" + (off.getName() == null ? request.toString() : off.getName()),
                    "&7Anfrage zum Teambeitritt",
                    "&eKlick zum Annehmen"));

            holder.slotPlayers.put(slot, request);
            slot = nextSlot(slot);
        }

        if (requests.isEmpty()) {
            inv.setItem(22, createItem(Material.GRAY_DYE, "&7Keine offenen Anfragen"));
        }

        inv.setItem(49, createItem(Material.ARROW, "&eZurück"));
        player.openInventory(inv);
    }

    private void openKickMenu(Player player, Team team) {
        GuiHolder holder = new GuiHolder(Screen.KICK, team.getName());
        Inventory inv = Bukkit.createInventory(holder, 54, ColorUtil.colorize("&8Team Kick"));
        fillBackground(inv);

        int slot = 10;
        for (UUID member : team.getMembers()) {
            // The leader is skipped, so the leader is never offered for a kick.
            if (member.equals(team.getLeader())) {
                continue;
            }
            if (slot >= 44) break;

            OfflinePlayer off = Bukkit.getOfflinePlayer(member);
            inv.setItem(slot, createPlayerHead(off,
                    "&c" + (off.getName() == null ? member.toString() : off.getName()),
                    "&7Teammitglied",
                    "&eKlick zum Kicken"));

            holder.slotPlayers.put(slot, member);
            slot = nextSlot(slot);
        }

        // This checks the slot map and not the member count, because a team with only its leader
        // has members but nothing to kick.
        if (holder.slotPlayers.isEmpty()) {
            inv.setItem(22, createItem(Material.GRAY_DYE, "&7Keine kickbaren Mitglieder"));
        }

        inv.setItem(49, createItem(Material.ARROW, "&eZurück"));
        player.openInventory(inv);
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Only inventories opened by this class carry a GuiHolder, which sets them apart from
        // every other chest view.
        if (!(event.getView().getTopInventory().getHolder() instanceof GuiHolder holder)) return;
        // Only clicks in the menu itself are handled; clicks in the lower inventory return before
        // the cancel.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) {
            return;
        }

        event.setCancelled(true);

        // The team is fetched by name on every click, because it may have been removed while the
        // menu was open.
        Team team = plugin.getTeamManager().getTeams().get(holder.teamName);
        if (team == null) {
            player.closeInventory();
            ColorUtil.sendPrefixed(player, plugin, "&cTeam wurde nicht gefunden.");
            return;
        }

        // Leadership is checked again on each click rather than taken from when the menu was
        // drawn.
        boolean canManage = player.getUniqueId().equals(team.getLeader());
        // Raw slots 0 to 53 equal the menu's own indices here, because clicks in the lower
        // inventory were filtered out above.
        int slot = event.getRawSlot();

        if (holder.view == Screen.MAIN) {
            if (!canManage) return;

            if (slot == 20) {
                openRequestsMenu(player, team);
            } else if (slot == 24) {
                openKickMenu(player, team);
            }
            return;
        }

        // Slot 49 on either list screen returns to the main menu, even for non-leaders.
        if (slot == 49) {
            openTeamMenu(player);
            return;
        }

        if (!canManage) {
            return;
        }

        // Background panes, placeholders and the back button have no entry, so they give null and
        // do nothing.
        UUID target = holder.slotPlayers.get(slot);
        if (target == null) {
            return;
        }

        OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(target);
        if (holder.view == Screen.REQUESTS) {
            ColorUtil.sendPrefixed(player, plugin, plugin.getTeamManager().acceptRequest(player, targetPlayer));
            // Reopening redraws the list from the current request set.
            openRequestsMenu(player, team);
            return;
        }

        if (holder.view == Screen.KICK) {
            ColorUtil.sendPrefixed(player, plugin, plugin.getTeamManager().kickPlayer(player, targetPlayer));

            // The team is looked up again after the kick; if it is gone, the menu closes rather
            // than drawing for a missing team.
            Team refreshed = plugin.getTeamManager().getTeams().get(holder.teamName);
            if (refreshed == null) {
                player.closeInventory();
                return;
            }
            openKickMenu(player, refreshed);
        }
    }

    private void fillBackground(Inventory inv) {
        // Every slot starts as a black pane with a blank name; the real items then overwrite their
        // slots.
        ItemStack pane = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, pane);
        }
    }

    private ItemStack createPlayerHead(OfflinePlayer owner, String name, String... lore) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(owner);
            meta.setDisplayName(ColorUtil.colorize(name));
            // Lore is set only when lines are given, so a call without any leaves the item with no
            // lore.
            if (lore != null && lore.length > 0) {
                List<String> loreList = new ArrayList<>();
                for (String line : lore) {
                    loreList.add(ColorUtil.colorize(line));
                }
                meta.setLore(loreList);
            }
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ColorUtil.colorize(name));
            if (lore != null && lore.length > 0) {
                List<String> loreList = new ArrayList<>();
                for (String line : lore) {
                    loreList.add(ColorUtil.colorize(line));
                }
                meta.setLore(loreList);
            }
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }

    // Springt am rechten Rand zur zweiten Spalte der naechsten Reihe.
    private int nextSlot(int current) {
        // For example, 16 becomes 17, and since 17 % 9 == 8 it moves on to 19.
        int next = current + 1;
        if (next % 9 == 8) {
            next += 2;
        }
        return next;
    }

    private String getPlayerName(UUID uuid) {
        // A null leader shows as "-", and a UUID with no known name shows as its string form.
        if (uuid == null) return "-";
        OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
        return player.getName() == null ? uuid.toString() : player.getName();
    }
}
