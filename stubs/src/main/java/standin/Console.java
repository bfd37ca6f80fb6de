// Stand-in for the Paper server (not Paper's code): the console start and the host's output.
package standin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Villager;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemMendEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The console start of the stand-in server, and the test entry.
 * <p>
 * {@code java -cp "stubs/target/paper-standin-1.21.1.jar:stubs/target/lib/*" standin.Console
 * [--dir DIR] --plugin PATH [--with PlaceholderAPI,TAB,FancyNpcs]}
 * <p>
 * --dir is the server folder and defaults to the current folder: the plug-in writes some files
 * relative to the working folder (AuditLog: plugins/MinecraftAlarm/audit_logs), so the start is
 * meant to run from inside the server folder (the README does {@code cd run}), where those paths
 * and the data folder DIR/plugins/NAME meet. --plugin is the plug-in jar or a classes folder
 * holding plugin.yml. Every standard-input line runs on the main thread between ticks (20 a
 * second); end of input disables the plug-ins and exits.
 */
public class Console {
    /** Every printed line, in order, so tests can read what the server showed. */
    public static final List<String> TRANSCRIPT = Collections.synchronizedList(new ArrayList<>());

    /** The stand-in plug-ins that --with can load beside the plug-in, by name. */
    private static final Map<String, String> STANDINS = Map.of(
            "TAB", "standin.TabPlugin",
            "PlaceholderAPI", "me.clip.placeholderapi.PlaceholderAPIPlugin",
            "FancyNpcs", "de.oliver.fancynpcs.api.FancyNpcsPlugin");

    private final Server server;
    private URLClassLoader loader;

    private Console(Server server) {
        this.server = server;
    }

    public static void print(String line) {
        // Colour codes are printed as '&' codes here, where Paper's console shows them as terminal
        // colours or strips them.
        String shown = line.replace('§', '&');
        System.out.println(shown);
        TRANSCRIPT.add(shown);
    }

    /** A logger that prints "[NAME] LEVEL: msg" through {@link #print}. */
    public static Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String msg = r.getParameters() == null ? r.getMessage()
                        : java.text.MessageFormat.format(r.getMessage(), r.getParameters());
                print("[" + name + "] " + r.getLevel() + ": " + msg);
                if (r.getThrown() != null) print("[" + name + "] " + r.getThrown());
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }

    public Server getServer() { return server; }

    // Start

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        File dir = new File(".");
        File plugin = null;
        List<String> with = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--dir" -> dir = new File(args[i + 1]);
                case "--plugin" -> plugin = new File(args[i + 1]);
                case "--with" -> with.addAll(List.of(args[i + 1].split(",")));
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        if (plugin == null) {
            System.err.println("Usage: standin.Console [--dir DIR] --plugin JAR|CLASSES [--with PlaceholderAPI,TAB,FancyNpcs]");
            System.exit(2);
        }
        Console console = start(dir, plugin, with);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String end = new String("end of input");
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                print("[Server] WARNING: console input failed: " + e);
            }
            lines.add(end);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        // 20 ticks a second; input is read only once the plug-in's start-up work is done, then one
        // line between two ticks.
        long started = System.nanoTime();
        long next = System.nanoTime();
        while (true) {
            console.server.tick();
            next += 50_000_000L;
            boolean starting = console.startupPending() && System.nanoTime() - started < 5_000_000_000L;
            String line = starting ? null : lines.poll();
            if (line == end) break;
            if (line != null) console.line(line);
            long wait = next - System.nanoTime();
            if (wait > 0) TimeUnit.NANOSECONDS.sleep(wait); else next = System.nanoTime();
        }
        console.tick(1);
        console.shutdown();
        System.exit(0);
    }

    /**
     * The test entry: the same start in this JVM, without the real-time ticker (time moves only with
     * {@link #tick} and "tick N" lines). Ticks are run until the plug-in's asynchronous start-up work
     * has finished (at most about 5 s of wall time).
     */
    public static Console boot(File serverDir, File pluginPath, String... withPlugins) {
        Console console = start(serverDir, pluginPath, List.of(withPlugins));
        long started = System.nanoTime();
        while (console.startupPending() && System.nanoTime() - started < 5_000_000_000L) {
            if (console.server.getScheduler().hasDueOneShots()) {
                console.server.tick();
            } else {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return console;
    }

    private boolean startupPending() {
        return server.getScheduler().hasDueOneShots() || server.getScheduler().getRunningAsync() > 0;
    }

    /**
     * Makes the server, loads the stand-in plug-ins named and the plug-in (its soft-dependencies
     * first: every stand-in comes before it) and enables them in that order.
     */
    private static Console start(File dir, File pluginPath, List<String> with) {
        Server server = new Server(dir);
        Bukkit.setServer(server);
        Console console = new Console(server);
        try {
            PluginMeta meta = readMeta(pluginPath);
            List<String> order = new ArrayList<>(meta.getPluginSoftDependencies().stream().filter(with::contains).toList());
            with.stream().filter(n -> !order.contains(n)).forEach(order::add);
            List<JavaPlugin> plugins = new ArrayList<>();
            for (String name : order) {
                String cls = STANDINS.get(name);
                if (cls == null) throw new IllegalArgumentException("No stand-in plug-in named " + name);
                Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
                if (name.equals("TAB")) commands.put("tab", Map.of("usage", "/tab reload"));
                plugins.add(console.load(new PluginMeta(name, cls, "standin", List.of(), commands),
                        Console.class.getClassLoader()));
            }
            console.loader = new URLClassLoader(new URL[]{pluginPath.getAbsoluteFile().toURI().toURL()},
                    Console.class.getClassLoader());
            plugins.add(console.load(meta, console.loader));
            for (JavaPlugin p : plugins) {
                print("[Server] INFO: Enabling " + p.getName() + " v" + p.getPluginMeta().getVersion());
                try {
                    server.getPluginManager().enablePlugin(p);
                } catch (Throwable t) {
                    print("[Server] SEVERE: Error occurred while enabling " + p.getName() + ": " + t);
                    t.printStackTrace();
                    server.getPluginManager().disablePlugin(p);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load " + pluginPath + ": " + e, e);
        }
        return console;
    }

    private static PluginMeta readMeta(File pluginPath) throws Exception {
        if (pluginPath.isDirectory()) {
            try (InputStream in = Files.newInputStream(new File(pluginPath, "plugin.yml").toPath())) {
                return PluginMeta.parse(in);
            }
        }
        try (JarFile jar = new JarFile(pluginPath)) {
            return PluginMeta.parse(jar.getInputStream(jar.getEntry("plugin.yml")));
        }
    }

    private JavaPlugin load(PluginMeta meta, ClassLoader classLoader) throws Exception {
        JavaPlugin.pendingMeta = meta;
        JavaPlugin.pendingDataFolder = new File(server.getFolder(), "plugins/" + meta.getName()).toPath().normalize().toFile();
        JavaPlugin plugin = (JavaPlugin) Class.forName(meta.getMainClass(), true, classLoader)
                .getDeclaredConstructor().newInstance();
        server.getPluginManager().addPlugin(plugin);
        server.registerCommands(plugin, meta.getCommands());
        plugin.onLoad();
        return plugin;
    }

    /** Runs n ticks at once. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    /** Disables every plug-in and clears the static state, so a next boot starts fresh. */
    public void shutdown() {
        server.getPluginManager().disablePlugins();
        server.getScheduler().shutdown();
        Bukkit.setServer(null);
        TRANSCRIPT.clear();
        try {
            if (loader != null) loader.close();
        } catch (Exception ignored) {
        }
    }

    // Lines

    /** Runs one console line: a directive of the stand-in (join, as, hit ...) or a console command. */
    public void line(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty()) return;
        try {
            switch (w[0].toLowerCase()) {
                case "join" -> server.join(w[1]);
                case "quit" -> server.disconnect(player(w[1]));
                case "op" -> {
                    server.getOrMakePlayer(w[1]).setOp(true);
                    print("[Server] Made " + w[1] + " a server operator");
                }
                case "as" -> {
                    String[] parts = line.trim().split("\\s+", 3);
                    as(player(w[1]), parts.length > 2 ? parts[2] : "");
                }
                case "hit" -> hurt(new EntityDamageByEntityEvent(player(w[1]), player(w[2]), EntityDamageEvent.DamageCause.ENTITY_ATTACK,
                        w.length > 3 ? Double.parseDouble(w[3]) : 1.0), player(w[1]));
                case "damage" -> hurt(new EntityDamageEvent(player(w[1]), EntityDamageEvent.DamageCause.valueOf(w[2].toUpperCase()),
                        w.length > 3 ? Double.parseDouble(w[3]) : 1.0), null);
                case "kill" -> kill(player(w[1]), w.length > 2 ? player(w[2]) : null);
                case "hunger" -> hunger(player(w[1]));
                case "portal" -> portal(player(w[1]), w[2].equalsIgnoreCase("end") ? World.Environment.THE_END : World.Environment.NETHER);
                case "tp" -> tp(player(w[1]), w[2], Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
                case "break" -> breakBlock(player(w[1]), block(player(w[1]), w, 2));
                case "place" -> place(player(w[1]), Material.valueOf(w[2].toUpperCase()), block(player(w[1]), w, 3));
                case "use" -> use(player(w[1]), w.length > 4 ? block(player(w[1]), w, 2) : null);
                case "hold" -> player(w[1]).getInventory().setItemInMainHand(item(w, 2));
                case "pickup" -> pickup(player(w[1]), item(w, 2));
                case "drop" -> drop(player(w[1]));
                case "eat" -> eat(player(w[1]));
                case "shoot" -> shoot(player(w[1]));
                case "mend" -> server.getPluginManager().callEvent(new PlayerItemMendEvent(player(w[1]),
                        player(w[1]).getInventory().getItemInMainHand(), EquipmentSlot.HAND, 1));
                case "trade" -> trade(player(w[1]));
                case "smith" -> smith(player(w[1]));
                case "craft" -> craft(player(w[1]), Material.valueOf(w[2].toUpperCase()));
                case "open" -> player(w[1]).openInventory(player(w[2]).getInventory());
                case "click" -> click(player(w[1]), Integer.parseInt(w[2]), w.length > 3 ? w[3].toLowerCase() : "left");
                case "close" -> player(w[1]).closeInventory(InventoryCloseEvent.Reason.PLAYER);
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "look" -> look(player(w[1]));
                case "tab" -> tab(player(w[1]), line.stripLeading().split("\\s+", 3)[2]);
                default -> {
                    if (!server.dispatchCommand(server.getConsoleSender(), line.trim())) {
                        server.getConsoleSender().sendMessage("Unknown command. Type \"/help\" for help.");
                    }
                }
            }
        } catch (NoSuchPlayer e) {
            print("[Server] " + e.getMessage());
        } catch (RuntimeException e) {
            print("[Server] WARNING: Could not run \"" + line + "\": " + e);
            e.printStackTrace();
        }
    }

    private static class NoSuchPlayer extends RuntimeException {
        NoSuchPlayer(String name) {
            super(name + " is not online");
        }
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new NoSuchPlayer(name);
        return p;
    }

    private Block block(Player p, String[] w, int at) {
        return p.getWorld().getBlockAt(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    /** A command when it starts with '/', else chat. */
    private void as(Player p, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent pre = new PlayerCommandPreprocessEvent(p, text);
            server.getPluginManager().callEvent(pre);
            if (pre.isCancelled()) return;
            if (!server.dispatchCommand(p, pre.getMessage().substring(1))) {
                p.sendMessage("Unknown command. Type \"/help\" for help.");
            }
            return;
        }
        // Fired here on the main thread and on its own; Paper fires chat events off the main
        // thread and also fires its AsyncChatEvent.
        AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(p, text, new HashSet<>(server.getOnlinePlayers()));
        server.getPluginManager().callEvent(chat);
        if (chat.isCancelled()) return;
        String formatted = String.format(chat.getFormat(), p.getDisplayName(), chat.getMessage());
        for (Player r : chat.getRecipients()) r.sendMessage(formatted);
    }

    /** The damage event, then the damage; at 0 health the player is killed (by the killer, if one hit). */
    private void hurt(EntityDamageEvent event, Player killer) {
        Player victim = (Player) event.getEntity();
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        // Takes the raw event damage off health, without the armour, resistance or absorption
        // reductions the real server applies.
        double health = victim.getHealth() - event.getDamage();
        if (health > 0) victim.setHealth(health); else kill(victim, killer);
    }

    /** A held totem fires EntityResurrectEvent: not cancelled, it is used up and the player lives on 1 health; else death and respawn. */
    private void kill(Player victim, Player killer) {
        ItemStack hand = victim.getInventory().getItemInMainHand();
        // Only the main hand is checked here; vanilla also resurrects a player holding a totem in
        // the off hand.
        if (hand.getType() == Material.TOTEM_OF_UNDYING) {
            EntityResurrectEvent event = new EntityResurrectEvent(victim, EquipmentSlot.HAND);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                useOne(victim, hand);
                // Vanilla resurrection also clears the player's effects and grants regeneration,
                // absorption and fire resistance; here only health is set.
                victim.setHealth(1);
                return;
            }
        }
        server.handleDeath(victim, killer);
    }

    /** The food level drops by one unless the event is cancelled. */
    private void hunger(Player p) {
        FoodLevelChangeEvent event = new FoodLevelChangeEvent(p, Math.max(0, p.getFoodLevel() - 1));
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) p.setFoodLevel(event.getFoodLevel());
    }

    /** Steps into a portal of that dimension: to its spawn, or from inside it back to the first world's. */
    private void portal(Player p, World.Environment dimension) {
        World to = p.getWorld().getEnvironment() == dimension ? server.getWorlds().get(0)
                : server.getWorlds().stream().filter(world -> world.getEnvironment() == dimension).findFirst().orElseThrow();
        // The target is always that world's spawn here; the real server scales Nether coordinates
        // by eight and finds or builds a portal, and sends End arrivals to the obsidian platform.
        PlayerPortalEvent event = new PlayerPortalEvent(p, p.getLocation(), to.getSpawnLocation());
        server.getPluginManager().callEvent(event);
        p.arrive(event);
    }

    /** Player.teleport fires PlayerTeleportEvent (and PlayerChangedWorldEvent). */
    private void tp(Player p, String worldName, double x, double y, double z) {
        World world = server.getWorld(worldName);
        if (world == null) {
            print("[Server] No world named " + worldName);
            return;
        }
        Location from = p.getLocation();
        p.teleport(new Location(world, x, y, z, from.getYaw(), from.getPitch()), PlayerTeleportEvent.TeleportCause.COMMAND);
    }

    private void breakBlock(Player p, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, p);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        Material type = block.getType();
        block.setType(Material.AIR);
        // The block's own material drops whatever the tool, and the event's drop-items flag is not
        // read; in vanilla, drops follow the block's loot table, and setDropItems(false)
        // suppresses them.
        if (!type.isAir()) block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
    }

    /** MATERIAL [N] [ENCHANTMENT:LEVEL] from word at on. */
    private static ItemStack item(String[] w, int at) {
        ItemStack item = new ItemStack(Material.valueOf(w[at].toUpperCase()), w.length > at + 1 ? Integer.parseInt(w[at + 1]) : 1);
        if (w.length > at + 2) {
            String[] enchantment = w[at + 2].split(":");
            ItemMeta meta = item.getItemMeta();
            meta.addEnchant(Enchantment.getByName(enchantment[0].toUpperCase()), Integer.parseInt(enchantment[1]), true);
            item.setItemMeta(meta);
        }
        return item;
    }

    /** Takes one of the held stack (not in creative mode). */
    private static void useOne(Player p, ItemStack hand) {
        if (p.getGameMode() == GameMode.CREATIVE) return;
        hand.setAmount(hand.getAmount() - 1);
        p.getInventory().setItemInMainHand(hand.getAmount() > 0 ? hand : null);
    }

    private void place(Player p, Material type, Block block) {
        BlockState replaced = block.getState();
        ItemStack hand = p.getInventory().getItemInMainHand();
        boolean held = hand != null && hand.getType() == type;
        ItemStack inHand = held ? hand : new ItemStack(type);
        block.setType(type);
        BlockPlaceEvent event = new BlockPlaceEvent(block, inHand, p);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            replaced.update(true, false);
        } else if (held) {
            useOne(p, hand);
        }
    }

    private void use(Player p, Block block) {
        server.getPluginManager().callEvent(new PlayerInteractEvent(p,
                block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK, p.getInventory().getItemInMainHand(), block,
                block == null ? null : BlockFace.UP, EquipmentSlot.HAND));
    }

    /** The item lies at the player's feet; not cancelled, it goes into the inventory. */
    private void pickup(Player p, ItemStack stack) {
        Item item = p.getWorld().dropItem(p.getLocation(), stack);
        EntityPickupItemEvent event = new EntityPickupItemEvent(p, item, 0);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        item.remove();
        // Whatever does not fit is lost here, because addItem's leftovers are ignored; the real
        // server leaves them lying on the ground.
        p.getInventory().addItem(stack);
    }

    /** One of the held stack lands at the player's feet; a cancelled drop stays in the hand. */
    private void drop(Player p) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand.getType().isAir()) return;
        ItemStack one = hand.clone();
        one.setAmount(1);
        Item item = p.getWorld().dropItem(p.getLocation(), one);
        PlayerDropItemEvent event = new PlayerDropItemEvent(p, item);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) item.remove(); else useOne(p, hand);
    }

    /** Eats or drinks the held item: one is used up; milk clears each effect (EntityPotionEffectEvent, CLEARED). */
    private void eat(Player p) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand.getType().isAir()) return;
        PlayerItemConsumeEvent event = new PlayerItemConsumeEvent(p, hand.clone(), EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        if (hand.getType() == Material.MILK_BUCKET) {
            for (PotionEffect effect : p.getActivePotionEffects()) {
                EntityPotionEffectEvent cleared = new EntityPotionEffectEvent(p, effect, null, EntityPotionEffectEvent.Action.CLEARED);
                server.getPluginManager().callEvent(cleared);
                if (!cleared.isCancelled()) p.removePotionEffect(effect.getType());
            }
        }
        // Eating restores no food or saturation here, and a milk bucket is used up outright, where
        // vanilla gives back an empty bucket.
        useOne(p, hand);
    }

    /** Shoots the held bow or crossbow: an arrow, or a rocket from a crossbow when the player carries one. */
    private void shoot(Player p) {
        ItemStack bow = p.getInventory().getItemInMainHand();
        if (bow.getType() != Material.BOW && bow.getType() != Material.CROSSBOW) return;
        boolean rocket = bow.getType() == Material.CROSSBOW && Arrays.stream(p.getInventory().getContents())
                .anyMatch(item -> item != null && item.getType() == Material.FIREWORK_ROCKET);
        Entity projectile = rocket ? new Firework(p.getEyeLocation()) : new Projectile(EntityType.ARROW, p.getEyeLocation());
        // Nothing is launched and no ammunition is taken, so cancelling the event changes nothing
        // here; on the real server cancelling stops the shot.
        server.getPluginManager().callEvent(new EntityShootBowEvent(p, bow, projectile));
    }

    /** Right-clicks a villager of the player's world (one is spawned at the player if there is none). */
    private void trade(Player p) {
        Entity villager = p.getWorld().getEntities().stream().filter(Villager.class::isInstance).findFirst()
                .orElseGet(() -> p.getWorld().spawn(p.getLocation(), Villager.class));
        server.getPluginManager().callEvent(new PlayerInteractEntityEvent(p, villager));
    }

    /** Puts the held item into a netherite upgrade and prints the result slot. */
    private void smith(Player p) {
        Material upgraded = Material.matchMaterial(p.getInventory().getItemInMainHand().getType().name().replace("DIAMOND_", "NETHERITE_"));
        PrepareSmithingEvent event = new PrepareSmithingEvent(p.getOpenInventory(), upgraded == null ? null : new ItemStack(upgraded));
        server.getPluginManager().callEvent(event);
        print("[" + p.getName() + "] smithing result: " + (event.getResult() == null ? "none" : describe(event.getResult())));
    }

    /** Takes the result out of the crafting grid (CraftItemEvent); the grid is left as it was. */
    private void craft(Player p, Material result) {
        Inventory grid = p.getOpenInventory().getTopInventory();
        ItemStack before = grid.getItem(0);
        grid.setItem(0, new ItemStack(result));
        // Cancellation is not read, no ingredients are used and no result is given, unlike a real
        // craft.
        server.getPluginManager().callEvent(new CraftItemEvent(p.getOpenInventory(), ClickType.LEFT));
        grid.setItem(0, before);
    }

    /**
     * A click in the open inventory: the click event, then (not cancelled) the plain move: a
     * shift-click moves the stack to the other inventory, other clicks swap it with the cursor.
     */
    private void click(Player p, int rawSlot, String how) {
        InventoryView view = p.getOpenInventory();
        ClickType type = how.equals("shift") ? ClickType.SHIFT_LEFT : how.equals("right") ? ClickType.RIGHT : ClickType.LEFT;
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        server.getPluginManager().callEvent(event);
        Inventory inv = event.getClickedInventory();
        if (event.isCancelled() || inv == null) return;
        ItemStack item = inv.getItem(event.getSlot());
        if (type == ClickType.SHIFT_LEFT) {
            if (item == null) return;
            Inventory other = inv == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            Map<Integer, ItemStack> left = other.addItem(item);
            inv.setItem(event.getSlot(), left.isEmpty() ? null : left.get(0));
        } else {
            // A right click swaps the whole stack with the cursor here; a vanilla right click
            // picks up half a stack or puts down one item.
            inv.setItem(event.getSlot(), view.getCursor());
            view.setCursor(item);
        }
    }

    /** Prints what the player's screen shows. */
    private void look(Player p) {
        Location l = p.getLocation();
        String n = "[" + p.getName() + "] look: ";
        print(n + "at " + l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ()
                + ", " + p.getGameMode() + ", health " + p.getHealth() + ", food " + p.getFoodLevel() + ", walk speed " + p.getWalkSpeed());
        print(n + "tab name: " + p.getPlayerListName());
        for (String s : ("header: " + p.getPlayerListHeader() + " | footer: " + p.getPlayerListFooter()).split("\n")) print(n + s);
        if (p.getScoreboard() != null && p.getScoreboard().getObjective(org.bukkit.scoreboard.DisplaySlot.SIDEBAR) != null) {
            print(n + "sidebar: " + p.getScoreboard().getObjective(org.bukkit.scoreboard.DisplaySlot.SIDEBAR).getDisplayName());
            for (String s : p.getScoreboard().getSidebarLines()) print(n + "  " + s);
        }
        p.getActivePotionEffects().forEach(e -> print(n + "effect: " + e.getType().getName() + " " + (e.getAmplifier() + 1)
                + " (" + e.getDuration() + " ticks)"));
        InventoryView view = p.getOpenInventory();
        if (!(view.getTopInventory() instanceof org.bukkit.inventory.CraftingInventory)) {
            print(n + "open: " + view.getTitle());
            Inventory top = view.getTopInventory();
            for (int i = 0; i < top.getSize(); i++) {
                ItemStack item = top.getItem(i);
                if (item != null) print(n + "  " + i + ": " + describe(item));
            }
        }
    }

    /** Tab pressed after "/COMMAND ARGS": prints the command's completions. */
    private void tab(Player p, String text) {
        String[] words = text.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = server.getPluginCommand(words[0]);
        // Without a tab completer the result is empty here; Bukkit's PluginCommand then falls back
        // to matching online player names.
        List<String> completions = command == null || command.getTabCompleter() == null ? List.of()
                : command.getTabCompleter().onTabComplete(p, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        print("[" + p.getName() + "] tab: " + String.join(", ", completions));
    }

    private static String describe(ItemStack item) {
        String s = item.getType() + " x" + item.getAmount();
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) s += " \"" + item.getItemMeta().getDisplayName() + "\"";
        return s;
    }
}
