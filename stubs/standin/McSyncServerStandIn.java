package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the MC-Sync web server, on localhost:8080: accepts the one token it is started with
 * (others get 401), prints and keeps every request as "METHOD PATH BODY", hands out each queued
 * action once with a fresh id, and reports the version it is started with.
 */
public final class McSyncServerStandIn {

    public final List<String> requests = new CopyOnWriteArrayList<String>();

    private final String token;
    private final String version;
    private final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
    private JsonArray queued = new JsonArray();
    private int lastId;

    public McSyncServerStandIn(String token, String version) throws IOException {
        this.token = token;
        this.version = version;
        server.createContext("/api/", this::handle);
        server.start();
    }

    public synchronized void queue(String type, String value) {
        JsonObject action = new JsonObject();
        action.addProperty("id", ++lastId);
        action.addProperty("type", type);
        action.addProperty("value", value);
        queued.add(action);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String request = (exchange.getRequestMethod() + " " + path + " " + (body.hasNext() ? body.next() : "")).trim();
        System.out.println("[MC-Sync stand-in] " + request);
        requests.add(request);
        String answer = "";
        if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.sendResponseHeaders(401, -1);
        } else {
            if (path.equals("/api/actions")) {
                answer = queued.toString();
                queued = new JsonArray();
            }
            if (path.equals("/api/version")) answer = "{\"version\":\"" + version + "\"}";
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }
}
