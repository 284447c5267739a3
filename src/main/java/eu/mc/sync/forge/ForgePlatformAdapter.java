package eu.mc.sync.forge;

import eu.mc.sync.config.FileConfig;
import eu.mc.sync.platform.CommandOutcome;
import eu.mc.sync.platform.MainThread;
import eu.mc.sync.platform.PlatformAdapter;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraftforge.fml.common.Loader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Forge implementation of {@link PlatformAdapter}.
 *
 * <p>On this platform the {@code mc-sync.properties} file lives in the Forge config directory, resolved
 * through Forge's own {@link Loader} rather than a hardcoded path.
 */
public class ForgePlatformAdapter implements PlatformAdapter {

    private static final Logger LOGGER = LogManager.getLogger("MC-Sync");

    /**
     * Loaded when the adapter is constructed, so a missing file is created under the Forge config
     * directory before any getter runs; load errors go to the log.
     */
    private final FileConfig config =
            FileConfig.loadOrCreate(
                    Loader.instance().getConfigDir().toPath().resolve("mc-sync.properties"),
                    LOGGER::error);

    private MinecraftServer server;

    /** Called by the entry point when the server starts; until then broadcasts and commands are skipped. */
    void setServer(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public String getApiToken() {
        return config.getApiToken();
    }

    @Override
    public void logInfo(String message) {
        LOGGER.info(message);
    }

    @Override
    public void logSevere(String message) {
        LOGGER.error(message);
    }

    /** Sends the message as a chat message to every connected player. */
    @Override
    public void broadcast(String message) {
        // Skipped quietly before the server is set or while it has no player list, so an early
        // broadcast is dropped rather than failing.
        if (server != null && server.func_71203_ab() != null) {
            server.func_71203_ab().func_148544_a(new ChatComponentText(message), true);
        }
    }

    @Override
    public boolean getDevMode() {
        return config.isDevMode();
    }

    @Override
    public String getUpdateMode() {
        return config.getUpdateMode();
    }

    @Override
    public boolean isLiveConsoleEnabled() {
        return config.isLiveConsoleEnabled();
    }

    /**
     * Runs the command as the server console on the server thread. The command manager returns an
     * {@code int}; a positive result is taken as success and zero as "not accepted".
     */
    @Override
    public CommandOutcome executeConsoleCommand(String command) {
        // Copied to a final local so the scheduled task keeps using this server even if the field
        // changes meanwhile.
        final MinecraftServer current = server;
        if (current == null) {
            return CommandOutcome.failed("The Minecraft server is not running right now.");
        }
        // the command has to run on the server thread; MainThread waits for the scheduled task
        return MainThread.call(
                new MainThread.Scheduler() {
                    @Override
                    public void run(Runnable task) {
                        // Hands the task to the server so it runs on the server thread instead of
                        // the calling thread.
                        current.func_152344_a(task);
                    }
                },
                new MainThread.Work() {
                    @Override
                    public CommandOutcome call() {
                        int affected =
                                current.func_71187_D().func_71556_a(current, command);
                        // Zero or a negative result counts as not accepted, so a command that
                        // succeeded but affected nothing is also reported as a failure.
                        return affected > 0
                                ? CommandOutcome.of(true)
                                : CommandOutcome.of(
                                        false, "The server did not accept this command.");
                    }
                },
                10);
    }
}
