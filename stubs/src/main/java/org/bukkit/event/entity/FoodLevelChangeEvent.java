// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** A player's food level is about to change to getFoodLevel(). */
public class FoodLevelChangeEvent extends EntityEvent implements Cancellable {
    private int level;

    public FoodLevelChangeEvent(Player what, int level) {
        super(what);
        this.level = level;
    }

    @Override
    public Player getEntity() {
        return (Player) entity;
    }

    public int getFoodLevel() {
        return level;
    }
}
