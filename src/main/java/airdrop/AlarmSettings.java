/*
 * A plain mutable holder of one airdrop's settings: target dimension, the distance ring around the
 * border centre, lifetime, optional under block, hologram switch and the two message channels.
 * spawn and findSpot read it, and airdrops keep a reference to it rather than a copy. The setters
 * do not validate their values.
 */
package airdrop;

import app.messages.MessageSender;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * Settings of one airdrop, as set in the settings menu. The radii are distances from the world
 * centre in blocks, duration the minutes until despawn, underBlock the block under the chest
 * (null = none).
 */
public class AlarmSettings {

    /**
     * spawn matches worlds on the environment; displayName is only a label.
     */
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
            // Advances by ordinal: OVERWORLD (0) becomes NETHER (1), and END (2) gives (2 + 1) % 3
            // = 0, OVERWORLD.
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /**
     * Used for the landing message; alertChannel is used for the first-finder message.
     */
    private MessageSender.Channel chatChannel = MessageSender.Channel.CHAT;
    private MessageSender.Channel alertChannel = MessageSender.Channel.CHAT;
    /**
     * By default, chests land between 200 and 1000 blocks from the world border's centre.
     */
    private int minRadius = 200;
    private int maxRadius = 1000;
    /**
     * In minutes; the default 10 gives a 600-second countdown.
     */
    private int duration = 10;
    private boolean hologramEnabled = true;
    /**
     * null by default, so spawn leaves the ground as it is.
     */
    private Material underBlock;
    private Dimension dimension = Dimension.OVERWORLD;

    public MessageSender.Channel getChatChannel() { return chatChannel; }
    public void setChatChannel(MessageSender.Channel chatChannel) { this.chatChannel = chatChannel; }
    public MessageSender.Channel getAlertChannel() { return alertChannel; }
    public void setAlertChannel(MessageSender.Channel alertChannel) { this.alertChannel = alertChannel; }
    public int getMinRadius() { return minRadius; }
    public void setMinRadius(int minRadius) { this.minRadius = minRadius; }
    public int getMaxRadius() { return maxRadius; }
    public void setMaxRadius(int maxRadius) { this.maxRadius = maxRadius; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public boolean isHologramEnabled() { return hologramEnabled; }
    public void setHologramEnabled(boolean hologramEnabled) { this.hologramEnabled = hologramEnabled; }
    public Material getUnderBlock() { return underBlock; }
    public void setUnderBlock(Material underBlock) { this.underBlock = underBlock; }
    public Dimension getDimension() { return dimension; }
    public void setDimension(Dimension dimension) { this.dimension = dimension; }
}
