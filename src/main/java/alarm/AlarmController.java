/*
 * Runs a timed game alarm with three parts: an on/off state kept in the "alarm.enabled" config
 * key, an optional safe-phase countdown, and a delayed hand-off to the border manager's shrink.
 * start() computes the safe-phase end time and either starts the shrink at once or schedules
 * startBorderShrink for when the safe phase ends. pause() and freeze() save the remaining
 * countdown in pausedRemainingMillis and the remaining task delay in remainingDelayMillis.
 * resume() and unfreeze() rebuild the end time and reschedule the task from those values. Once
 * borderShrinking is true, pausing and resuming go to the border manager instead of the timer.
 */
package alarm;

import com.zennotor.alarm.MinecraftAlarm;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class AlarmController {

    private final MinecraftAlarm plugin;
    private boolean active;
    private boolean paused;
    /**
     * Wall-clock time at which the safe phase ends. It is 0 when no phase is running, and also
     * while paused or frozen, when the remainder lives in pausedRemainingMillis instead.
     */
    private long safePhaseEndMillis;
    private long pausedRemainingMillis;
    private boolean frozen;
    private BukkitTask timerTask;
    /**
     * Wall-clock time when timerTask fires. cancelTimerTask resets it to 0, and pause and
     * pauseBorder read 0 as "no pending task".
     */
    private long taskDueMillis;
    /**
     * Delay left on a cancelled shrink task, replayed later by resume, resumeBorder or unfreeze; 0
     * means nothing is saved.
     */
    private long remainingDelayMillis;
    /**
     * Set once the border manager has been started; startBorderShrink checks it so the shrink is
     * never started twice.
     */
    private boolean borderShrinking;

    public AlarmController(MinecraftAlarm plugin) {
        this.plugin = plugin;
        // Only the active flag is read from config; the end time, task and delay fields start at 0
        // or null.
        this.active = plugin.getConfig().getBoolean("alarm.enabled", false);
        this.frozen = false;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isRunning() {
        return this.active;
    }

    public boolean isPaused() {
        return this.paused;
    }

    /**
     * Returns false if already active; otherwise clears every pause, freeze and delay field so
     * nothing from a previous run carries over.
     */
    public boolean start() {
        if (this.active) {
            return false;
        }
        this.active = true;
        this.paused = false;
        this.pausedRemainingMillis = 0L;
        this.frozen = false;
        this.remainingDelayMillis = 0L;
        this.borderShrinking = false;
        int minutes = plugin.getConfig().getInt("alarm.safe-phase.minutes", 0);
        boolean enabled = plugin.getConfig().getBoolean("alarm.safe-phase.enabled", false);
        boolean shrinkDuringSafePhase = plugin.getConfig().getBoolean("border.shrink-during-safe-phase", true);
        if (enabled && minutes > 0) {
            // Long multiplication keeps large minute values from overflowing int; 5 minutes gives
            // an end 300000 ms from now.
            this.safePhaseEndMillis = System.currentTimeMillis() + minutes * 60000L;
        } else {
            this.safePhaseEndMillis = 0L;
        }
        // Persists the enabled state so the constructor sees it after a reload.
        this.plugin.getConfig().set("alarm.enabled", true);
        this.plugin.saveConfig();
        // Drops any task left over from earlier scheduling before a new one can be created.
        cancelTimerTask();
        if (enabled && minutes > 0 && !shrinkDuringSafePhase) {
            // The border only starts shrinking once the safe phase is over
            this.plugin.getBorderManager().applySettings();
            // At 20 ticks per second, 5 minutes becomes 5 * 60 * 20 = 6000 ticks; taskDueMillis is
            // recorded alongside so a later pause can compute how much delay is left.
            long ticks = minutes * 60L * 20L;
            this.taskDueMillis = System.currentTimeMillis() + minutes * 60000L;
            this.timerTask = Bukkit.getScheduler().runTaskLater(this.plugin, this::startBorderShrink, ticks);
        } else {
            // Either there is no safe phase or shrinking is allowed during it, so the border
            // starts right away.
            startBorderShrink();
        }
        return true;
    }

    /**
     * Runs unconditionally. It clears every field, cancels the task, persists the disabled state,
     * removes all graves when a grave manager exists, then stops and resets the border.
     */
    public void stop() {
        this.active = false;
        this.paused = false;
        this.safePhaseEndMillis = 0L;
        this.pausedRemainingMillis = 0L;
        this.frozen = false;
        this.remainingDelayMillis = 0L;
        this.borderShrinking = false;
        this.taskDueMillis = 0L;
        cancelTimerTask();
        this.plugin.getConfig().set("alarm.enabled", false);
        this.plugin.saveConfig();
        if (this.plugin.getGraveManager() != null) {
            this.plugin.getGraveManager().removeAll(true);
        }
        this.plugin.getBorderManager().stop();
        this.plugin.getBorderManager().resetBorder();
    }

    /**
     * Fails when inactive or already paused.
     */
    public boolean pause() {
        if (!this.active || this.paused) {
            return false;
        }
        this.paused = true;
        if (!this.frozen) {
            // When frozen, pausedRemainingMillis already holds the frozen countdown, so it is left
            // untouched.
            this.pausedRemainingMillis = getRemainingMillis();
            this.safePhaseEndMillis = 0L;
        }
        if (!this.borderShrinking && this.timerTask != null && this.taskDueMillis > 0L) {
            // The saved delay has a floor of 1000 ms, so a task due in 300 ms, or already overdue,
            // fires one second after resume.
            this.remainingDelayMillis = Math.max(1000L, this.taskDueMillis - System.currentTimeMillis());
            cancelTimerTask();
        } else if (!this.frozen) {
            // A frozen countdown keeps the delay that freeze() saved.
            this.remainingDelayMillis = 0L;
        }
        // Once shrinking, no timer is pending, so pausing is delegated to the border manager.
        if (this.borderShrinking) {
            this.plugin.getBorderManager().pause();
        }
        return true;
    }

    public boolean resume() {
        if (!this.active || !this.paused) {
            return false;
        }
        this.paused = false;
        if (!this.frozen && this.pausedRemainingMillis > 0L) {
            // The countdown restarts from now with the saved remainder; 90000 ms saved gives an
            // end 90 s after resume.
            this.safePhaseEndMillis = System.currentTimeMillis() + this.pausedRemainingMillis;
            this.pausedRemainingMillis = 0L;
        } else if (!this.frozen) {
            this.safePhaseEndMillis = 0L;
        }
        // While frozen, a delayed shrink waits for unfreeze().
        if (this.borderShrinking) {
            this.plugin.getBorderManager().resume();
        } else if (!this.frozen && this.remainingDelayMillis > 0L) {
            // Milliseconds to server ticks (50 ms per tick)
            long ticks = Math.max(1L, (long) Math.ceil(this.remainingDelayMillis / 50.0));
            // Rounding up means the task never fires early: 1000 ms gives 20 ticks and 1010 ms
            // gives 21. taskDueMillis is set again so a later pause can save the delay once more.
            this.taskDueMillis = System.currentTimeMillis() + this.remainingDelayMillis;
            this.timerTask = Bukkit.getScheduler().runTaskLater(this.plugin, this::startBorderShrink, ticks);
            this.remainingDelayMillis = 0L;
        } else if (!this.frozen) {
            // With no saved delay and no shrink running, the shrink starts now. This is the path
            // that starts the border when endSafePhase was called while paused.
            startBorderShrink();
        }
        return true;
    }

    /**
     * Reports false while paused. A frozen countdown counts as safe whatever the clock says.
     */
    public boolean isInSafePhase() {
        if (!this.active || this.paused) {
            return false;
        }
        return this.frozen || this.safePhaseEndMillis > System.currentTimeMillis();
    }

    /**
     * While paused or frozen, returns the saved remainder rounded up, so 1500 ms reports 2
     * seconds. Otherwise it uses the live end time, and 0 once that has passed.
     */
    public int getSecondsRemaining() {
        if (this.active && (this.paused || this.frozen) && this.pausedRemainingMillis > 0L) {
            return (int) Math.ceil(this.pausedRemainingMillis / 1000.0);
        }
        if (!isInSafePhase()) {
            return 0;
        }
        long remaining = this.safePhaseEndMillis - System.currentTimeMillis();
        if (remaining <= 0L) {
            return 0;
        }
        return (int) Math.ceil(remaining / 1000.0);
    }

    public boolean isFrozen() {
        return this.active && this.frozen;
    }

    /**
     * Affects only the border, not the safe-phase countdown. Before shrinking it cancels the
     * delayed task and saves the remainder with the same 1000 ms floor. Returns false when no task
     * is pending.
     */
    public boolean pauseBorder() {
        if (!this.active) {
            return false;
        }
        if (this.borderShrinking) {
            return this.plugin.getBorderManager().pause();
        }
        if (this.timerTask == null || this.taskDueMillis <= 0L) {
            return false;
        }
        this.remainingDelayMillis = Math.max(1000L, this.taskDueMillis - System.currentTimeMillis());
        cancelTimerTask();
        return true;
    }

    /**
     * Counterpart of pauseBorder(). Returns false when no delay was saved.
     */
    public boolean resumeBorder() {
        if (!this.active) {
            return false;
        }
        if (this.borderShrinking) {
            return this.plugin.getBorderManager().resume();
        }
        if (this.remainingDelayMillis <= 0L) {
            return false;
        }
        // Same millisecond-to-tick rounding as resume(); the saved delay is cleared so a second
        // call returns false.
        long ticks = Math.max(1L, (long) Math.ceil(this.remainingDelayMillis / 50.0));
        this.taskDueMillis = System.currentTimeMillis() + this.remainingDelayMillis;
        this.timerTask = Bukkit.getScheduler().runTaskLater(this.plugin, this::startBorderShrink, ticks);
        this.remainingDelayMillis = 0L;
        return true;
    }

    /**
     * Holds the countdown indefinitely. Fails when inactive, paused, already frozen, or when no
     * time is left.
     */
    public boolean freeze() {
        if (!this.active || this.paused || this.frozen) {
            return false;
        }
        long remaining = getRemainingMillis();
        if (remaining <= 0L) {
            return false;
        }
        this.pausedRemainingMillis = remaining;
        this.safePhaseEndMillis = 0L;
        this.frozen = true;
        // Saves and cancels the pending shrink, as pause does, so the border does not start while
        // frozen.
        if (!this.borderShrinking && this.timerTask != null && this.taskDueMillis > 0L) {
            this.remainingDelayMillis = Math.max(1000L, this.taskDueMillis - System.currentTimeMillis());
            cancelTimerTask();
        }
        return true;
    }

    /**
     * Requires not paused and a saved remainder. pausedRemainingMillis is not cleared here;
     * getSecondsRemaining only reads it while paused or frozen.
     */
    public boolean unfreeze() {
        if (!this.active || this.paused || !this.frozen || this.pausedRemainingMillis <= 0L) {
            return false;
        }
        this.frozen = false;
        this.safePhaseEndMillis = System.currentTimeMillis() + this.pausedRemainingMillis;
        // Reschedules the shrink that freeze() cancelled, using the delay it saved.
        if (!this.borderShrinking && this.remainingDelayMillis > 0L) {
            long ticks = Math.max(1L, (long) Math.ceil(this.remainingDelayMillis / 50.0));
            this.taskDueMillis = System.currentTimeMillis() + this.remainingDelayMillis;
            this.timerTask = Bukkit.getScheduler().runTaskLater(this.plugin, this::startBorderShrink, ticks);
            this.remainingDelayMillis = 0L;
        }
        return true;
    }

    /**
     * Fails when inactive, or when not frozen and the end time has passed; an end time of 0, as
     * while paused, also counts as passed. When not shrinking, it discards any pending or saved
     * delay and calls startBorderShrink. That call does nothing while paused, and resume() then
     * starts the shrink because no delay is saved.
     */
    public boolean endSafePhase() {
        if (!this.active) {
            return false;
        }
        if (!this.frozen && this.safePhaseEndMillis <= System.currentTimeMillis()) {
            return false;
        }
        this.frozen = false;
        this.pausedRemainingMillis = 0L;
        this.safePhaseEndMillis = 0L;
        if (!this.borderShrinking) {
            cancelTimerTask();
            this.remainingDelayMillis = 0L;
            startBorderShrink();
        }
        return true;
    }

    /**
     * Persists the minutes, and sets the enabled flag to true only when minutes > 0, even when
     * inactive. When active it restarts the safe phase with the full new duration rather than
     * adjusting what is left; zero or less ends the phase.
     */
    public void setSafePhaseMinutes(int minutes) {
        this.plugin.getConfig().set("alarm.safe-phase.minutes", minutes);
        this.plugin.getConfig().set("alarm.safe-phase.enabled", minutes > 0);
        this.plugin.saveConfig();
        if (!this.active) {
            return;
        }
        if (minutes <= 0) {
            endSafePhase();
            return;
        }
        long durationMillis = minutes * 60000L;
        if (this.frozen || this.paused) {
            this.pausedRemainingMillis = durationMillis;
            this.safePhaseEndMillis = 0L;
        } else {
            this.safePhaseEndMillis = System.currentTimeMillis() + durationMillis;
        }
        // When the shrink must wait, its task is reset to the full new duration: 10 minutes
        // becomes 12000 ticks. While paused or frozen the duration is only stored, for resume or
        // unfreeze to schedule.
        if (!this.borderShrinking && !plugin.getConfig().getBoolean("border.shrink-during-safe-phase", true)) {
            cancelTimerTask();
            if (this.frozen || this.paused) {
                this.remainingDelayMillis = durationMillis;
            } else {
                long ticks = Math.max(1L, minutes * 60L * 20L);
                this.taskDueMillis = System.currentTimeMillis() + durationMillis;
                this.timerTask = Bukkit.getScheduler().runTaskLater(this.plugin, this::startBorderShrink, ticks);
                this.remainingDelayMillis = 0L;
            }
        }
    }

    /**
     * Same steps as setSafePhaseMinutes, but both values come from the current config. Returns
     * true even when it ends the phase, since endSafePhase's result is ignored.
     */
    public boolean reloadSafePhase() {
        if (!this.active) {
            return false;
        }
        int minutes = plugin.getConfig().getInt("alarm.safe-phase.minutes", 0);
        boolean enabled = plugin.getConfig().getBoolean("alarm.safe-phase.enabled", false);
        if (!enabled || minutes <= 0) {
            endSafePhase();
            return true;
        }
        long durationMillis = minutes * 60000L;
        if (this.frozen || this.paused) {
            this.pausedRemainingMillis = durationMillis;
            this.safePhaseEndMillis = 0L;
        } else {
            this.safePhaseEndMillis = System.currentTimeMillis() + durationMillis;
        }
        if (!this.borderShrinking && !plugin.getConfig().getBoolean("border.shrink-during-safe-phase", true)) {
            cancelTimerTask();
            if (this.frozen || this.paused) {
                this.remainingDelayMillis = durationMillis;
            } else {
                long ticks = Math.max(1L, minutes * 60L * 20L);
                this.taskDueMillis = System.currentTimeMillis() + durationMillis;
                this.timerTask = Bukkit.getScheduler().runTaskLater(this.plugin, this::startBorderShrink, ticks);
                this.remainingDelayMillis = 0L;
            }
        }
        return true;
    }

    /**
     * Clamps to 0 once the end has passed, which includes an end time of 0.
     */
    private long getRemainingMillis() {
        if (this.safePhaseEndMillis <= System.currentTimeMillis()) {
            return 0L;
        }
        return this.safePhaseEndMillis - System.currentTimeMillis();
    }

    /**
     * Both the scheduled callback and the direct entry point. It does nothing when inactive,
     * paused or already shrinking, so a task that fires late after a stop or pause has no effect.
     */
    private void startBorderShrink() {
        if (!this.active || this.paused || this.borderShrinking) {
            return;
        }
        cancelTimerTask();
        this.borderShrinking = true;
        this.plugin.getBorderManager().start();
    }

    private void cancelTimerTask() {
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        // Reset even when no task exists, so a stale due time never feeds a remaining-delay
        // calculation.
        this.taskDueMillis = 0L;
    }
}
