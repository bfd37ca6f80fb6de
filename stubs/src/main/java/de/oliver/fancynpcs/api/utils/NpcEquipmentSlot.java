// Stand-in for FancyNpcs (not its code): only what MinecraftAlarm calls.
package de.oliver.fancynpcs.api.utils;

public enum NpcEquipmentSlot { MAINHAND, OFFHAND, HEAD, CHEST, LEGS, FEET }
