package eu.mc.sync.forge;

import eu.mc.sync.logic.McSyncCommon;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.event.FMLServerStoppingEvent;

/**
 * The Forge adapter's entry point. Builds the platform adapter and the shared {@link McSyncCommon}
 * when the server starts, registers the event listener, and shuts the common logic down when the
 * server stops.
 */
@Mod(
        modid = "mcsync",
        name = "MC-Sync",
        version = "2.0.0",
        acceptableRemoteVersions = "*",
        serverSideOnly = true)
public class ForgeEntrypoint {

    /**
     * Null until the server starts and again after it stops; the stop handler checks this so a
     * stop without a prior start does nothing.
     */
    private McSyncCommon common;

    @Mod.EventHandler
    public void onServerStarting(FMLServerStartingEvent event) {
        ForgePlatformAdapter platform = new ForgePlatformAdapter();
        platform.setServer(event.getServer());
        common = new McSyncCommon(platform);
        common.init();
        // The listener is registered only once common is initialised, so no event reaches an
        // uninitialised instance.
        MinecraftForge.EVENT_BUS.register(new ForgeEventListener(common));
    }

    @Mod.EventHandler
    public void onServerStopping(FMLServerStoppingEvent event) {
        if (common != null) {
            common.shutdown();
            // Cleared so a second stop event cannot shut the same instance down twice.
            common = null;
        }
    }
}
