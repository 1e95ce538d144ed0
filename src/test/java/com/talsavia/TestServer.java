package com.talsavia;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** The servers the code names (front.example, resources.example), served on 127.0.0.1:80. */
public class TestServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public TestServer() throws IOException {
        // A backlog of 0 lets the system pick its default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestURI().toString());
            // Lookup uses the path only, so the query string does not change which reply is sent.
            Object[] reply = replies.getOrDefault(path, new Object[] {404, "text/plain", new byte[0]});
            byte[] body = (byte[]) reply[2];
            exchange.getResponseHeaders().set("Content-Type", (String) reply[1]);
            // A length of -1 sends headers for an empty body; otherwise the exact length is
            // declared.
            exchange.sendResponseHeaders((Integer) reply[0], body.length == 0 ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    public void reply(String path, int status, String type, byte[] body) {
        // A later reply for the same path replaces the earlier one.
        replies.put(path, new Object[] {status, type, body});
    }

    public void reply(String path, String json) {
        reply(path, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    public int count(String path) {
        // Example: count("/files/") counts requests for both /files/birds.apk and /files/game.apk.
        return (int) requests.stream().filter(r -> r.startsWith(path)).count();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the main looper, where the code's handlers answer, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) {
        // Gives up after ten seconds and returns false; an interrupt also returns false.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs the queued main-looper tasks before each check.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
