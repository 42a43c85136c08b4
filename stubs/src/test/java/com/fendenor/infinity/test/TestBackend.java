package com.fendenor.infinity.test;

import com.fendenor.infinity.api.commons.invocation.Executor;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.json.JSONObject;

/**
 * Plays the bank's backends in tests: an HTTP server on 127.0.0.1 at a free port that answers each path
 * with its handler and keeps what reached it. Starting it points the Executor's base-URL setting at it.
 */
public class TestBackend implements AutoCloseable {

    /** What reached the backend; a handler may set {@code status} for its answer. */
    public static class Call {
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, String> headers = new HashMap<>();
        public int status = 200;

        Call(String path, String query, String body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public JSONObject json() {
            return new JSONObject(body);
        }
    }

    private final HttpServer server;
    private final Map<String, Function<Call, String>> handlers = new ConcurrentHashMap<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();

    public TestBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Call call = new Call(path, exchange.getRequestURI().getQuery(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.getRequestHeaders().forEach((name, values) -> call.headers.put(name.toLowerCase(), values.get(0)));
            calls.add(call);
            Function<Call, String> handler = handlers.get(path);
            byte[] answer = (handler == null ? "" : handler.apply(call)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(handler == null ? 404 : call.status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.setProperty(Executor.BASE_URL_SETTING, url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers POSTs to /services/{service}/{operation}. */
    public TestBackend on(String service, String operation, Function<Call, String> handler) {
        return onPath("/services/" + service + "/" + operation, handler);
    }

    public TestBackend onPath(String path, Function<Call, String> handler) {
        handlers.put(path, handler);
        return this;
    }

    public List<Call> calls(String service, String operation) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.path.equals("/services/" + service + "/" + operation)) {
                found.add(call);
            }
        }
        return found;
    }

    public List<Call> calls() {
        return calls;
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty(Executor.BASE_URL_SETTING);
    }
}
