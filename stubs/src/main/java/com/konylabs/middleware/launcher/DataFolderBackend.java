// Stand-in for the bank's backends in a run of the launcher: answers each POST to
// /services/{service}/{operation} on 127.0.0.1 with the file {folder}/{service}/{operation}.json, or
// with {folder}/{service}/{operation}/{word}.json when the request's body holds that word.
package com.konylabs.middleware.launcher;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class DataFolderBackend implements AutoCloseable {
    private final HttpServer server;

    public DataFolderBackend(Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/services/", exchange -> {
            String operation = exchange.getRequestURI().getPath().substring("/services/".length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Path file = folder.resolve(operation + ".json");
            if (Files.isDirectory(folder.resolve(operation))) {
                try (Stream<Path> choices = Files.list(folder.resolve(operation))) {
                    file = choices.filter(choice -> body.contains(choice.getFileName().toString().replace(".json", "")))
                            .findFirst().orElse(file);
                }
            }
            byte[] answer = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer.length == 0 ? 404 : 200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
