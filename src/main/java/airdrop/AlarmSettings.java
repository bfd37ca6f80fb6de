package airdrop;

import app.messages.MessageSender;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * Settings of one airdrop, as set in the settings menu. The field names are historical: range is
 * the min distance from the world centre, cooldownTicks the max distance (both in blocks),
 * duration the minutes until despawn, enabled the hologram, itemMaterial the block under the
 * chest (null = none).
 */
public class AlarmSettings {

    public enum Dimension {
        OVERWORLD("Overworld", World.Environment.NORMAL),
        NETHER("Nether", World.Environment.NETHER),
        END("End", World.Environment.THE_END);

        private final String displayName;
        private final World.Environment environment;

        Dimension(String displayName, World.Environment environment) {
            this.displayName = displayName;
            this.environment = environment;
        }

        public String getDisplayName() {
            return displayName;
        }

        public World.Environment getEnvironment() {
            return environment;
        }

        /** The next dimension, wrapping from END back to OVERWORLD. */
        public Dimension next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    private MessageSender.Channel chatChannel = MessageSender.Channel.CHAT;
    private MessageSender.Channel alertChannel = MessageSender.Channel.CHAT;
    private int range = 200;
    private int cooldownTicks = 1000;
    private int duration = 10;
    private boolean enabled = true;
    private Material itemMaterial;
    private Dimension dimension = Dimension.OVERWORLD;

    public MessageSender.Channel getChatChannel() { return chatChannel; }
    public void setChatChannel(MessageSender.Channel chatChannel) { this.chatChannel = chatChannel; }
    public MessageSender.Channel getAlertChannel() { return alertChannel; }
    public void setAlertChannel(MessageSender.Channel alertChannel) { this.alertChannel = alertChannel; }
    public int getRange() { return range; }
    public void setRange(int range) { this.range = range; }
    public int getCooldownTicks() { return cooldownTicks; }
    public void setCooldownTicks(int cooldownTicks) { this.cooldownTicks = cooldownTicks; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public Material getItemMaterial() { return itemMaterial; }
    public void setItemMaterial(Material itemMaterial) { this.itemMaterial = itemMaterial; }
    public Dimension getDimension() { return dimension; }
    public void setDimension(Dimension dimension) { this.dimension = dimension; }
}
