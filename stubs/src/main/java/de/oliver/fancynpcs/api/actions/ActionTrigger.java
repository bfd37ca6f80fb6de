// Stand-in for FancyNpcs (not its code): only what MinecraftAlarm calls.
package de.oliver.fancynpcs.api.actions;

public enum ActionTrigger { LEFT_CLICK }
