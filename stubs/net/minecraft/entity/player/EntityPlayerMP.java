package net.minecraft.entity.player;

import net.minecraft.util.CombatTracker;

/** Stand-in for Minecraft's server-side player: its name and its combat tracker. */
public class EntityPlayerMP extends EntityPlayer {

    private final CombatTracker combatTracker;

    public EntityPlayerMP(String name, String deathMessage) {
        super(name);
        combatTracker = new CombatTracker(deathMessage);
    }

    /** The player's combat tracker. */
    public CombatTracker func_110142_aN() {
        return combatTracker;
    }
}
