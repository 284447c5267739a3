package net.minecraftforge.fml.common.gameevent;

import net.minecraft.entity.player.EntityPlayer;

/** Stand-in for Forge's player events: a player logging in and out. */
public class PlayerEvent {

    public final EntityPlayer player;

    public PlayerEvent(EntityPlayer player) {
        this.player = player;
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(EntityPlayer player) {
            super(player);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(EntityPlayer player) {
            super(player);
        }
    }
}
