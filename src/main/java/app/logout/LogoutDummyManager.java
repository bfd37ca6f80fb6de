/*
 * Replaces a logged-out player with a FancyNpcs NPC that carries the player's skin and equipment
 * and can be attacked. Each dummy is tracked by owner UUID in a concurrent map, together with its
 * own health and last-hit time. Left-clicks on a tracked NPC subtract the attacker's attack
 * damage, throttled by a configurable cooldown. At zero health the NPC is removed and
 * LogoutPenaltyManager.onDummyKilled is notified. spawnDummy first removes any earlier dummy of
 * the same owner, so an owner has at most one.
 */
package app.logout;

import com.zennotor.alarm.MinecraftAlarm;

import de.oliver.fancynpcs.api.FancyNpcsPlugin;
import de.oliver.fancynpcs.api.Npc;
import de.oliver.fancynpcs.api.NpcData;
import de.oliver.fancynpcs.api.NpcManager;
import de.oliver.fancynpcs.api.actions.ActionTrigger;
import de.oliver.fancynpcs.api.events.NpcInteractEvent;
import de.oliver.fancynpcs.api.utils.NpcEquipmentSlot;

import app.messages.ColorUtil;
import app.messages.MessageSender;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

public class LogoutDummyManager implements Listener, LogoutDummyService {

    private final MinecraftAlarm plugin;
    private final LogoutPenaltyManager handler;
    /**
     * Fetched once in the constructor, so FancyNpcs must already be loaded when this manager is
     * built.
     */
    private final NpcManager npcManager;

    /**
     * Keyed by the owner's UUID; this map is both the dummy registry and the only link from an NPC
     * back to its owner.
     */
    private final Map<UUID, DummyEntry> dummies = new ConcurrentHashMap<>();

    public LogoutDummyManager(MinecraftAlarm plugin, LogoutPenaltyManager handler) {
        this.plugin = plugin;
        this.handler = handler;
        this.npcManager = FancyNpcsPlugin.get().getNpcManager();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean spawnDummy(Player player) {
        // Without a world no NPC can be placed, so false is returned and nothing is spawned.
        if (player.getLocation().getWorld() == null) {
            return false;
        }

        removeDummy(player.getUniqueId());

        try {
            // The location is cloned so the NPC keeps the logout position even if the player's
            // Location object changes later.
            NpcData data = new NpcData(buildNpcName(player), player.getUniqueId(), player.getLocation().clone());
            data.setDisplayName(ColorUtil.colorize(player.getName() + getDummySuffix()));
            data.setSkin(player.getUniqueId().toString());
            data.setShowInTab(false);
            data.setSpawnEntity(true);
            data.setCollidable(true);
            data.setTurnToPlayer(false);
            // The library cooldown is zero so every click reaches onNpcInteract, which applies its
            // own damage cooldown.
            data.setInteractionCooldown(0f);
            applyEquipment(player, data);

            // Built from the data, marked as not saved to file, then created, registered and shown
            // to all players, in that order.
            Npc npc = FancyNpcsPlugin.get().getNpcAdapter().apply(data);
            npc.setSaveToFile(false);
            npc.create();
            npcManager.registerNpc(npc);
            npc.spawnForAll();

            dummies.put(player.getUniqueId(), new DummyEntry(
                    player.getUniqueId(),
                    player.getName(),
                    npc,
                    Math.max(1, plugin.getConfig().getDouble("logout-penalty.dummy.health", 20.0))
            ));

            String spawnMessage = plugin.getConfig().getString("logout-penalty.dummy.spawn-message", "");
            // A blank or empty spawn message means no broadcast.
            if (spawnMessage != null && !spawnMessage.isBlank()) {
                MessageSender.broadcast(plugin, "announcements",
                        spawnMessage.replace("%player%", player.getName())
                );
            }
            return true;
        } catch (Throwable throwable) {
            // Any failure, including errors thrown by the NPC library, is logged and reported as
            // false.
            plugin.getLogger().warning("Logout-Dummy konnte nicht erstellt werden: " + throwable.getMessage());
            return false;
        }
    }

    @Override
    public void removeDummy(UUID uuid) {
        // The map entry is removed first. Despawn and unregister are then tried separately, so a
        // failure in one does not skip the other.
        DummyEntry entry = dummies.remove(uuid);
        if (entry == null) {
            return;
        }

        try {
            entry.npc.removeForAll();
        } catch (Throwable ignored) {
        }

        try {
            npcManager.removeNpc(entry.npc);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void removeAll() {
        // Iterates over a copy because removeDummy changes the map.
        for (UUID uuid : new ArrayList<>(dummies.keySet())) {
            removeDummy(uuid);
        }
    }

    @EventHandler
    public void onNpcInteract(NpcInteractEvent event) {
        if (event.getInteractionType() != ActionTrigger.LEFT_CLICK) {
            return;
        }

        DummyEntry entry = findByNpc(event.getNpc());
        if (entry == null) {
            return;
        }

        // Clicks on tracked dummies are cancelled even when the attacker is a spectator or the hit
        // is on cooldown.
        event.setCancelled(true);

        Player attacker = event.getPlayer();
        if (attacker.getGameMode() == GameMode.SPECTATOR) {
            return;
        }

        long now = System.currentTimeMillis();
        long cooldownMs = Math.max(0L, plugin.getConfig().getLong("logout-penalty.dummy.damage-cooldown-ms", 450L));
        // lastHitTime starts at 0, so the first hit always passes. With the default 450 ms, a hit
        // at 1000 ms makes one at 1300 ms be ignored and one at 1450 ms count; negative config
        // values are clamped to 0.
        if (now - entry.lastHitTime < cooldownMs) {
            return;
        }
        entry.lastHitTime = now;

        double damage = getAttackDamage(attacker);
        // Health never goes below 0: 20 health hit for 7 leaves 13, shown as "13 HP".
        entry.health = Math.max(0.0, entry.health - damage);

        playHitEffect(entry, attacker, damage);

        if (entry.health > 0.0) {
            attacker.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(
                    ColorUtil.colorize("&cLogout-Dummy: &f" + formatHealth(entry.health) + " HP")
            ));
            return;
        }

        // The dummy is removed before the attacker and the penalty handler are told, so the
        // handler no longer finds it here.
        removeDummy(entry.ownerId);
        ColorUtil.sendPrefixed(attacker, plugin, "&aDu hast den Logout-Dummy von &f" + entry.ownerName + " &aeliminiert.");
        handler.onDummyKilled(entry.ownerId, entry.ownerName, attacker);
    }

    private DummyEntry findByNpc(Npc npc) {
        for (DummyEntry entry : dummies.values()) {
            // Matches by object identity or by entity id, since the event's NPC may be a different
            // object for the same entity.
            if (entry.npc == npc || entry.npc.getEntityId() == npc.getEntityId()) {
                return entry;
            }
        }
        return null;
    }

    private void applyEquipment(Player player, NpcData data) {
        copyEquipment(data, NpcEquipmentSlot.MAINHAND, player.getInventory().getItemInMainHand());
        copyEquipment(data, NpcEquipmentSlot.OFFHAND, player.getInventory().getItemInOffHand());
        copyEquipment(data, NpcEquipmentSlot.HEAD, player.getInventory().getHelmet());
        copyEquipment(data, NpcEquipmentSlot.CHEST, player.getInventory().getChestplate());
        copyEquipment(data, NpcEquipmentSlot.LEGS, player.getInventory().getLeggings());
        copyEquipment(data, NpcEquipmentSlot.FEET, player.getInventory().getBoots());
    }

    private void playHitEffect(DummyEntry entry, Player attacker, double damage) {
        Entity entity = findEntity(entry.npc);
        if (entity == null) {
            return;
        }

        if (entity instanceof LivingEntity livingEntity) {
            livingEntity.playHurtAnimation(attacker.getLocation().getYaw());
        }

        entity.getWorld().playSound(entity.getLocation(), Sound.ENTITY_PLAYER_HURT, 0.9f, 1.0f);

        // Particle count is damage / 2, capped at 8, rounded, at least 1: damage 7 gives 4, damage
        // 1 gives 1, damage 20 gives 8.
        int particles = Math.max(1, (int) Math.round(Math.min(8.0, damage / 2.0)));
        entity.getWorld().spawnParticle(
                Particle.DAMAGE_INDICATOR,
                entity.getLocation().add(0.0, 1.2, 0.0),
                particles,
                0.2,
                0.3,
                0.2,
                0.05
        );
    }

    private Entity findEntity(Npc npc) {
        int entityId = npc.getEntityId();
        // A non-positive id is treated as not spawned; otherwise every entity in every world is
        // scanned.
        if (entityId <= 0) {
            return null;
        }

        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity.getEntityId() == entityId) {
                    return entity;
                }
            }
        }
        return null;
    }

    private void copyEquipment(NpcData data, NpcEquipmentSlot slot, ItemStack item) {
        // Empty slots and air are skipped; the item is cloned so the NPC does not share the
        // player's stack.
        if (item == null || item.getType() == Material.AIR) {
            return;
        }
        data.addEquipment(slot, item.clone());
    }

    private double getAttackDamage(Player player) {
        AttributeInstance attribute = player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        double value = attribute != null ? attribute.getValue() : 1.0;
        // A missing attribute counts as 1, and any value below 1 is raised to 1.
        return Math.max(1.0, value);
    }

    private String buildNpcName(Player player) {
        // Lowercased, and characters outside a-z, 0-9, _ and - are dropped: "Max.Mü" becomes
        // "maxm", giving "logout-maxm-" plus the UUID's first eight characters; an empty result
        // falls back to "player".
        String safeName = player.getName() == null ? "player" : player.getName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "");
        if (safeName.isBlank()) {
            safeName = "player";
        }
        return "logout-" + safeName + "-" + player.getUniqueId().toString().substring(0, 8);
    }

    private String getDummySuffix() {
        return plugin.getConfig().getString("logout-penalty.dummy.suffix", " &7[Ausgeloggt]");
    }

    private String formatHealth(double value) {
        // Values within 0.05 of a whole number print as an integer, so 13.02 gives "13" and 12.5
        // gives "12.5".
        if (Math.abs(value - Math.rint(value)) < 0.05) {
            return String.valueOf((int) Math.rint(value));
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Per-dummy state; health and lastHitTime are changed in place by onNpcInteract.
     */
    private static final class DummyEntry {
        private final UUID ownerId;
        private final String ownerName;
        private final Npc npc;
        private double health;
        private long lastHitTime;

        private DummyEntry(UUID ownerId, String ownerName, Npc npc, double health) {
            this.ownerId = ownerId;
            this.ownerName = ownerName;
            this.npc = npc;
            this.health = health;
        }
    }
}
