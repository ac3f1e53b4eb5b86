package com.quatalor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sync storage server (what Dropbox was to the app): PUT or POST /files/NAME
 * keeps the body under NAME, GET /files/NAME gives it back (404 when nothing was uploaded).
 * Files are kept in memory for the life of the server.
 */
class FileStoreHandler implements HttpHandler {

    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        String method = exchange.getRequestMethod();
        if (name.isEmpty()) {
            StubServer.send(exchange, 400, "text/plain", "no file name");
        } else if ("PUT".equals(method) || "POST".equals(method)) {
            mFiles.put(name, exchange.getRequestBody().readAllBytes());
            StubServer.send(exchange, 200, "text/plain", "stored " + name);
        } else if ("GET".equals(method)) {
            byte[] file = mFiles.get(name);
            if (file == null) {
                StubServer.send(exchange, 404, "text/plain", "no file " + name);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length == 0 ? -1 : file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
        } else {
            StubServer.send(exchange, 405, "text/plain", "method not allowed");
        }
    }
}
