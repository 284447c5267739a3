/*
 * Turns Forge login, logout, death and chat events into the common logic's own event objects and
 * passes each one to the matching handler on one shared McSyncCommon. Join, quit and death are
 * forwarded only for EntityPlayerMP players, while chat is always forwarded.
 */
package eu.mc.sync.forge;

import eu.mc.sync.logic.McSyncCommon;
import eu.mc.sync.logic.model.chat.ChatEvent;
import eu.mc.sync.logic.model.player.PlayerDeathEvent;
import eu.mc.sync.logic.model.player.PlayerJoinEvent;
import eu.mc.sync.logic.model.player.PlayerQuitEvent;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;

/**
 * Subscribes to the Forge event bus and hands each event to {@link McSyncCommon}. Registered on
 * {@code MinecraftForge.EVENT_BUS}.
 */
@SuppressWarnings("deprecation")
public class ForgeEventListener {

    private final McSyncCommon common;

    public ForgeEventListener(McSyncCommon common) {
        this.common = common;
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Player events of any other runtime type are dropped, so the common logic never hears
        // about them.
        if (event.player instanceof EntityPlayerMP) {
            common.onJoin(new PlayerJoinEvent(event.player.func_70005_c_()));
        }
    }

    @SubscribeEvent
    public void onPlayerQuit(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            common.onQuit(new PlayerQuitEvent(event.player.func_70005_c_()));
        }
    }

    /**
     * Forwards a player's death together with the plain, unformatted text of the death message from
     * the player's combat tracker.
     */
    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        // LivingDeathEvent fires for every living entity, so this check keeps non-player deaths
        // out and makes the cast below valid.
        if (event.entity instanceof EntityPlayerMP) {
            EntityPlayerMP player = (EntityPlayerMP) event.entity;
            String deathText = player.func_110142_aN().func_151521_b().func_150260_c();
            common.onDeath(new PlayerDeathEvent(player.func_70005_c_(), deathText));
        }
    }

    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        // Sent with no player-type check, using the username and message exactly as the event
        // holds them.
        common.onChat(new ChatEvent(event.username, event.message));
    }
}
