package net.minecraft.util;

/** Stand-in for Minecraft's combat tracker: only the death message it would build. */
public class CombatTracker {

    private final String deathMessage;

    public CombatTracker(String deathMessage) {
        this.deathMessage = deathMessage;
    }

    /** The death message. */
    public ChatComponentText func_151521_b() {
        // Returns the fixed message; Minecraft builds it from the recorded combat entries.
        return new ChatComponentText(deathMessage);
    }
}
