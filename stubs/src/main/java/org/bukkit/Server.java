// Stand-in for the Paper server (not Paper's code): the in-memory server and the host's part.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import standin.Console;
import standin.OfflineProfile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * The one server: worlds, players (every player ever seen is kept by UUID, so a returning player
 * keeps inventory and place), scheduler, plug-ins, commands and bans.
 */
public class Server {
    private final File folder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new ConcurrentHashMap<>();
    private final List<Player> online = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final BanList nameBans = new BanList();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final Logger logger = Console.logger("Server");
    private final java.util.Set<Player> dying = ConcurrentHashMap.newKeySet();

    public Server(File folder) {
        this.folder = folder;
        for (World w : List.of(new World("world", World.Environment.NORMAL),
                new World("world_nether", World.Environment.NETHER),
                new World("world_the_end", World.Environment.THE_END))) {
            worlds.put(w.getName(), w);
        }
    }

    /** The server folder; plug-in data folders are plugins/NAME under it. */
    public File getFolder() { return folder; }

    public Logger getLogger() { return logger; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public BanList getBanList(BanList.Type type) { return nameBans; }
    public int getMaxPlayers() { return 20; }
    public int getCurrentTick() { return (int) scheduler.getCurrentTick(); }

    // Worlds

    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    public World getWorld(String name) { return worlds.get(name); }

    /** Parses "minecraft:chest[facing=north]" and the like; the part in brackets is ignored. */
    public BlockData createBlockData(String data) {
        String name = data.replaceFirst("^minecraft:", "").replaceFirst("\\[.*$", "");
        return new BlockData(Material.valueOf(name.toUpperCase(java.util.Locale.ROOT)));
    }

    public Inventory createInventory(InventoryHolder holder, int size) { return new Inventory(holder, size, null); }
    public Inventory createInventory(InventoryHolder holder, int size, String title) { return new Inventory(holder, size, title); }

    /** One tick: the due tasks, then the worlds' clocks and borders. */
    public void tick() {
        scheduler.tick();
        worlds.values().forEach(World::tick);
    }

    // Players

    public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(online); }

    public Player getPlayer(UUID uuid) {
        for (Player p : online) if (p.getUniqueId().equals(uuid)) return p;
        return null;
    }

    public Player getPlayerExact(String name) {
        for (Player p : online) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** The online player of the exact name, else the first whose name starts with it. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        for (Player p : online) {
            if (p.getName().toLowerCase().startsWith(name.toLowerCase())) return p;
        }
        return null;
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player known = getKnownPlayer(name);
        return known != null ? known : new OfflineProfile(name, offlineUuid(name));
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player known = players.get(uuid);
        return known != null ? known : new OfflineProfile(null, uuid);
    }

    public OfflinePlayer[] getOfflinePlayers() { return players.values().toArray(new OfflinePlayer[0]); }

    public Entity getEntity(UUID uuid) {
        Player p = getPlayer(uuid);
        if (p != null) return p;
        for (World w : worlds.values()) {
            for (Entity e : w.getEntities()) if (e.getUniqueId().equals(uuid)) return e;
        }
        return null;
    }

    /** A player that has been on this server (online or not), by name ignoring case; or null. */
    public Player getKnownPlayer(String name) {
        for (Player p : players.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** The player of this name that has been here, or a new one (not online) kept from now on. */
    public Player getOrMakePlayer(String name) {
        Player player = getKnownPlayer(name);
        if (player == null) {
            player = new Player(name, offlineUuid(name), getWorlds().get(0).getSpawnLocation());
            players.put(player.getUniqueId(), player);
        }
        return player;
    }

    /** Offline mode's UUID for a name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a message to every online player and the console. */
    public void broadcast(String message) {
        for (Player p : online) p.sendMessage(message);
        console.sendMessage(message);
    }

    // Commands

    /** Registers the commands of a plug-in's plugin.yml, by name and by alias. */
    @SuppressWarnings("unchecked")
    public void registerCommands(Plugin plugin, Map<String, Map<String, Object>> declared) {
        declared.forEach((name, props) -> {
            List<String> aliases = new ArrayList<>();
            Object a = props.get("aliases");
            if (a instanceof List<?> list) list.forEach(o -> aliases.add(String.valueOf(o)));
            else if (a != null) aliases.add(String.valueOf(a));
            Object usage = props.get("usage");
            Object permission = props.get("permission");
            PluginCommand command = new PluginCommand(usage == null ? "/" + name : String.valueOf(usage),
                    permission == null ? null : String.valueOf(permission), plugin);
            commands.put(name.toLowerCase(), command);
            commands.put(plugin.getName().toLowerCase() + ":" + name.toLowerCase(), command);
            for (String alias : aliases) commands.putIfAbsent(alias.toLowerCase(), command);
        });
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    /** Runs a command line (without '/'); false when no such command exists. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) return false;
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        command.execute(sender, parts[0], args);
        return true;
    }

    // The host's part: joining, leaving, dying

    /** A player connects: login event (a refusal prints the kick), then online at spawn, join event. */
    public Player join(String name) {
        Player player = getOrMakePlayer(name);
        if (online.contains(player)) {
            Console.print("[Server] " + name + " is already online");
            return player;
        }
        PlayerLoginEvent login = new PlayerLoginEvent(player);
        if (nameBans.isBanned(name)) {
            login.disallow(PlayerLoginEvent.Result.KICK_BANNED, nameBans.getReason(name));
        } else if (online.size() >= getMaxPlayers()) {
            login.disallow(PlayerLoginEvent.Result.KICK_FULL, "The server is full!");
        }
        pluginManager.callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            Console.print("[" + name + "] kick: " + login.getKickMessage());
            return null;
        }
        online.add(player);
        PlayerJoinEvent join = new PlayerJoinEvent(player, "§e" + name + " joined the game");
        pluginManager.callEvent(join);
        if (join.getJoinMessage() != null) broadcast(join.getJoinMessage());
        return player;
    }

    /** A player leaves (quit or kick): quit event, then offline; the quit message is broadcast. */
    public void disconnect(Player player) {
        if (!online.contains(player)) return;
        PlayerQuitEvent quit = new PlayerQuitEvent(player, "§e" + player.getName() + " left the game");
        pluginManager.callEvent(quit);
        online.remove(player);
        if (quit.getQuitMessage() != null) broadcast(quit.getQuitMessage());
    }

    /**
     * A player dies: PlayerDeathEvent with the inventory as drops; the drops (as the event left
     * them) fall where the player died; the death message is broadcast; then
     * the player respawns at once at the world spawn (or where PlayerRespawnEvent says).
     */
    public void handleDeath(Player victim, Player killer) {
        if (!dying.add(victim)) return;
        try {
            die(victim, killer);
        } finally {
            dying.remove(victim);
        }
    }

    private void die(Player victim, Player killer) {
        Location place = victim.getLocation();
        victim.setKiller(killer);
        victim.setHealth(0);
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : victim.getInventory().getContents()) {
            if (item != null && !item.getType().isAir()) drops.add(item);
        }
        String message = killer != null ? victim.getName() + " was slain by " + killer.getName()
                : victim.getName() + " died";
        PlayerDeathEvent death = new PlayerDeathEvent(victim, drops, message);
        pluginManager.callEvent(death);
        for (ItemStack item : death.getDrops()) place.getWorld().dropItemNaturally(place, item);
        victim.getInventory().clear();
        if (death.getDeathMessage() != null) broadcast(death.getDeathMessage());
        // A player kicked while dying has left: no respawn event, but back at full health.
        if (!online.contains(victim)) {
            victim.setHealth(victim.getMaxHealth());
            return;
        }
        PlayerRespawnEvent respawn = new PlayerRespawnEvent(victim, getWorlds().get(0).getSpawnLocation());
        pluginManager.callEvent(respawn);
        victim.setHealth(victim.getMaxHealth());
        victim.setFoodLevel(20);
        victim.teleport(respawn.getRespawnLocation());
    }
}
