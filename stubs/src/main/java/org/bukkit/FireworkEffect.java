// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

/** One firework burst: type, colours, flicker and trail. */
public final class FireworkEffect {
    public enum Type { BALL, BALL_LARGE, STAR, BURST, CREEPER }

    private final Type type;
    private final List<Color> colors;
    private final boolean flicker;
    private final boolean trail;

    /**
     * Unlike Bukkit's FireworkEffect, this one has no equals, hashCode or fade colours, so two
     * effects built alike are not equal.
     */
    private FireworkEffect(Type type, List<Color> colors, boolean flicker, boolean trail) {
        this.type = type;
        this.colors = List.copyOf(colors);
        this.flicker = flicker;
        this.trail = trail;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "FireworkEffect{" + type + ", " + colors + (flicker ? ", flicker" : "") + (trail ? ", trail" : "") + "}";
    }

    public static final class Builder {
        private Type type = Type.BALL;
        private final List<Color> colors = new ArrayList<>();
        private boolean flicker;
        private boolean trail;

        public Builder with(Type type) {
            this.type = type;
            return this;
        }

        public Builder withColor(Color color) {
            colors.add(color);
            return this;
        }

        public Builder flicker(boolean flicker) {
            this.flicker = flicker;
            return this;
        }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        public FireworkEffect build() {
            if (colors.isEmpty()) {
                throw new IllegalStateException("Firework effect without colour");
            }
            return new FireworkEffect(type, colors, flicker, trail);
        }
    }
}
