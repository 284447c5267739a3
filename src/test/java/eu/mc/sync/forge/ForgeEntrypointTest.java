/*
 * Runs ForgeEntrypoint end to end. Each test writes config/mc-sync.properties, fires the server
 * starting event and posts Forge events on the shared EVENT_BUS. It then checks the requests that
 * McSyncServerStandIn recorded on localhost:8080, or the captured MC-Sync log. Requests leave on
 * background threads, so checks go through await or a short sleep instead of reading results at
 * once. Every test starts with a new McSyncServerStandIn and no settings file, and ends by
 * stopping the mod and then the server.
 */
package eu.mc.sync.forge;

import static org.junit.jupiter.api.Assertions.*;

import eu.mc.sync.platform.CommandOutcome;
import eu.mc.sync.platform.MainThread;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Supplier;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.event.FMLServerStoppingEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.McSyncServerStandIn;

import static net.minecraftforge.common.MinecraftForge.EVENT_BUS;

/** The mod as Forge runs it, on the Minecraft and MC-Sync server stand-ins. */
class ForgeEntrypointTest {

    /**
     * Resolved against the working directory, the same config folder that Loader reports.
     */
    private static final Path SETTINGS = Paths.get("config", "mc-sync.properties");
    /**
     * Static, so the appender set up once collects MC-Sync log output across all tests; checks use
     * contains, so earlier lines remaining in it do no harm.
     */
    private static final StringWriter LOG = new StringWriter();

    static {
        // INFO lets the update notice logged through logInfo reach the appender.
        Configurator.setRootLevel(Level.INFO);
        // A Log4j appender must be started before it accepts events.
        Appender copy = WriterAppender.newBuilder().setName("test").setTarget(LOG).build();
        copy.start();
        ((Logger) LogManager.getLogger("MC-Sync")).addAppender(copy);
    }

    /**
     * Its chat list records broadcasts and the output of say commands.
     */
    private final MinecraftServer server = new MinecraftServer();
    private final ForgeEntrypoint mod = new ForgeEntrypoint();
    private McSyncServerStandIn sync;

    @BeforeEach
    void startTheStandIn() throws Exception {
        // Accepts only the token "token" and reports 2.1.0, which differs from the mod's 2.0.0.
        sync = new McSyncServerStandIn("token", "2.1.0");
        Files.createDirectories(SETTINGS.getParent());
        // With the file gone, a start without start() finds no settings and gets the defaults
        // written.
        Files.deleteIfExists(SETTINGS);
    }

    @AfterEach
    void stop() {
        // The mod stops before the server, so its threads have ended before the port is freed for
        // the next test.
        mod.onServerStopping(new FMLServerStoppingEvent());
        sync.stop();
    }

    /** Starts with the stand-in's token and devMode; the given settings come later and win. */
    private void start(String... settings) throws Exception {
        // Properties keeps the last value of a repeated key, so a later apiToken=wrong replaces
        // token; devMode=true points the mod at localhost:8080.
        Files.write(SETTINGS, ("apiToken=token\ndevMode=true\n" + String.join("\n", settings)).getBytes("UTF-8"));
        mod.onServerStarting(new FMLServerStartingEvent(server));
    }

    /** Waits up to 10 s for the text. */
    private static void await(Supplier<Object> seen, String text) throws InterruptedException {
        // 100 tries of 100 ms make the 10 s, and the assert after the loop prints what was seen if
        // the text never shows up.
        for (int i = 0; i < 100 && !seen.get().toString().contains(text); i++) Thread.sleep(100);
        assertTrue(seen.get().toString().contains(text), seen.get().toString());
    }

    @Test
    void firstStartWritesTheDefaultsAndStaysIdle() throws Exception {
        // Starts with no file at all, so the written defaults, with their empty apiToken, must
        // keep the mod idle.
        mod.onServerStarting(new FMLServerStartingEvent(server));
        EVENT_BUS.post(new ServerChatEvent("Alex", "hi"));
        assertEquals("[apiToken=, devMode=false, updateMode=notify, liveConsole=true]", Files.readAllLines(SETTINGS).toString());
        assertTrue(LOG.toString().contains("No apiToken is set"));
        // Gives any stray request time to arrive before the test asserts that none did.
        Thread.sleep(500);
        assertEquals("[]", sync.requests.toString());
    }

    @Test
    void playerEventsReachTheServer() throws Exception {
        start("updateMode=off", "liveConsole=false");
        // Only EntityPlayerMP carries a death message, through its combat tracker.
        EntityPlayerMP alex = new EntityPlayerMP("Alex", "Alex fell");
        EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(alex));
        // The expected sequence has no entry for this plain Entity's death or for Steve, a bare
        // EntityPlayer, so the test requires both to produce no request.
        EVENT_BUS.post(new LivingDeathEvent(new Entity()));
        EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(new EntityPlayer("Steve")));
        EVENT_BUS.post(new ServerChatEvent("Alex", "hi all"));
        EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(alex));
        EVENT_BUS.post(new LivingDeathEvent(alex));
        // Contains on the joined list checks content and order together: the four posts must be
        // adjacent, with the quit directly after the chat.
        await(() -> sync.requests, "POST /api/events {\"type\":\"join\",\"player\":\"Alex\"}, "
                + "POST /api/events {\"type\":\"chat\",\"player\":\"Alex\",\"message\":\"hi all\"}, "
                + "POST /api/events {\"type\":\"quit\",\"player\":\"Alex\"}, "
                + "POST /api/events {\"type\":\"death\",\"player\":\"Alex\",\"message\":\"Alex fell\"}");
    }

    @Test
    void aRefusedTokenIsLoggedAndEventsEndWithTheServer() throws Exception {
        // apiToken=wrong replaces the token that start writes, so the server answers every request
        // with 401.
        start("apiToken=wrong", "updateMode=off", "liveConsole=false");
        EVENT_BUS.post(new ServerChatEvent("Alex", "before"));
        // The server records a request before checking its token, so the refused post still
        // appears.
        await(() -> sync.requests, "before");
        await(() -> LOG, "refused the apiToken in mc-sync.properties");
        // After the stopping event, chat must no longer produce a request.
        mod.onServerStopping(new FMLServerStoppingEvent());
        EVENT_BUS.post(new ServerChatEvent("Alex", "after"));
        Thread.sleep(500);
        assertFalse(sync.requests.toString().contains("after"));
    }

    @Test
    void broadcastsAndCommandsFromTheServerRun() throws Exception {
        // Queued before start, so the first poll, which runs at once, gets all three with ids 1, 2
        // and 3.
        sync.queue("broadcast", "Restart soon");
        sync.queue("command", "say hello");
        sync.queue("command", "fly");
        start("updateMode=off", "liveConsole=false");
        // Only the two commands are answered: say hello succeeds with a null message, while fly
        // affects 0 targets and the test expects a failure with a message.
        await(() -> sync.requests, "POST /api/actions/2 {\"success\":true,\"message\":null}, POST /api/actions/3 "
                + "{\"success\":false,\"message\":\"The server did not accept this command.\"}");
        // The broadcast text arrives unchanged, and say output carries the [Server] prefix.
        assertEquals("[Restart soon, [Server] hello]", server.chat.toString());
        // updateMode=off must skip the version request.
        assertFalse(sync.requests.toString().contains("/api/version"));
    }

    @Test
    void aCommandFailsWithoutAServerOrWhenItThrowsOrTimesOut() {
        // No server has started for this adapter, so the command is expected to fail with a
        // message rather than throw.
        CommandOutcome outcome = new ForgePlatformAdapter().executeConsoleCommand("say hello");
        assertEquals("false The Minecraft server is not running right now.", outcome.isSuccess() + " " + outcome.getMessage());
        // Runnable::run runs the task on the calling thread; the thrown exception returns as the
        // cause of ExecutionException, and its message is kept.
        outcome = MainThread.call(Runnable::run, () -> { throw new IllegalStateException("broken"); }, 1);
        assertTrue(!outcome.isSuccess() && outcome.getMessage().contains("broken"), outcome.getMessage());
        // A scheduler that drops the task never runs it, so get times out after 1 second and the
        // message names the limit.
        outcome = MainThread.call(task -> {}, () -> CommandOutcome.of(true), 1);
        assertTrue(!outcome.isSuccess() && outcome.getMessage().contains("within 1 seconds"), outcome.getMessage());
    }

    @Test
    void theLiveConsoleUploadsStrippedLogLinesUntilTheStop() throws Exception {
        start("updateMode=off");
        // The formatting codes around the text must be gone from the upload, leaving Disk full.
        LogManager.getLogger("Server").warn("\u00a7cDisk \u001b[31mfull\u001b[0m");
        await(() -> sync.requests, "\"level\":\"WARN\",\"message\":\"Disk full\"");
        mod.onServerStopping(new FMLServerStoppingEvent());
        LogManager.getLogger("Server").warn("after the stop");
        // Longer than the uploader's 2 s period, so a line still being captured would have been
        // sent by now.
        Thread.sleep(2500);
        assertFalse(sync.requests.toString().contains("after the stop"));
    }

    @Test
    void theUpdateCheckLogsANewerVersion() throws Exception {
        start("liveConsole=false");
        // updateMode defaults to notify, so the check runs and logs 2.1.0.
        await(() -> LOG, "MC-Sync 2.1.0 is available");
    }
}
