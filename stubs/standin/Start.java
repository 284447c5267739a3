/*
 * Drives the mod from standard input: each line "verb name text" becomes a posted event, log entry
 * or queued sync message until "stop" or end of input, then the mod and sync stop.
 */
package standin;

import eu.mc.sync.forge.ForgeEntrypoint;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.event.FMLServerStoppingEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configurator;

import static net.minecraftforge.common.MinecraftForge.EVENT_BUS;

/** Stand-in for Forge's part in running the mod. Arguments: [TOKEN [VERSION]]. */
public final class Start {

    public static void main(String[] args) throws Exception {
        Configurator.setRootLevel(Level.INFO);
        McSyncServerStandIn sync =
                args.length > 0 ? new McSyncServerStandIn(args[0], args.length > 1 ? args[1] : "2.0.0") : null;
        ForgeEntrypoint mod = new ForgeEntrypoint();
        mod.onServerStarting(new FMLServerStartingEvent(new MinecraftServer()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = (line.trim() + " ").split(" ", 2);
            String rest = words[1].trim();
            String[] named = (rest + " ").split(" ", 2);
            String text = named[1].trim();
            EntityPlayerMP player = new EntityPlayerMP(named[0], text);
            if (words[0].equals("join")) EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            if (words[0].equals("quit")) EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            if (words[0].equals("chat")) EVENT_BUS.post(new ServerChatEvent(named[0], text));
            if (words[0].equals("death")) EVENT_BUS.post(new LivingDeathEvent(player));
            if (words[0].equals("log")) LogManager.getLogger("Server").info(rest);
            if (words[0].matches("command|broadcast") && sync != null) sync.queue(words[0], rest);
        }
        mod.onServerStopping(new FMLServerStoppingEvent());
        if (sync != null) sync.stop();
    }
}
