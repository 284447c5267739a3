package net.minecraft.entity.player;

import net.minecraft.entity.Entity;

/** Stand-in for Minecraft's player entity: only its name. */
public class EntityPlayer extends Entity {

    private final String name;

    public EntityPlayer(String name) {
        this.name = name;
    }

    /** The player's name. */
    public String func_70005_c_() {
        return name;
    }
}
