/*
 * Provides a chest-inventory admin menu for building, spawning and managing airdrops. Each screen
 * is opened with a MenuHolder that records its type, page and which slot points at which airdrop
 * id, so onClick can route a click to the right screen's logic. A per-player Session carries the
 * confirmed item stacks, the edited settings, the last page of the active list and a flag for the
 * items-to-settings handover across screens. The flow runs from main menu to items menu to
 * settings menu, and the spawn button passes a copy of the items and a snapshot of the settings to
 * the airdrop manager. onClose gives items back when a menu is left without spawning.
 */
package airdrop;

import com.zennotor.alarm.MinecraftAlarm;

import app.messages.ColorUtil;
import app.messages.MessageSender;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Interactive airdrop menu. The admin collects item stacks inside the first
 * 27 slots, configures the settings, and can later browse / manage every
 * currently active airdrop with coordinates, remaining time, teleport and
 * delete actions.
 */
public class AirdropMenu implements Listener {

    /**
     * Cycle order for the block under the chest; the leading null means no block. The settings
     * click at slot 23 steps through this list by index and wraps, so null follows GRAVEL.
     */
    private static final List<Material> underBlocks = Arrays.asList(
            null, Material.IRON_BLOCK, Material.GOLD_BLOCK, Material.DIAMOND_BLOCK,
            Material.EMERALD_BLOCK, Material.NETHERITE_BLOCK, Material.REDSTONE_BLOCK,
            Material.LAPIS_BLOCK, Material.OBSIDIAN, Material.CRYING_OBSIDIAN,
            Material.STONE, Material.COBBLESTONE, Material.OAK_PLANKS,
            Material.SAND, Material.GRAVEL
    );

    /** Slots 0-26 of the items menu hold the airdrop contents. */
    private static final int MAX_ITEMS = 27;

    /** Interior slots used to list active airdrops (paged menu). */
    private static final int[] airdropSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};

    /** Inset slots used to show the most recently spawned airdrops. */
    private static final int[] recentSlots = {28, 29, 30, 32, 33, 34};

    /**
     * Day.month and hour:minute:second, used for the spawn time of recent entries.
     */
    private static final DateTimeFormatter TIME_FORMAT =
            DateTimeFormatter.ofPattern("dd.MM HH:mm:ss");

    private final MinecraftAlarm plugin;

    /** Per-player session state (items menu contents + settings). */
    private final Map<UUID, Session> sessions = new HashMap<>();

    public AirdropMenu(MinecraftAlarm plugin) {
        this.plugin = plugin;
    }

    // -------------------------------------------------------------------------
    //  Menus
    // -------------------------------------------------------------------------

    public void openMainMenu(Player player) {
        // The holder is built first so the loop below can record which slot maps to which recent
        // airdrop id.
        MenuHolder holder = new MenuHolder(MenuType.MAIN, 0);
        Inventory inv = Bukkit.createInventory(holder, 54, ColorUtil.colorize("&8Airdrop"));
        // Covers every slot with panes; the buttons set afterwards overwrite single slots.
        fillBorder(inv);

        inv.setItem(20, buildItem(Material.CHEST, "&a&lAirdrop Spawnen", true,
                "&7Lege eigene Items fest und stelle",
                "&7den Airdrop im neuen System ein."));

        inv.setItem(24, buildItem(Material.COMPASS, "&b&lAktive Airdrops", false,
                "&7Verwalte aktuell gespawnte Airdrops.",
                "&8- Details ansehen",
                "&8- Hinteleportieren",
                "&8- Löschen"));

        inv.setItem(39, buildItem(Material.BOOK, "&6&lZuletzt gespawnte Airdrops", false,
                "&7Klicke einen Eintrag an, um denselben",
                "&7Airdrop erneut zu spawnen."));

        List<AirdropData.RecentAirdrop> recent = plugin.getAirdropManager().getRecentAirdrops();
        // At most six entries appear because only six inset slots exist; any further recent
        // airdrops are not shown.
        int shown = Math.min(recentSlots.length, recent.size());
        for (int i = 0; i < shown; i++) {
            AirdropData.RecentAirdrop entry = recent.get(i);
            Location loc = entry.getLocation();
            // Spawn time is held as epoch milliseconds and shown in the server's default time
            // zone.
            String time = TIME_FORMAT.format(
                    Instant.ofEpochMilli(entry.getSpawnedAt()).atZone(java.time.ZoneId.systemDefault())
            );
            ItemStack icon = buildItem(Material.CHEST, "&e&l" + entry.getName(), false,
                    "&7Gespawnt: &f" + time,
                    "&7Items: &f" + entry.getItemCount(),
                    "&7Welt: &f" + (loc.getWorld() == null ? "-" : loc.getWorld().getName()),
                    "&7X: &f" + loc.getBlockX() + "  &7Y: &f" + loc.getBlockY() + "  &7Z: &f" + loc.getBlockZ(),
                    " ",
                    "&aKlick: &fDiesen Airdrop erneut spawnen");

            int slot = recentSlots[i];
            inv.setItem(slot, icon);
            // onClick looks up this slot in slotActions to find which template to respawn.
            holder.slotActions.put(slot, entry.getId());
        }
        // Slot 31 sits between the two groups of recent slots, so the placeholder never overlaps
        // an entry.
        if (recent.isEmpty()) {
            inv.setItem(31, buildItem(Material.GRAY_DYE, "&7Noch keine letzten Airdrops", false,
                    "&7Sobald ein Airdrop gespawnt wurde,", "&7erscheint er hier im Verlauf."));
        }

        inv.setItem(49, buildItem(Material.BARRIER, "&cSchließen", false));

        player.openInventory(inv);
    }

    /**
     * Opens a fresh view each time, showing clones of the session items so that moving stacks in
     * the menu does not change the stored list directly.
     */
    private void openItemsMenu(Player player) {
        Session session = session(player);
        Inventory inv = Bukkit.createInventory(
                new MenuHolder(MenuType.ITEMS, 0), 54,
                ColorUtil.colorize("&8Airdrop &7- &fItems")
        );

        ItemStack glass = namedItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Slots 27 to 53 become filler, and onClick cancels clicks there, so only the 27 content
        // slots accept items.
        for (int i = MAX_ITEMS; i < 54; i++) {
            inv.setItem(i, glass);
        }

        // When the admin comes back from settings, the confirmed items are laid out again here;
        // coming from the main menu the list has just been cleared, so the slots start empty.
        for (int i = 0; i < session.items.size() && i < MAX_ITEMS; i++) {
            inv.setItem(i, session.items.get(i).clone());
        }

        inv.setItem(45, namedItem(Material.ARROW, "&eZurück zum Hauptmenü",
                "&7Die Items werden zurückgegeben."));
        inv.setItem(49, namedItem(Material.BARRIER, "&cAbbrechen",
                "&7Schließt das Menü und gibt Items zurück."));
        inv.setItem(50, buildItem(Material.LIME_CONCRETE, "&a&lWeiter zu Einstellungen", true,
                "&7Alle Item-Stacks landen garantiert",
                "&7im Airdrop-Chest."));
        inv.setItem(53, buildItem(Material.BOOK, "&fHinweis", false,
                "&7Lege bis zu " + MAX_ITEMS + " Item-Stacks ein.",
                "&7Verzauberungen bleiben erhalten."));

        player.openInventory(inv);
    }

    /**
     * Every settings click rebuilds this whole inventory from the session, so the lore always
     * shows the current values.
     */
    private void openSettingsMenu(Player player) {
        Session session = session(player);
        AlarmSettings s = session.settings;
        Inventory inv = Bukkit.createInventory(
                new MenuHolder(MenuType.SETTINGS, 0), 54,
                ColorUtil.colorize("&8Airdrop &7- &fEinstellungen")
        );
        fillBorder(inv);

        inv.setItem(10, namedItem(Material.MAP, "&6&lOrts-Nachricht",
                "&7Wo die Koordinaten gesendet werden.",
                "&7Channel: &e" + s.getChatChannel().name(),
                "&eKlick zum Wechseln"));

        inv.setItem(12, namedItem(Material.PLAYER_HEAD, "&6&lFinder-Nachricht",
                "&7Wenn jemand den Airdrop zuerst öffnet.",
                "&7Channel: &e" + s.getAlertChannel().name(),
                "&7NONE = deaktiviert",
                "&eKlick zum Wechseln"));

        inv.setItem(14, namedItem(
                s.isHologramEnabled() ? Material.LIME_CONCRETE : Material.RED_CONCRETE,
                "&e&lHologram",
                "&7Zeigt den Despawn-Timer über dem Chest.",
                "&7Status: " + (s.isHologramEnabled() ? "&aAktiv" : "&cInaktiv"),
                "&eKlick zum Umschalten"));

        inv.setItem(16, namedItem(dimensionMaterial(s.getDimension()), "&b&lDimension",
                "&7In welcher Welt der Airdrop spawnt.",
                "&7Aktuell: &f" + s.getDimension().getDisplayName(),
                "&eKlick zum Wechseln"));

        inv.setItem(19, namedItem(Material.COMPASS, "&b&lMin Radius",
                "&7Mindestabstand zum Weltzentrum.",
                "&7Aktuell: &f" + s.getMinRadius() + " Blöcke",
                "&7L-Klick: &f-50   &7R-Klick: &f+50",
                "&7Shift-L: &f-200  &7Shift-R: &f+200"));

        inv.setItem(21, namedItem(Material.SPYGLASS, "&b&lMax Radius",
                "&7Maximaler Abstand zum Weltzentrum.",
                "&7Aktuell: &f" + s.getMaxRadius() + " Blöcke",
                "&7L-Klick: &f-50   &7R-Klick: &f+50",
                "&7Shift-L: &f-200  &7Shift-R: &f+200"));

        // A null under-block is shown as a barrier labelled as none, because a null Material
        // cannot be an item.
        Material underBlockIcon = s.getUnderBlock() == null ? Material.BARRIER : s.getUnderBlock();
        String underBlockLabel = s.getUnderBlock() == null ? "&7(kein)" : "&f" + s.getUnderBlock().name();
        inv.setItem(23, namedItem(underBlockIcon, "&d&lUnterblock",
                "&7Block unter dem Airdrop-Chest.",
                "&7Aktuell: " + underBlockLabel,
                "&eKlick zum Weiterschalten"));

        inv.setItem(25, namedItem(Material.CLOCK, "&e&lDespawn-Zeit",
                "&7Nach wie vielen Minuten der Chest",
                "&7automatisch entfernt wird.",
                "&7Aktuell: &f" + s.getDuration() + " Minuten",
                "&7L-Klick: &f-1 min   &7R-Klick: &f+1 min",
                "&7Shift-L: &f-5 min   &7Shift-R: &f+5 min"));

        // Shows only the number of confirmed stacks; the stacks themselves stay in the session.
        inv.setItem(31, namedItem(Material.CHEST, "&fItem-Vorschau",
                "&7" + session.items.size() + " Item-Stack(s) festgelegt.",
                "&8Zurück zu Items, um sie zu ändern."));

        inv.setItem(45, namedItem(Material.ARROW, "&eZurück zu Items"));
        inv.setItem(49, namedItem(Material.BARRIER, "&cSchließen"));
        inv.setItem(50, buildItem(Material.LIME_DYE, "&a&lAirdrop Spawnen", true,
                "&7Spawnt den Airdrop mit den",
                "&7konfigurierten Items und Einstellungen.",
                "&8Items: &f" + session.items.size()));

        player.openInventory(inv);
    }

    /**
     * Pages through the active airdrops 21 at a time and clamps the requested page, so callers may
     * pass a page that is out of range.
     */
    private void openActiveMenu(Player player, int requestedPage) {
        List<AirdropData.ActiveAirdrop> active = plugin.getAirdropManager().getActiveAirdrops();
        // Index of the last page. With 0 airdrops (−1)/21 truncates to 0, 21 airdrops give 20/21 =
        // 0 (one page), and 22 give 1 (two pages).
        int maxIndex = Math.max(0, (active.size() - 1) / airdropSlots.length);
        // Clamping lets the next-page button pass page + 1 freely; on the last page it simply
        // shows that page again.
        int page = Math.max(0, Math.min(requestedPage, maxIndex));

        MenuHolder holder = new MenuHolder(MenuType.ACTIVE, page);
        Inventory inv = Bukkit.createInventory(holder, 54,
                ColorUtil.colorize("&8Aktive Airdrops &7(" + (page + 1) + "/" + (maxIndex + 1) + ")"));
        fillBorder(inv);

        // Example: page 1 covers list indexes 21 to 41, cut short at the list size.
        int start = page * airdropSlots.length;
        int end = Math.min(active.size(), start + airdropSlots.length);
        int slotIndex = 0;
        for (int i = start; i < end; i++) {
            AirdropData.ActiveAirdrop airdrop = active.get(i);
            Location loc = airdrop.getLocation();
            ItemStack icon = buildItem(Material.CHEST, "&6&l" + airdrop.getName(), false,
                    "&7Welt: &f" + (loc.getWorld() == null ? "-" : loc.getWorld().getName()),
                    "&7X: &f" + loc.getBlockX() + "  &7Y: &f" + loc.getBlockY() + "  &7Z: &f" + loc.getBlockZ(),
                    "&7Restzeit: &e" + airdrop.getRemainingSeconds() + "s",
                    " ",
                    "&aLinksklick: &fTeleport",
                    "&cRechtsklick: &fLöschen");

            // slotIndex starts at 0 on every page, so each page fills the slots from the top left.
            int targetSlot = airdropSlots[slotIndex++];
            inv.setItem(targetSlot, icon);
            // Remembers the airdrop id behind the slot for teleport or delete clicks.
            holder.slotActions.put(targetSlot, airdrop.getId());
        }

        if (active.isEmpty()) {
            inv.setItem(22, buildItem(Material.GRAY_DYE, "&7Keine aktiven Airdrops", false,
                    "&7Aktuell ist kein Airdrop gespawnt."));
        }

        inv.setItem(45, namedItem(Material.ARROW, "&eVorherige Seite"));
        inv.setItem(49, namedItem(Material.BARRIER, "&cZurück zum Hauptmenü"));
        inv.setItem(53, namedItem(Material.ARROW, "&eNächste Seite"));

        player.openInventory(inv);
    }

    /**
     * The id is stored in slotActions under slot 11 even when the airdrop is gone, so the yes
     * button still carries it and the manager's removeAirdrop decides what happens.
     */
    private void openConfirmDelete(Player player, String id, int parentPage) {
        AirdropData.ActiveAirdrop entry = plugin.getAirdropManager().getActiveAirdrops().stream()
                .filter(airdrop -> airdrop.getId().equals(id))
                .findFirst()
                .orElse(null);

        // The parent page goes into the holder so that both yes and no return to the same page of
        // the active list.
        MenuHolder holder = new MenuHolder(MenuType.CONFIRM_DELETE, parentPage);
        holder.slotActions.put(11, id);
        Inventory inv = Bukkit.createInventory(holder, 27,
                ColorUtil.colorize("&4Airdrop wirklich löschen?"));
        fillBorder(inv);

        // The airdrop can vanish between the list view and this screen, so the icon falls back to
        // a barrier.
        if (entry != null) {
            Location loc = entry.getLocation();
            inv.setItem(13, buildItem(Material.CHEST, "&6&l" + entry.getName(), false,
                    "&7X: &f" + loc.getBlockX() + "  &7Y: &f" + loc.getBlockY() + "  &7Z: &f" + loc.getBlockZ(),
                    "&7Restzeit: &e" + entry.getRemainingSeconds() + "s"));
        } else {
            inv.setItem(13, namedItem(Material.BARRIER, "&7Airdrop nicht mehr vorhanden"));
        }

        inv.setItem(11, buildItem(Material.TNT, "&c&lJa, Löschen", true,
                "&7Entfernt den Airdrop endgültig."));
        inv.setItem(15, buildItem(Material.LIME_CONCRETE, "&a&lNein, Abbrechen", false,
                "&7Zurück zur Airdrop-Verwaltung."));

        player.openInventory(inv);
    }

    // -------------------------------------------------------------------------
    //  Event handling
    // -------------------------------------------------------------------------

    @EventHandler(ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        // Clicks by anyone other than a player are ignored.
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Only inventories opened by this class carry a MenuHolder, so every other inventory is
        // left alone.
        if (!(event.getView().getTopInventory().getHolder() instanceof MenuHolder holder)) {
            return;
        }

        // Creates the session on first use, filled with the manager's default settings.
        Session session = session(player);

        // The items menu has to let stacks move, so it is handled before the blanket cancel below.
        if (holder.type == MenuType.ITEMS) {
            handleItemsClick(event, player, session);
            return;
        }

        // Clicks in the player's own inventory return before the cancel and are therefore not
        // cancelled.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) {
            return;
        }
        event.setCancelled(true);

        // In these menus the top inventory holds the raw slots, so raw slot numbers match the
        // setItem slots above.
        int slot = event.getRawSlot();
        switch (holder.type) {
            case MAIN -> {
                // Starting a new airdrop clears the item list of any earlier setup.
                if (slot == 20) {
                    session.items.clear();
                    openItemsMenu(player);
                } else if (slot == 24) {
                    // Reopens the active list on the page last viewed in this session.
                    openActiveMenu(player, session.page);
                } else if (slot == 49) {
                    player.closeInventory();
                } else {
                    // Clicked a recent-airdrop entry -> re-spawn the same airdrop.
                    String recentId = holder.slotActions.get(slot);
                    // Only slots filled with a recent entry have an id, so clicks on filler do
                    // nothing.
                    if (recentId != null) {
                        player.closeInventory();
                        ColorUtil.sendPrefixed(player, plugin, "&7Airdrop-Vorlage wird erneut gespawnt...");
                        plugin.getAirdropManager().respawnRecent(recentId,
                                () -> ColorUtil.sendPrefixed(player, plugin, "&aAirdrop erneut gespawnt."),
                                () -> ColorUtil.sendPrefixed(player, plugin, "&cAirdrop-Vorlage konnte nicht erneut gespawnt werden."));
                    }
                }
            }
            case SETTINGS -> {
                // A right click with or without shift counts as increase and a left click as
                // decrease; shift then picks the larger step.
                boolean isRight = event.getClick() == ClickType.RIGHT || event.getClick() == ClickType.SHIFT_RIGHT;
                boolean shift = event.isShiftClick();
                switch (slot) {
                    case 10 -> {
                        session.settings.setChatChannel(nextChannel(session.settings.getChatChannel()));
                        openSettingsMenu(player);
                    }
                    case 12 -> {
                        session.settings.setAlertChannel(nextChannel(session.settings.getAlertChannel()));
                        openSettingsMenu(player);
                    }
                    case 14 -> {
                        session.settings.setHologramEnabled(!session.settings.isHologramEnabled());
                        openSettingsMenu(player);
                    }
                    case 16 -> {
                        session.settings.setDimension(session.settings.getDimension().next());
                        openSettingsMenu(player);
                    }
                    case 19 -> {
                        // Example: min 100 with a shift-left click gives 100 − 200 = −100, clamped
                        // to 0.
                        int step = shift ? 200 : 50;
                        int value = session.settings.getMinRadius() + (isRight ? step : -step);
                        value = Math.max(0, value);
                        session.settings.setMinRadius(value);
                        // Raising the min radius above the max pushes the max up with it, keeping
                        // minRadius <= maxRadius. For example,
                        // min 300 and max 320 with right-click gives min 350 and max 350.
                        if (value > session.settings.getMaxRadius()) {
                            session.settings.setMaxRadius(value);
                        }
                        openSettingsMenu(player);
                    }
                    case 21 -> {
                        int step = shift ? 200 : 50;
                        int value = session.settings.getMaxRadius() + (isRight ? step : -step);
                        value = Math.max(0, value);
                        session.settings.setMaxRadius(value);
                        // The mirror case: max 100 and min 100 with a left click gives max 50 and
                        // min 50.
                        if (value < session.settings.getMinRadius()) {
                            session.settings.setMinRadius(value);
                        }
                        openSettingsMenu(player);
                    }
                    case 23 -> {
                        // A block not in the list gives index −1, and (−1 + 1) % 15 = 0 resets it
                        // to null.
                        int idx = underBlocks.indexOf(session.settings.getUnderBlock());
                        session.settings.setUnderBlock(underBlocks.get((idx + 1) % underBlocks.size()));
                        openSettingsMenu(player);
                    }
                    case 25 -> {
                        int step = shift ? 5 : 1;
                        int value = session.settings.getDuration() + (isRight ? step : -step);
                        // Duration never drops below one minute: 3 minutes with a shift-left click
                        // gives −2, raised to 1.
                        value = Math.max(1, value);
                        session.settings.setDuration(value);
                        openSettingsMenu(player);
                    }
                    // Opening the items menu closes this one with an OPEN_NEW reason, so onClose
                    // keeps the items in the session.
                    case 45 -> openItemsMenu(player);
                    // The explicit PLAYER reason is not OPEN_NEW or PLUGIN, so onClose hands the
                    // session items back.
                    case 49 -> player.closeInventory(InventoryCloseEvent.Reason.PLAYER);
                    case 50 -> {
                        // Reached when the session list was emptied, for example by a failed
                        // earlier spawn that returned the items.
                        if (session.items.isEmpty()) {
                            ColorUtil.sendPrefixed(player, plugin, "&cKeine Items festgelegt. Bitte lege zuerst Items ein.");
                            openItemsMenu(player);
                            return;
                        }
                        // The manager gets its own list, so later changes to the session list do
                        // not change what it spawns.
                        List<ItemStack> itemsCopy = new ArrayList<>(session.items);
                        // The callbacks keep to this spawn's list; items confirmed for a newer
                        // airdrop meanwhile stand in a new one.
                        List<ItemStack> confirmed = session.items;
                        // A snapshot, so that editing the settings after clicking does not affect
                        // this pending spawn.
                        AlarmSettings settings = copySettings(session.settings);
                        // Closed without a reason, unlike slot 49, so onClose does not give back
                        // the items being spawned.
                        player.closeInventory();
                        ColorUtil.sendPrefixed(player, plugin, "&7Suche Airdrop-Position, bitte warten...");
                        plugin.getAirdropManager().spawnAirdrop(itemsCopy, settings, () -> {
                            // Items are cleared on success. On failure they go back to the admin.
                            confirmed.clear();
                            ColorUtil.sendPrefixed(player, plugin, "&aAirdrop wurde erfolgreich gespawnt.");
                        }, () -> {
                            // The list variant of returnItems adds the stacks to the inventory,
                            // drops any overflow, and empties the list.
                            returnItems(player, confirmed);
                            ColorUtil.sendPrefixed(player, plugin, "&cAirdrop konnte nicht gespawnt werden.");
                        });
                    }
                    default -> {
                        // no-op
                    }
                }
            }
            case ACTIVE -> {
                if (slot == 45) {
                    // Never goes below page 0.
                    session.page = Math.max(0, holder.page - 1);
                    openActiveMenu(player, session.page);
                } else if (slot == 53) {
                    // Stored without an upper bound; openActiveMenu clamps it when the list is
                    // drawn.
                    session.page = holder.page + 1;
                    openActiveMenu(player, session.page);
                } else if (slot == 49) {
                    openMainMenu(player);
                } else {
                    // Filler and empty slots have no id and are ignored.
                    String id = holder.slotActions.get(slot);
                    if (id == null) {
                        return;
                    }
                    // Right click (with or without shift) asks for confirmation to delete; any
                    // other click teleports.
                    if (event.getClick() == ClickType.RIGHT || event.getClick() == ClickType.SHIFT_RIGHT) {
                        openConfirmDelete(player, id, holder.page);
                    } else {
                        // A false result means the manager could not teleport, so the list is
                        // redrawn without a stale entry.
                        if (plugin.getAirdropManager().teleportToAirdrop(player, id)) {
                            ColorUtil.sendPrefixed(player, plugin, "&aDu wurdest zum Airdrop teleportiert.");
                            player.closeInventory();
                        } else {
                            ColorUtil.sendPrefixed(player, plugin, "&cAirdrop nicht mehr vorhanden.");
                            openActiveMenu(player, holder.page);
                        }
                    }
                }
            }
            // Any click in this screen goes back to the active list; only the yes button at slot
            // 11 deletes first.
            case CONFIRM_DELETE -> {
                String id = holder.slotActions.get(11);
                if (slot == 11 && id != null) {
                    boolean removed = plugin.getAirdropManager().removeAirdrop(id);
                    ColorUtil.sendPrefixed(player, plugin,
                            removed ? "&cAirdrop wurde gelöscht." : "&cAirdrop nicht mehr vorhanden.");
                }
                // Syncs the session page so the main menu's active button returns to this page
                // later.
                session.page = holder.page;
                openActiveMenu(player, holder.page);
            }
            default -> {
                // no-op
            }
        }
    }

    /**
     * Lets the admin move stacks freely in the 27 content slots and in their own inventory, and
     * cancels everything else in favour of the footer buttons.
     */
    private void handleItemsClick(InventoryClickEvent event, Player player, Session session) {
        // Raw slots 0 to 53 are the menu and 54 upward are the player's inventory, so a
        // shift-click there passes the range test below and gets cancelled.
        int raw = event.getRawSlot();
        Inventory top = event.getView().getTopInventory();

        // Plain clicks inside the player's own inventory are allowed; shift-clicks fall through and get cancelled.
        if (event.getClickedInventory() != null
                && event.getClickedInventory().equals(player.getInventory())
                && !event.isShiftClick()) {
            return;
        }

        // Only the item slots 0-26 of the menu stay freely usable.
        if (raw >= 0 && raw < MAX_ITEMS) {
            return; // normal item manipulation inside the collection slots
        }
        // This also cancels clicks outside the window, whose raw slot is negative.
        event.setCancelled(true);

        switch (raw) {
            case 45 -> {
                // The stacks are taken from the live inventory, since the session list may not
                // match what the admin has placed.
                returnItems(player, top);
                // Clearing before the menu switch means the onClose triggered by the new inventory
                // finds nothing to give back.
                session.items.clear();
                openMainMenu(player);
            }
            case 49 -> {
                returnItems(player, top);
                session.items.clear();
                player.closeInventory();
            }
            case 50 -> {
                // Copies only non-empty slots, so gaps between stacks are removed and the list
                // length equals the stack count.
                List<ItemStack> collected = new ArrayList<>();
                for (int i = 0; i < MAX_ITEMS; i++) {
                    ItemStack item = top.getItem(i);
                    if (item != null && item.getType() != Material.AIR) {
                        collected.add(item.clone());
                    }
                }
                // The items menu stays open so the admin can add items.
                if (collected.isEmpty()) {
                    ColorUtil.sendPrefixed(player, plugin, "&cBitte lege zuerst mindestens ein Item ein.");
                    return;
                }
                // A new list is assigned rather than filling the old one, so a pending spawn
                // callback keeps its own list.
                session.items = collected;
                // Opening settings closes this menu, and the flag tells onClose not to also hand
                // back the originals left in the closed inventory, which would duplicate the
                // stacks.
                session.dirty = true;
                openSettingsMenu(player);
            }
            default -> {
                // Other slots in the footer are decorative; clicks are already cancelled.
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        if (!(event.getInventory().getHolder() instanceof MenuHolder holder)) {
            return;
        }
        // Closing the settings menu for good (escape, its close button or leaving; not a switch of
        // menus or the spawn's own close) hands back the items confirmed into the session.
        if (holder.type == MenuType.SETTINGS && event.getReason() != InventoryCloseEvent.Reason.OPEN_NEW
                && event.getReason() != InventoryCloseEvent.Reason.PLUGIN) {
            // The list variant also empties the session list, so a later close cannot give the
            // same stacks back twice.
            returnItems(player, session(player).items);
        }
        // Only the items menu holds real stacks in its slots, so the remaining menus need nothing
        // further here.
        if (holder.type != MenuType.ITEMS) {
            return;
        }
        // Read without creating a session, so a close does not create session state.
        Session session = sessions.get(player.getUniqueId());
        // When the admin confirmed the items with the "continue" button they were
        // already copied into the session, so skip the return.
        if (session != null && session.dirty) {
            // The flag is used only once: it covers the single close caused by opening settings.
            session.dirty = false;
            return;
        }
        // Stacks left in the menu on escape, or on a switch without confirming, go back to the
        // player.
        returnItems(player, event.getInventory());
        if (session != null) {
            session.items.clear();
        }
    }

    /**
     * Returns the collected items back to the player (inventory or dropped at
     * their location) and clears the slots of the given inventory.
     */
    private void returnItems(Player player, Inventory inv) {
        // Only the 27 content slots are scanned; the footer holds only menu buttons.
        for (int i = 0; i < MAX_ITEMS; i++) {
            ItemStack item = inv.getItem(i);
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            // The slot is emptied before the stack is handed over, so it is not held in both the
            // menu and the player's inventory.
            inv.setItem(i, null);
            // addItem returns the stacks that did not fit, and those are dropped at the player's
            // feet rather than lost.
            Map<Integer, ItemStack> overflow = player.getInventory().addItem(item);
            for (ItemStack rest : overflow.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), rest);
            }
        }
    }

    /** Hands items that stand only in a session back to the player and empties the list. */
    private void returnItems(Player player, List<ItemStack> items) {
        // Overflow stacks that do not fit in the inventory are dropped where the player stands.
        for (ItemStack rest : player.getInventory().addItem(items.toArray(new ItemStack[0])).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), rest);
        }
        // Emptying the list marks these items as handed back.
        items.clear();
    }

    // -------------------------------------------------------------------------
    //  Helpers
    // -------------------------------------------------------------------------

    private Session session(Player player) {
        // One session per player UUID, created on first use and kept in the map from then on.
        return sessions.computeIfAbsent(player.getUniqueId(), k -> {
            Session s = new Session();
            // Start from the manager's default settings.
            AlarmSettings persisted = plugin.getAirdropManager().getDefaultSettings();
            // Values are copied field by field into the session's own settings object, so menu
            // edits do not change the manager's defaults.
            s.settings.setChatChannel(persisted.getChatChannel());
            s.settings.setAlertChannel(persisted.getAlertChannel());
            s.settings.setMinRadius(persisted.getMinRadius());
            s.settings.setMaxRadius(persisted.getMaxRadius());
            s.settings.setDuration(persisted.getDuration());
            s.settings.setHologramEnabled(persisted.isHologramEnabled());
            s.settings.setUnderBlock(persisted.getUnderBlock());
            s.settings.setDimension(persisted.getDimension());
            return s;
        });
    }

    /**
     * Builds a separate AlarmSettings with the same eight values, used as the snapshot passed to a
     * spawn.
     */
    private AlarmSettings copySettings(AlarmSettings source) {
        AlarmSettings copy = new AlarmSettings();
        copy.setChatChannel(source.getChatChannel());
        copy.setAlertChannel(source.getAlertChannel());
        copy.setMinRadius(source.getMinRadius());
        copy.setMaxRadius(source.getMaxRadius());
        copy.setUnderBlock(source.getUnderBlock());
        copy.setDuration(source.getDuration());
        copy.setHologramEnabled(source.isHologramEnabled());
        copy.setDimension(source.getDimension());
        return copy;
    }

    private MessageSender.Channel nextChannel(MessageSender.Channel current) {
        MessageSender.Channel[] values = MessageSender.Channel.values();
        // Steps to the next constant by ordinal and wraps from the last back to the first.
        return values[(current.ordinal() + 1) % values.length];
    }

    private Material dimensionMaterial(AlarmSettings.Dimension dimension) {
        // A switch expression over the enum with no default must cover every constant, so these
        // three are all the dimensions.
        return switch (dimension) {
            case OVERWORLD -> Material.GRASS_BLOCK;
            case NETHER -> Material.NETHERRACK;
            case END -> Material.END_STONE;
        };
    }

    private void fillBorder(Inventory inv) {
        ItemStack pane = namedItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        ItemStack accent = namedItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        // Alternates black and gray panes by slot parity across the whole inventory, not only its
        // edge.
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, (i % 2 == 0) ? pane : accent);
        }
    }

    /**
     * Shorthand for a menu item without the glow effect.
     */
    private ItemStack namedItem(Material material, String name, String... lore) {
        return buildItem(material, name, false, lore);
    }

    private ItemStack buildItem(Material material, String name, boolean glow, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Items with no meta, such as air, come back as plain stacks without a name.
        if (meta != null) {
            meta.setDisplayName(ColorUtil.colorize(name));
            if (lore != null && lore.length > 0) {
                List<String> loreList = new ArrayList<>();
                for (String line : lore) {
                    loreList.add(ColorUtil.colorize(line));
                }
                meta.setLore(loreList);
            }
            if (glow) {
                // The true flag lets the enchantment ignore level limits; it only makes the item
                // glow, and its name is hidden by the flag below.
                meta.addEnchant(Enchantment.LUCK_OF_THE_SEA, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }
            // Hides attribute lines on every menu item, so the lore shows only the text set here.
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The five screens; onClick switches on this to choose the handler.
     */
    private enum MenuType {
        MAIN, ITEMS, SETTINGS, ACTIVE, CONFIRM_DELETE
    }

    /** Inventory holder used to identify which menu/action a click belongs to. */
    private static final class MenuHolder implements InventoryHolder {
        /**
         * The screen this inventory shows.
         */
        private final MenuType type;
        /**
         * Active-list page for ACTIVE, and the page to return to for CONFIRM_DELETE; 0 elsewhere.
         */
        private final int page;
        /**
         * Maps a slot to the airdrop id it acts on; filled only for slots that hold an entry.
         */
        private final Map<Integer, String> slotActions = new HashMap<>();

        private MenuHolder(MenuType type, int page) {
            this.type = type;
            this.page = page;
        }

        @Override
        public Inventory getInventory() {
            // The holder only tags the menu; onClick and onClose read the type and slot map and
            // never call this.
            return null;
        }
    }

    /** Per-player menu session state. */
    private static final class Session {
        /**
         * Confirmed stacks; replaced with a new list on each confirm and emptied when handed back
         * or spawned.
         */
        private List<ItemStack> items = new ArrayList<>();
        /**
         * The settings being edited, copied for each spawn.
         */
        private final AlarmSettings settings = new AlarmSettings();
        /**
         * Last page of the active list, reused when the main menu opens it again.
         */
        private int page;
        /** Set when the items were confirmed via the continue button. */
        private boolean dirty;
    }
}
