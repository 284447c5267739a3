/*
 * Connects the server platform to the MC-Sync web API. init reads the token and settings from the
 * PlatformAdapter, then schedules a one-off version check and a poll for queued actions every 5
 * seconds on a single daemon executor. The join, quit, death and chat handlers turn events into
 * JSON posts to /events, which are queued on that same executor, so these requests run one at a
 * time. Captured log lines are posted to /console from the uploader's own thread. The executor
 * field acts as the on/off switch: shutdown clears it before stopping the threads, and sendEvent
 * drops events while it is null.
 */
package eu.mc.sync.logic;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import eu.mc.sync.logic.model.chat.ChatEvent;
import eu.mc.sync.logic.model.player.PlayerDeathEvent;
import eu.mc.sync.logic.model.player.PlayerJoinEvent;
import eu.mc.sync.logic.model.player.PlayerQuitEvent;
import eu.mc.sync.logic.services.console.ConsoleBuffer;
import eu.mc.sync.logic.services.console.ConsoleTap;
import eu.mc.sync.logic.services.console.ConsoleUploader;
import eu.mc.sync.platform.CommandOutcome;
import eu.mc.sync.platform.PlatformAdapter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** The shared logic; it talks to the MC-Sync server on the daemon thread {@code mc-sync}, never the caller's. */
public class McSyncCommon {

    /** The mod's own version. */
    static final String VERSION = "2.0.0";

    private static final String API = "https://sync.mc.eu/api";

    /**
     * Used instead of API when devMode is true; plain HTTP to a local port.
     */
    private static final String DEV_API = "http://localhost:8080/api";

    /**
     * Only serializes console line batches; event and result bodies are built as JsonObjects.
     */
    private static final Gson GSON = new Gson();

    private final PlatformAdapter platform;

    /** Null before a successful init and after shutdown; events are dropped while it is null. */
    private volatile ScheduledExecutorService executor;

    private String api;
    /**
     * Written in init before the executor or uploader is given work, and handing work to them
     * makes these writes visible on their threads.
     */
    private String token;
    /**
     * Both stay null when the live console is off, and uploader also stays null when attach fails,
     * so shutdown checks each for null.
     */
    private ConsoleTap tap;
    private ConsoleUploader uploader;

    public McSyncCommon(PlatformAdapter platform) {
        this.platform = platform;
    }

    /** Starts the update check, the polling and the live console, unless the apiToken is empty. */
    public void init() {
        token = platform.getApiToken();
        // Returning here leaves executor null, so every event handler returns at once and no
        // request is ever sent, as the first-start test expects.
        if (token.isEmpty()) {
            platform.logSevere("No apiToken is set in mc-sync.properties; MC-Sync stays idle.");
            return;
        }
        api = platform.getDevMode() ? DEV_API : API;
        // A single thread runs the version check, the polls and the event posts one after another;
        // because it is a daemon thread, it does not keep the JVM alive at exit.
        executor =
                Executors.newSingleThreadScheduledExecutor(
                        task -> {
                            Thread thread = new Thread(task, "mc-sync");
                            thread.setDaemon(true);
                            return thread;
                        });
        // Any mode other than off, in any letter case, runs the check once: notify checks, OFF
        // skips.
        if (!"off".equalsIgnoreCase(platform.getUpdateMode())) executor.execute(this::checkVersion);
        // The initial delay of 0 sends the first poll at start. With a fixed delay, the next poll
        // starts 5 s after the previous one ends, so a slow answer or a slow command stretches the
        // period instead of stacking polls.
        executor.scheduleWithFixedDelay(this::pollActions, 0, 5, TimeUnit.SECONDS);
        if (platform.isLiveConsoleEnabled()) {
            // Holds up to 1000 lines; if the uploader falls behind, the oldest lines are dropped.
            ConsoleBuffer buffer = new ConsoleBuffer(1000);
            tap = new ConsoleTap(buffer);
            // The uploader starts only after a successful attach, so a failed attach leaves no
            // upload thread running.
            if (tap.attach()) {
                // Each batch goes out as a JSON array of time, level and message objects, posted
                // on the uploader thread; the answer is ignored.
                uploader = new ConsoleUploader(buffer, lines -> request("POST", "/console", GSON.toJsonTree(lines).toString()));
                uploader.start();
            } else {
                platform.logSevere("The live console could not attach to the server log.");
            }
        }
    }

    /** Stops the network thread, the uploader and the tap; later events do nothing. */
    public void shutdown() {
        // Clearing the field first makes handlers on other threads see null and stop queuing,
        // while the local copy still lets the old executor be shut down.
        ScheduledExecutorService current = executor;
        executor = null;
        // events already queued are still sent; the polling stops
        if (current != null) current.shutdown();
        // Detaching first stops new lines from entering the buffer; lines still buffered when the
        // uploader is interrupted are not uploaded.
        if (tap != null) tap.detach();
        if (uploader != null) uploader.stop();
    }

    public void onJoin(PlayerJoinEvent event) {
        // Join and quit pass no message, so their JSON holds only type and player.
        sendEvent("join", event.getName(), null);
    }

    public void onQuit(PlayerQuitEvent event) {
        sendEvent("quit", event.getName(), null);
    }

    public void onDeath(PlayerDeathEvent event) {
        sendEvent("death", event.getName(), event.getDeathMessage());
    }

    public void onChat(ChatEvent event) {
        sendEvent("chat", event.getName(), event.getMessage());
    }

    /**
     * Reads the volatile field once, so the null check and execute use the same executor; the body
     * looks like {"type":"chat","player":"Alex","message":"hi all"}.
     */
    private void sendEvent(String type, String player, String message) {
        ScheduledExecutorService current = executor;
        if (current == null) return;
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("player", player);
        // A null message leaves the key out instead of writing null.
        if (message != null) body.addProperty("message", message);
        // The JSON is built on the caller's thread; only the HTTP post runs on mc-sync.
        current.execute(() -> request("POST", "/events", body.toString()));
    }

    /** Carries out the broadcasts and console commands the MC-Sync server has queued. */
    private void pollActions() {
        // Expects an array of objects with id, type and value; a failed request or any other shape
        // skips this round until the next poll.
        JsonElement actions = request("GET", "/actions", null);
        if (actions == null || !actions.isJsonArray()) return;
        for (JsonElement element : actions.getAsJsonArray()) {
            JsonObject action = element.getAsJsonObject();
            String type = action.get("type").getAsString();
            String value = action.get("value").getAsString();
            // Types other than broadcast and command are skipped, and only commands get a result
            // posted back.
            if ("broadcast".equals(type)) {
                platform.broadcast(value);
            } else if ("command".equals(type)) {
                // mc-sync waits for this outcome before it handles the next action or poll.
                CommandOutcome outcome = platform.executeConsoleCommand(value);
                JsonObject result = new JsonObject();
                result.addProperty("success", outcome.isSuccess());
                // A null message is written as JSON null, as in {"success":true,"message":null}.
                result.addProperty("message", outcome.getMessage());
                // The result goes to /actions/<id>; for example, id 2 posts to /actions/2.
                request("POST", "/actions/" + action.get("id").getAsString(), result.toString());
            }
        }
    }

    private void checkVersion() {
        JsonElement answer = request("GET", "/version", null);
        if (answer == null || !answer.isJsonObject()) return;
        // Compared by equality, not by order: any answer other than 2.0.0 is logged, so 2.1.0
        // produces the notice.
        String newest = answer.getAsJsonObject().get("version").getAsString();
        if (!VERSION.equals(newest)) {
            platform.logInfo("MC-Sync " + newest + " is available; this server runs " + VERSION + ".");
        }
    }

    /** Returns the parsed answer, or null after logging why the request failed. */
    private JsonElement request(String method, String path, String body) {
        // Nothing escapes as a checked exception: I/O and parse errors are logged here, so callers
        // only need to handle null.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(api + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                // Only calls with a body open the output stream; GET /actions and /version send
                // none.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Sends the request if it has not been sent yet, then waits for the status.
            int status = connection.getResponseCode();
            // Integer division maps every 2xx to 2: 204 / 100 = 2 passes, while 401 / 100 = 4 is
            // logged and gives null.
            if (status / 100 != 2) {
                platform.logSevere(
                        status == HttpURLConnection.HTTP_UNAUTHORIZED
                                ? "The MC-Sync server refused the apiToken in mc-sync.properties."
                                : "MC-Sync " + method + " " + path + " failed: HTTP " + status);
                return null;
            }
            // An empty 2xx body parses to JsonNull rather than null, and the callers' isJsonArray
            // and isJsonObject checks reject it.
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(in);
            }
        } catch (IOException | JsonParseException e) {
            platform.logSevere("MC-Sync " + method + " " + path + " failed: " + e);
            return null;
        }
    }
}
