/*
 * Lets a player pick up an animal, villager or block as a single tagged item, and later set it
 * down again with its saved state. On capture, an item is built whose persistent data holds a kind
 * tag, a random token, a weight and the saved details: type, custom name, age, villager traits,
 * block data, spawner type or Base64-serialized container contents. The source entity is removed,
 * or the block turned to air, only after that item is in the main hand. Placement reads the same
 * keys back, spawns the entity or sets the block, and reapplies the data. Capture and placement
 * share a per-player cooldown map, and a repeating task keeps slowness on anyone holding a carry
 * item.
 */
package carry;

import com.zennotor.alarm.MinecraftAlarm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.messages.ColorUtil;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Villager;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class CarryManager {
    private final MinecraftAlarm plugin;

    /**
     * Marks an item as carried; its string value is "entity" or "block", and its mere presence is
     * what isCarryItem tests.
     */
    private final NamespacedKey kindKey;
    /**
     * Gets a fresh random UUID on every capture, so two items made from identical sources still
     * differ in their stored data.
     */
    private final NamespacedKey tokenKey;
    /**
     * Holds the weight computed at capture time (6, 8, 10 or 20); no code shown reads it back.
     */
    private final NamespacedKey weightKey;

    /**
     * Keys for the entity snapshot that applyStoredEntityData restores after spawning.
     */
    private final NamespacedKey entityTypeKey;
    private final NamespacedKey entityNameKey;
    private final NamespacedKey entityNameVisibleKey;
    private final NamespacedKey entityAgeKey;
    private final NamespacedKey villagerProfessionKey;
    private final NamespacedKey villagerTypeKey;
    private final NamespacedKey villagerLevelKey;

    /**
     * Keys for the block snapshot; material and block data are required on placement, while
     * spawner type and inventory are optional.
     */
    private final NamespacedKey blockMaterialKey;
    private final NamespacedKey blockDataKey;
    private final NamespacedKey blockInventoryKey;
    private final NamespacedKey spawnerTypeKey;

    private boolean enabled;
    private boolean allowSpawner;
    private boolean allowVillager;
    private boolean combatBlocked;
    private boolean disallowOffhand;
    private boolean applySlowness;
    /**
     * Zero-based potion amplifier, clamped to at least 0, so the default 1 gives Slowness II.
     */
    private int slownessAmplifier;

    /**
     * Upper limit for capture weights, clamped to at least 1; with the default 20 every weight
     * passes, including a spawner's 20, because the test is "weight > maxWeight".
     */
    private int maxWeight;
    private int cooldownSeconds;
    /**
     * Material of the item that stands for a carried entity; block items use the block's own
     * material instead.
     */
    private Material carryItemMaterial;

    /**
     * Raw messages with '&' colour codes; cooldown, tooHeavy and captured/placed replace
     * %seconds%, %max% and %name% respectively.
     */
    private String disabledMessage;
    private String cooldownMessage;
    private String alreadyCarryingMessage;
    private String needEmptyMainHandMessage;
    private String notAllowedMessage;
    private String tooHeavyMessage;
    private String noSpaceMessage;
    private String capturedMessage;
    private String placedMessage;
    private String combatBlockedMessage;

    /**
     * Player UUID to the epoch-millisecond moment the cooldown ends; expired entries are removed
     * only when getRemainingCooldown next looks them up.
     */
    private final Map<UUID, Long> cooldownExpiries = new HashMap<>();
    /**
     * UUIDs of entities whose capture is running right now, held only inside captureEntity's try
     * block.
     */
    private final Set<UUID> capturingEntities = new HashSet<>();

    /**
     * Handle to the repeating slowness timer, or null when none is running.
     */
    private BukkitTask slownessTask;

    /**
     * Rejected before the villager/animal test in isCarryableEntity.
     */
    private static final Set<EntityType> UNCARRYABLE_ENTITY_TYPES = Set.of(
        EntityType.ENDER_DRAGON,
        EntityType.WITHER,
        EntityType.WARDEN,
        EntityType.ELDER_GUARDIAN,
        EntityType.PLAYER
    );

    /**
     * Rejected outright by isCarryableBlock, whatever the config says.
     */
    private static final Set<Material> UNCARRYABLE_BLOCK_MATERIALS = Set.of(
        Material.BEDROCK,
        Material.END_PORTAL_FRAME,
        Material.END_PORTAL,
        Material.NETHER_PORTAL,
        Material.BARRIER,
        Material.LIGHT,
        Material.COMMAND_BLOCK,
        Material.CHAIN_COMMAND_BLOCK,
        Material.REPEATING_COMMAND_BLOCK,
        Material.STRUCTURE_BLOCK,
        Material.JIGSAW
    );

    /**
     * Every key uses the plugin as its namespace, so items tagged in an earlier run match the same
     * keys after a restart.
     */
    public CarryManager(MinecraftAlarm plugin) {
        this.plugin = plugin;
        this.kindKey = new NamespacedKey(plugin, "carry_kind");
        this.tokenKey = new NamespacedKey(plugin, "carry_token");
        this.weightKey = new NamespacedKey(plugin, "carry_weight");

        this.entityTypeKey = new NamespacedKey(plugin, "carry_entity_type");
        this.entityNameKey = new NamespacedKey(plugin, "carry_entity_name");
        this.entityNameVisibleKey = new NamespacedKey(plugin, "carry_entity_name_visible");
        this.entityAgeKey = new NamespacedKey(plugin, "carry_entity_age");
        this.villagerProfessionKey = new NamespacedKey(plugin, "carry_villager_profession");
        this.villagerTypeKey = new NamespacedKey(plugin, "carry_villager_type");
        this.villagerLevelKey = new NamespacedKey(plugin, "carry_villager_level");

        this.blockMaterialKey = new NamespacedKey(plugin, "carry_block_material");
        this.blockDataKey = new NamespacedKey(plugin, "carry_block_data");
        this.blockInventoryKey = new NamespacedKey(plugin, "carry_block_inventory");
        this.spawnerTypeKey = new NamespacedKey(plugin, "carry_spawner_type");

        // Runs after every key is assigned, because the slowness task it starts reaches kindKey
        // through isCarrying.
        loadConfig();
    }

    /**
     * Can be called again to reload; each call re-reads every setting and restarts or stops the
     * slowness task to match.
     */
    public void loadConfig() {
        FileConfiguration cfg = plugin.getConfig();

        boolean wantsEnabled = cfg.getBoolean("carry.enabled", false);
        // When a premium manager exists, it alone decides; carry.enabled in the config is used
        // only if there is none, so config true with premium false still means disabled.
        this.enabled = plugin.getPremiumManager() != null
            ? plugin.getPremiumManager().isPremiumFeatureEnabled("carry.enabled")
            : wantsEnabled;

        this.allowSpawner = cfg.getBoolean("carry.allow-spawner", false);
        this.allowVillager = cfg.getBoolean("carry.allow-villager", false);
        this.combatBlocked = cfg.getBoolean("carry.combat-blocked", true);
        this.disallowOffhand = cfg.getBoolean("carry.disallow-offhand", true);
        this.applySlowness = cfg.getBoolean("carry.apply-slowness", true);
        this.slownessAmplifier = Math.max(0, cfg.getInt("carry.slowness-amplifier", 1));

        // A configured 0 or a negative value becomes 1, so nothing of weight 1 or more can slip
        // through a zero limit.
        this.maxWeight = Math.max(1, cfg.getInt("carry.max-weight", 20));
        this.cooldownSeconds = Math.max(0, cfg.getInt("carry.cooldown-seconds", 3));

        String entityMaterialName = cfg.getString("carry.entity-item-material", "NAME_TAG");
        // Unknown, blank or air names fall back to NAME_TAG through parseMaterial.
        this.carryItemMaterial = parseMaterial(entityMaterialName, Material.NAME_TAG);

        // Defaults are German texts with '&' colour codes, used when the config has no entry.
        this.disabledMessage = cfg.getString("carry.messages.disabled", "&cCarry ist aktuell deaktiviert.");
        this.cooldownMessage = cfg.getString("carry.messages.cooldown", "&cWarte noch &f%seconds%s&c.");
        this.alreadyCarryingMessage = cfg.getString("carry.messages.already-carrying", "&cDu traegst bereits etwas.");
        this.needEmptyMainHandMessage = cfg.getString("carry.messages.need-empty-main-hand", "&cDeine Haupthand muss leer sein.");
        this.notAllowedMessage = cfg.getString("carry.messages.not-allowed", "&cDas kannst du nicht tragen.");
        this.tooHeavyMessage = cfg.getString("carry.messages.too-heavy", "&cZu schwer. Maximal erlaubt: &f%max%.");
        this.noSpaceMessage = cfg.getString("carry.messages.no-space", "&cDu hast keinen Platz im Inventar.");
        this.capturedMessage = cfg.getString("carry.messages.captured", "&aDu traegst jetzt: &f%name%.");
        this.placedMessage = cfg.getString("carry.messages.placed", "&aDu hast abgesetzt: &f%name%.");
        this.combatBlockedMessage = cfg.getString("carry.messages.combat-blocked", "&cKein Combat während du etwas trägst.");

        // Replaces any timer from an earlier load, so reloading never stacks two slowness tasks.
        startSlownessTask();
    }

    /**
     * Clears cooldowns and the capture guard and stops the timer, but leaves enabled and the other
     * settings untouched; a later loadConfig restarts the task.
     */
    public void reset() {
        cooldownExpiries.clear();
        capturingEntities.clear();
        stopSlownessTask();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Both flags must be set, so the combat rule is off whenever carry is disabled.
     */
    public boolean isCombatBlocked() {
        return enabled && combatBlocked;
    }

    public boolean isOffhandDisallowed() {
        return enabled && disallowOffhand;
    }

    /**
     * Only the presence of the kind key with a string type counts, whatever its value.
     */
    public boolean isCarryItem(ItemStack itemStack) {
        if (itemStack == null || itemStack.getType() == Material.AIR || !itemStack.hasItemMeta()) {
            return false;
        }
        return itemStack.getItemMeta().getPersistentDataContainer().has(kindKey, PersistentDataType.STRING);
    }

    /**
     * Exact match on "entity"; a null kind from an untagged item gives false.
     */
    public boolean isEntityCarryItem(ItemStack itemStack) {
        return "entity".equals(getCarryKind(itemStack));
    }

    public boolean isBlockCarryItem(ItemStack itemStack) {
        return "block".equals(getCarryKind(itemStack));
    }

    /**
     * Scans the main storage slots (hotbar included) and then the offhand; armour slots are not
     * checked.
     */
    public boolean isCarrying(Player player) {
        if (player == null) {
            return false;
        }

        for (ItemStack itemStack : player.getInventory().getStorageContents()) {
            if (isCarryItem(itemStack)) {
                return true;
            }
        }

        return isCarryItem(player.getInventory().getItemInOffHand());
    }

    /**
     * Drops every carry item except the one in the selected hotbar slot; storage index and setItem
     * slot share numbering, so slot 0 to 8 is the hotbar.
     */
    public void dropCarriedItems(Player player) {
        if (player == null) {
            return;
        }

        int selectedSlot = player.getInventory().getHeldItemSlot();
        List<ItemStack> removed = new ArrayList<>();

        ItemStack[] storage = player.getInventory().getStorageContents();
        for (int slot = 0; slot < storage.length; slot++) {
            ItemStack itemStack = storage[slot];
            if (!isCarryItem(itemStack)) {
                continue;
            }

            // The item in the held slot stays, so a player can keep carrying the object in hand.
            if (slot == selectedSlot) {
                continue;
            }

            // A copy is dropped because the slot is cleared right after.
            removed.add(itemStack.clone());
            player.getInventory().setItem(slot, null);
        }

        ItemStack offhand = player.getInventory().getItemInOffHand();
        if (isCarryItem(offhand)) {
            removed.add(offhand.clone());
            player.getInventory().setItemInOffHand(null);
        }

        // Nothing found means no drop, no inventory refresh and no message.
        if (removed.isEmpty()) {
            return;
        }

        for (ItemStack itemStack : removed) {
            player.getWorld().dropItemNaturally(player.getLocation(), itemStack);
        }

        player.updateInventory();
        ColorUtil.sendPrefixed(player, plugin, "&eGetragenes Objekt wurde fallengelassen.");
    }

    /**
     * Places the carry item from one inventory slot at a point near the player. Unlike
     * placeCarriedEntity and placeCarriedBlock, it checks neither enabled nor the cooldown and
     * does not start one.
     */
    public void placeCarriedFromSlot(Player player, int slot) {
        if (player == null || slot < 0) {
            return;
        }

        ItemStack itemStack = player.getInventory().getItem(slot);
        if (!isCarryItem(itemStack)) {
            return;
        }

        String kind = getCarryKind(itemStack);
        if ("entity".equals(kind)) {
            Location target = getTargetLocation(player);
            // getTargetLocation always yields a location, so in practice only a missing world ends
            // this early.
            if (target == null || target.getWorld() == null) {
                return;
            }

            String storedType = getStringData(itemStack, entityTypeKey);
            // An item without a stored type, or with a type name this server does not know, is
            // left in its slot untouched.
            if (storedType == null) {
                return;
            }

            EntityType entityType;
            try {
                entityType = EntityType.valueOf(storedType);
            } catch (IllegalArgumentException ignored) {
                return;
            }

            // Only living entities get the stored name, age and villager data; other spawned types
            // keep their defaults.
            Entity spawned = target.getWorld().spawnEntity(target, entityType);
            if (spawned instanceof LivingEntity livingEntity) {
                applyStoredEntityData(itemStack, livingEntity);
            }

            // The slot is cleared only after the spawn, so an early return above keeps the item.
            player.getInventory().setItem(slot, null);
            player.updateInventory();
            ColorUtil.sendPrefixed(player, plugin, placedMessage.replace("%name%", entityType.name()));
            return;
        }

        if ("block".equals(kind)) {
            // Null when all five candidate blocks around the player are solid; the item then
            // stays.
            Block block = getTargetBlock(player);
            if (block == null) {
                return;
            }

            String materialName = getStringData(itemStack, blockMaterialKey);
            String blockDataString = getStringData(itemStack, blockDataKey);
            if (materialName == null || blockDataString == null) {
                return;
            }

            Material material;
            try {
                material = Material.valueOf(materialName);
            } catch (IllegalArgumentException ignored) {
                return;
            }

            // Physics is off for both steps; if the stored data string cannot be parsed, the block
            // keeps the default data for its material.
            block.setType(material, false);
            try {
                block.setBlockData(Bukkit.createBlockData(blockDataString), false);
            } catch (IllegalArgumentException ignored) {
            }

            // The state is read after the block is set, so it reflects the new spawner or
            // container.
            BlockState state = block.getState();
            if (state instanceof CreatureSpawner creatureSpawner) {
                String spawnerTypeRaw = getStringData(itemStack, spawnerTypeKey);
                if (spawnerTypeRaw != null) {
                    try {
                        creatureSpawner.setSpawnedType(EntityType.valueOf(spawnerTypeRaw));
                        // Forced update without physics writes the spawner type into the world.
                        creatureSpawner.update(true, false);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }

            // Contents are restored only if the stored string decodes; otherwise the container
            // stays empty.
            if (state instanceof Container container) {
                String encodedInventory = getStringData(itemStack, blockInventoryKey);
                if (encodedInventory != null && !encodedInventory.isBlank()) {
                    ItemStack[] decoded = deserializeInventory(encodedInventory);
                    if (decoded != null) {
                        container.getInventory().setContents(decoded);
                        container.update(true, false);
                    }
                }
            }

            player.getInventory().setItem(slot, null);
            player.updateInventory();
            ColorUtil.sendPrefixed(player, plugin, placedMessage.replace("%name%", material.name()));
        }
    }

    /**
     * Checks run in a fixed order and the first failure sends its message. For example, a player
     * already carrying something with a full main hand hears "already carrying", not "need empty
     * hand".
     */
    public boolean canStartCarry(Player player) {
        if (!enabled) {
            ColorUtil.sendPrefixed(player, plugin, disabledMessage);
            return false;
        }

        if (isCarrying(player)) {
            ColorUtil.sendPrefixed(player, plugin, alreadyCarryingMessage);
            return false;
        }

        if (player.getInventory().getItemInMainHand().getType() != Material.AIR) {
            ColorUtil.sendPrefixed(player, plugin, needEmptyMainHandMessage);
            return false;
        }

        int remaining = getRemainingCooldown(player);
        if (remaining > 0) {
            ColorUtil.sendPrefixed(player, plugin, cooldownMessage.replace("%seconds%", String.valueOf(remaining)));
            return false;
        }

        return true;
    }

    /**
     * Captures a living entity into the main hand and removes it from the world, returning true
     * only when the capture completed.
     */
    public boolean captureEntity(Player player, Entity entity) {
        if (!canStartCarry(player)) {
            return false;
        }

        // Skips an entity whose capture is still running further up the call stack, and any entity
        // that is no longer valid.
        if (entity == null || !entity.isValid() || capturingEntities.contains(entity.getUniqueId())) {
            return false;
        }

        if (!(entity instanceof LivingEntity livingEntity)) {
            ColorUtil.sendPrefixed(player, plugin, notAllowedMessage);
            return false;
        }

        EntityType entityType = livingEntity.getType();
        if (!isCarryableEntity(entityType, livingEntity)) {
            ColorUtil.sendPrefixed(player, plugin, notAllowedMessage);
            return false;
        }

        // Villagers weigh 10 and animals 6; with maxWeight set to 5, even a cow is refused as too
        // heavy.
        int weight = getEntityWeight(livingEntity);
        if (weight > maxWeight) {
            ColorUtil.sendPrefixed(player, plugin, tooHeavyMessage.replace("%max%", String.valueOf(maxWeight)));
            return false;
        }

        // The item is built while the entity still exists, because its name, age and villager
        // traits are read from it.
        ItemStack carryItem = createEntityItem(livingEntity, weight);
        if (!isMainHandEmpty(player, carryItem)) {
            ColorUtil.sendPrefixed(player, plugin, noSpaceMessage);
            return false;
        }

        // The finally block removes the UUID on every exit, including a failed hand update or an
        // exception.
        capturingEntities.add(entity.getUniqueId());
        try {
            if (!setMainHandItem(player, carryItem)) {
                ColorUtil.sendPrefixed(player, plugin, noSpaceMessage);
                return false;
            }

            // Removal comes after the item is in hand, so a failed hand update leaves the entity
            // in the world.
            entity.remove();
            startCooldown(player);
            ColorUtil.sendPrefixed(player, plugin, capturedMessage.replace("%name%", entityType.name()));
            return true;
        } finally {
            capturingEntities.remove(entity.getUniqueId());
        }
    }

    /**
     * Captures a block into the main hand and turns it to air, returning true only on success.
     */
    public boolean captureBlock(Player player, Block block) {
        if (!canStartCarry(player)) {
            return false;
        }

        if (block == null || block.getType() == Material.AIR) {
            return false;
        }

        if (!isCarryableBlock(block)) {
            ColorUtil.sendPrefixed(player, plugin, notAllowedMessage);
            return false;
        }

        // Spawners weigh 20, containers 10 and all other blocks 8; with maxWeight 15, a spawner is
        // refused while a chest passes.
        int weight = getBlockWeight(block);
        if (weight > maxWeight) {
            ColorUtil.sendPrefixed(player, plugin, tooHeavyMessage.replace("%max%", String.valueOf(maxWeight)));
            return false;
        }

        // The type is kept because the block is air by the time the message is sent.
        Material carriedType = block.getType();
        // Built before the block is cleared, since the item's block data, spawner type and
        // contents are read from the live block.
        ItemStack carryItem = createBlockItem(block, weight);

        if (!isMainHandEmpty(player, carryItem)) {
            ColorUtil.sendPrefixed(player, plugin, noSpaceMessage);
            return false;
        }

        if (!setMainHandItem(player, carryItem)) {
            ColorUtil.sendPrefixed(player, plugin, noSpaceMessage);
            return false;
        }

        // Physics is off, so neighbours are not updated by the removal.
        block.setType(Material.AIR, false);
        startCooldown(player);
        ColorUtil.sendPrefixed(player, plugin, capturedMessage.replace("%name%", carriedType.name()));
        return true;
    }

    /**
     * Spawns the carried entity at the given location and removes one item from the main hand,
     * whatever that item is, instead of from itemStack.
     */
    public boolean placeCarriedEntity(Player player, ItemStack itemStack, Location location) {
        if (!enabled || !isEntityCarryItem(itemStack)) {
            return false;
        }

        int remaining = getRemainingCooldown(player);
        if (remaining > 0) {
            ColorUtil.sendPrefixed(player, plugin, cooldownMessage.replace("%seconds%", String.valueOf(remaining)));
            return false;
        }

        // The world is checked first, so getChunk is never called on a location with no world.
        if (location.getWorld() == null || !location.getChunk().isLoaded()) {
            ColorUtil.sendPrefixed(player, plugin, "&cChunk ist nicht geladen.");
            return false;
        }

        String storedType = getStringData(itemStack, entityTypeKey);
        if (storedType == null) {
            return false;
        }

        EntityType entityType;
        try {
            entityType = EntityType.valueOf(storedType);
        } catch (IllegalArgumentException ignored) {
            return false;
        }

        Entity spawned = location.getWorld().spawnEntity(location, entityType);
        if (spawned instanceof LivingEntity livingEntity) {
            applyStoredEntityData(itemStack, livingEntity);
        }

        // The cooldown starts only after a successful spawn, so a refused placement does not delay
        // the next try.
        consumeMainHandItem(player);
        startCooldown(player);
        ColorUtil.sendPrefixed(player, plugin, placedMessage.replace("%name%", entityType.name()));
        return true;
    }

    /**
     * Writes the carried block's material, data, spawner type and contents into the given block.
     * It removes nothing from the player's inventory.
     */
    public boolean placeCarriedBlock(Player player, Block block, ItemStack itemStack) {
        if (!enabled || !isBlockCarryItem(itemStack)) {
            return false;
        }

        int remaining = getRemainingCooldown(player);
        if (remaining > 0) {
            ColorUtil.sendPrefixed(player, plugin, cooldownMessage.replace("%seconds%", String.valueOf(remaining)));
            // A refused placement turns the target block to air, so nothing stays at that spot
            // while the cooldown runs.
            block.setType(Material.AIR, false);
            return false;
        }

        String materialName = getStringData(itemStack, blockMaterialKey);
        String blockDataString = getStringData(itemStack, blockDataKey);
        // Missing material or block data returns false and leaves the block as it was.
        if (materialName == null || blockDataString == null) {
            return false;
        }

        Material material;
        try {
            material = Material.valueOf(materialName);
        } catch (IllegalArgumentException ignored) {
            return false;
        }

        // Same restore order as placeCarriedFromSlot: material, then parsed data, then spawner
        // type and container contents from the new state.
        block.setType(material, false);
        try {
            block.setBlockData(Bukkit.createBlockData(blockDataString), false);
        } catch (IllegalArgumentException ignored) {
        }

        BlockState state = block.getState();
        if (state instanceof CreatureSpawner creatureSpawner) {
            String spawnerTypeRaw = getStringData(itemStack, spawnerTypeKey);
            if (spawnerTypeRaw != null) {
                try {
                    creatureSpawner.setSpawnedType(EntityType.valueOf(spawnerTypeRaw));
                    creatureSpawner.update(true, false);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        if (state instanceof Container container) {
            String encodedInventory = getStringData(itemStack, blockInventoryKey);
            if (encodedInventory != null && !encodedInventory.isBlank()) {
                ItemStack[] decoded = deserializeInventory(encodedInventory);
                if (decoded != null) {
                    container.getInventory().setContents(decoded);
                    container.update(true, false);
                }
            }
        }

        startCooldown(player);
        ColorUtil.sendPrefixed(player, plugin, placedMessage.replace("%name%", material.name()));
        return true;
    }

    /**
     * Cancels damage dealt by a player who carries something, whether the hit is direct or from a
     * projectile that player shot.
     */
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!isCombatBlocked()) {
            return;
        }

        Player attacker = resolveAttackingPlayer(event.getDamager());
        if (attacker == null) {
            return;
        }

        if (!isCarrying(attacker)) {
            return;
        }

        event.setCancelled(true);
        ColorUtil.sendPrefixed(attacker, plugin, combatBlockedMessage);
    }

    /**
     * Maps a damager to the responsible player; any other source gives null and the hit is not
     * blocked.
     */
    private Player resolveAttackingPlayer(Entity damager) {
        if (damager instanceof Player player) {
            return player;
        }

        if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Player shooter) {
            return shooter;
        }

        return null;
    }

    /**
     * Walks up to 4 blocks along the player's line of sight and returns the top centre of the
     * first solid, non-passable block. Looking at a block at (10, 64, 5) gives (10.5, 65, 5.5).
     */
    private Location getTargetLocation(Player player) {
        Location eye = player.getEyeLocation();
        // Location.add changes eye itself, so fallback is a point 1.5 blocks ahead of the eyes
        // along the view direction.
        Location fallback = eye.add(eye.getDirection().normalize().multiply(1.5));

        try {
            BlockIterator iterator = new BlockIterator(player, 4);
            while (iterator.hasNext()) {
                Block block = iterator.next();
                if (!block.getType().isAir() && !block.isPassable()) {
                    return block.getLocation().add(0.5, 1, 0.5);
                }
            }
        } catch (Exception ignored) {
        }

        return fallback;
    }

    /**
     * Tries feet, one and two blocks above, then 1.2 blocks ahead along the full view direction
     * (pitch included) and one above that, returning the first candidate that is air or passable.
     * Someone standing normally gets their feet block.
     */
    private Block getTargetBlock(Player player) {
        Location feet = player.getLocation();

        List<Block> candidates = List.of(
            feet.getBlock(),
            feet.clone().add(0, 1, 0).getBlock(),
            feet.clone().add(0, 2, 0).getBlock(),
            feet.clone().add(feet.getDirection().normalize().multiply(1.2)).getBlock(),
            feet.clone().add(feet.getDirection().normalize().multiply(1.2)).add(0, 1, 0).getBlock()
        );

        for (Block candidate : candidates) {
            if (candidate.getType().isAir() || candidate.isPassable()) {
                return candidate;
            }
        }

        return null;
    }

    /**
     * Only animals qualify, plus villagers when allowVillager is set; the listed boss and player
     * types are refused first.
     */
    private boolean isCarryableEntity(EntityType entityType, Entity entity) {
        if (UNCARRYABLE_ENTITY_TYPES.contains(entityType)) {
            return false;
        }

        if (entity instanceof Villager) {
            return allowVillager;
        }

        return entity instanceof Animals;
    }

    /**
     * Everything outside the deny list is allowed; spawners depend on allowSpawner.
     */
    private boolean isCarryableBlock(Block block) {
        if (UNCARRYABLE_BLOCK_MATERIALS.contains(block.getType())) {
            return false;
        }

        if (block.getType() == Material.SPAWNER) {
            return allowSpawner;
        }

        return true;
    }

    /**
     * Fixed weights: villager 10, animal 6, any other entity 12.
     */
    private int getEntityWeight(Entity entity) {
        if (entity instanceof Villager) {
            return 10;
        }

        if (entity instanceof Animals) {
            return 6;
        }

        // Fixed weights: spawner 20, any container 10, everything else 8.
        return 12;
    }

    private int getBlockWeight(Block block) {
        if (block.getType() == Material.SPAWNER) {
            return 20;
        }

        if (block.getState() instanceof Container) {
            return 10;
        }

        return 8;
    }

    private ItemStack createEntityItem(LivingEntity entity, int weight) {
        ItemStack item = new ItemStack(carryItemMaterial, 1);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.setDisplayName(ColorUtil.colorize("&6Carry: &f" + entity.getType().name()));

        PersistentDataContainer data = meta.getPersistentDataContainer();
        data.set(kindKey, PersistentDataType.STRING, "entity");
        data.set(tokenKey, PersistentDataType.STRING, UUID.randomUUID().toString());
        data.set(weightKey, PersistentDataType.INTEGER, weight);
        data.set(entityTypeKey, PersistentDataType.STRING, entity.getType().name());

        if (entity.customName() != null) {
            // The name is stored as legacy section-coded text, and visibility as 1 or 0.
            data.set(entityNameKey, PersistentDataType.STRING, LegacyComponentSerializer.legacySection().serialize(entity.customName()));
            data.set(entityNameVisibleKey, PersistentDataType.INTEGER, entity.isCustomNameVisible() ? 1 : 0);
        }

        // Age is stored as Bukkit's Ageable age, where negative values mean a baby.
        if (entity instanceof Ageable ageable) {
            data.set(entityAgeKey, PersistentDataType.INTEGER, ageable.getAge());
        }

        if (entity instanceof Villager villager) {
            data.set(villagerProfessionKey, PersistentDataType.STRING, villager.getProfession().name());
            data.set(villagerTypeKey, PersistentDataType.STRING, villager.getVillagerType().name());
            data.set(villagerLevelKey, PersistentDataType.INTEGER, villager.getVillagerLevel());
        }

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Builds an item of the block's own material carrying its full block data string, and, where
     * present, spawner type and Base64 inventory.
     */
    private ItemStack createBlockItem(Block block, int weight) {
        Material material = block.getType();
        ItemStack item = new ItemStack(material, 1);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.setDisplayName(ColorUtil.colorize("&6Carry: &f" + material.name()));

        PersistentDataContainer data = meta.getPersistentDataContainer();
        data.set(kindKey, PersistentDataType.STRING, "block");
        data.set(tokenKey, PersistentDataType.STRING, UUID.randomUUID().toString());
        data.set(weightKey, PersistentDataType.INTEGER, weight);
        data.set(blockMaterialKey, PersistentDataType.STRING, material.name());
        data.set(blockDataKey, PersistentDataType.STRING, block.getBlockData().getAsString());

        BlockState blockState = block.getState();
        // A spawner with no type set carries none.
        if (blockState instanceof CreatureSpawner spawner && spawner.getSpawnedType() != null) {
            data.set(spawnerTypeKey, PersistentDataType.STRING, spawner.getSpawnedType().name());
        }

        // Half of a double chest carries only its own 27 slots; the other half keeps its items.
        if (blockState instanceof Container container) {
            // Other containers such as barrels or hoppers store their whole inventory.
            String encoded = serializeInventory((blockState instanceof Chest chest ? chest.getBlockInventory() : container.getInventory()).getContents());
            // If serialization fails, the item has no inventory key and placement restores an
            // empty container.
            if (encoded != null) {
                data.set(blockInventoryKey, PersistentDataType.STRING, encoded);
            }
        }

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Restores saved traits onto a fresh entity; each missing or unknown value is skipped and
     * leaves that trait at its spawn default.
     */
    private void applyStoredEntityData(ItemStack item, LivingEntity entity) {
        String storedName = getStringData(item, entityNameKey);
        if (storedName != null && !storedName.isBlank()) {
            entity.customName(LegacyComponentSerializer.legacySection().deserialize(storedName));
            Integer visible = getIntegerData(item, entityNameVisibleKey);
            // Visibility is on only for a stored 1; a missing flag counts as hidden.
            entity.setCustomNameVisible(visible != null && visible == 1);
        }

        Integer age = getIntegerData(item, entityAgeKey);
        if (age != null && entity instanceof Ageable ageable) {
            ageable.setAge(age);
        }

        if (entity instanceof Villager villager) {
            String profession = getStringData(item, villagerProfessionKey);
            String type = getStringData(item, villagerTypeKey);
            Integer level = getIntegerData(item, villagerLevelKey);

            if (profession != null) {
                try {
                    villager.setProfession(Villager.Profession.valueOf(profession));
                } catch (IllegalArgumentException ignored) {
                }
            }

            if (type != null) {
                try {
                    villager.setVillagerType(Villager.Type.valueOf(type));
                } catch (IllegalArgumentException ignored) {
                }
            }

            if (level != null) {
                // The level is clamped to the range 1 to 5, so a stored 7 becomes 5 and 0 becomes
                // 1.
                villager.setVillagerLevel(Math.max(1, Math.min(5, level)));
            }
        }
    }

    /**
     * Returns the raw kind string, or null for null stacks, stacks without meta and untagged
     * stacks.
     */
    private String getCarryKind(ItemStack itemStack) {
        if (itemStack == null || !itemStack.hasItemMeta()) {
            return null;
        }

        ItemMeta meta = itemStack.getItemMeta();
        return meta.getPersistentDataContainer().get(kindKey, PersistentDataType.STRING);
    }

    private String getStringData(ItemStack itemStack, NamespacedKey key) {
        if (itemStack == null || !itemStack.hasItemMeta()) {
            return null;
        }

        ItemMeta meta = itemStack.getItemMeta();
        return meta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
    }

    private Integer getIntegerData(ItemStack itemStack, NamespacedKey key) {
        if (itemStack == null || !itemStack.hasItemMeta()) {
            return null;
        }

        ItemMeta meta = itemStack.getItemMeta();
        return meta.getPersistentDataContainer().get(key, PersistentDataType.INTEGER);
    }

    /**
     * Looks only at the main hand's type; the item argument plays no part.
     */
    private boolean isMainHandEmpty(Player player, ItemStack item) {
        return player.getInventory().getItemInMainHand().getType() == Material.AIR;
    }

    /**
     * Checks the hand again right before writing, and only writes into an empty main hand.
     */
    private boolean setMainHandItem(Player player, ItemStack item) {
        if (player.getInventory().getItemInMainHand().getType() != Material.AIR) {
            return false;
        }

        player.getInventory().setItemInMainHand(item);
        player.updateInventory();
        return true;
    }

    /**
     * Decrements the main-hand stack: an amount of 3 becomes 2, while 1 clears the hand.
     */
    private void consumeMainHandItem(Player player) {
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        if (mainHand == null || mainHand.getType() == Material.AIR) {
            return;
        }

        int amount = mainHand.getAmount() - 1;
        if (amount <= 0) {
            player.getInventory().setItemInMainHand(null);
        } else {
            mainHand.setAmount(amount);
            player.getInventory().setItemInMainHand(mainHand);
        }
    }

    /**
     * Rounds the remaining time up to whole seconds, so 1200 ms left shows as 2 and 1 ms left as
     * 1; an expired entry is deleted and gives 0.
     */
    private int getRemainingCooldown(Player player) {
        Long expiresAt = cooldownExpiries.get(player.getUniqueId());
        if (expiresAt == null) {
            return 0;
        }

        long now = System.currentTimeMillis();
        if (expiresAt <= now) {
            cooldownExpiries.remove(player.getUniqueId());
            return 0;
        }

        return (int) Math.ceil((expiresAt - now) / 1000.0);
    }

    /**
     * A cooldown of 0 seconds records nothing; with 3 seconds the expiry is now + 3000 ms.
     */
    private void startCooldown(Player player) {
        if (cooldownSeconds <= 0) {
            return;
        }

        cooldownExpiries.put(player.getUniqueId(), System.currentTimeMillis() + cooldownSeconds * 1000L);
    }

    /**
     * Case-insensitive, so "name_tag" resolves to NAME_TAG; blank, unknown or air names give the
     * fallback.
     */
    private Material parseMaterial(String value, Material fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }

        try {
            Material parsed = Material.valueOf(value.toUpperCase(Locale.ROOT));
            return parsed.isAir() ? fallback : parsed;
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    /**
     * Layout is an int slot count followed by one object per slot, with empty slots written as
     * null, then Base64 text. Any failure logs a warning and returns null.
     */
    private String serializeInventory(ItemStack[] contents) {
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
             BukkitObjectOutputStream objectOutputStream = new BukkitObjectOutputStream(outputStream)) {

            objectOutputStream.writeInt(contents.length);
            for (ItemStack itemStack : contents) {
                objectOutputStream.writeObject(itemStack);
            }
            objectOutputStream.flush();
            return Base64.getEncoder().encodeToString(outputStream.toByteArray());
        } catch (Exception exception) {
            plugin.getLogger().warning("Carry-Inventar konnte nicht serialisiert werden: " + exception.getMessage());
            return null;
        }
    }

    /**
     * Reads the layout that serializeInventory writes: a 27-slot chest gives length 27, then 27
     * ItemStack objects. Any failure in decoding or reading logs a warning and yields null.
     */
    private ItemStack[] deserializeInventory(String encoded) {
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64.getDecoder().decode(encoded));
             BukkitObjectInputStream objectInputStream = new BukkitObjectInputStream(inputStream)) {

            int length = objectInputStream.readInt();
            ItemStack[] contents = new ItemStack[length];
            for (int i = 0; i < length; i++) {
                contents[i] = (ItemStack) objectInputStream.readObject();
            }
            return contents;
        } catch (Exception exception) {
            plugin.getLogger().warning("Carry-Inventar konnte nicht deserialisiert werden: " + exception.getMessage());
            return null;
        }
    }

    /**
     * Applies slowness only while carry and slowness are both enabled; otherwise any running task
     * is stopped.
     */
    private void startSlownessTask() {
        if (!enabled || !applySlowness) {
            stopSlownessTask();
            return;
        }

        if (slownessTask != null) {
            slownessTask.cancel();
        }

        // Runs every 20 ticks after a 20-tick delay and gives a 40-tick effect, so the effect
        // overlaps the next run and lasts about one to two seconds after the item is gone.
        slownessTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (!isCarrying(player)) {
                    continue;
                }

                // Ambient effect with no particles and no icon.
                player.addPotionEffect(new PotionEffect(
                    PotionEffectType.SLOWNESS,
                    40,
                    slownessAmplifier,
                    true,
                    false,
                    false
                ));
            }
        }, 20L, 20L);
    }

    /**
     * Safe to call when no task exists; clears the handle so the next start begins fresh.
     */
    private void stopSlownessTask() {
        if (slownessTask != null) {
            slownessTask.cancel();
            slownessTask = null;
        }
    }
}
