package com.quatalor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the vendor's widget server: GET /widget/NAME serves the widget script NAME, the
 * one the SDK bundles in src/main/assets (run from the project directory); an unknown name is 404.
 */
class WidgetHandler implements HttpHandler {

    private static final File WIDGET_DIR = new File("src/main/assets");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/widget/".length());
        File script = new File(WIDGET_DIR, name);
        if (!"GET".equals(exchange.getRequestMethod()) || !name.matches("[\\w-]+\\.js") || !script.isFile()) {
            StubServer.send(exchange, 404, "text/plain", "no widget " + name);
            return;
        }
        StubServer.send(exchange, 200, "application/javascript",
                new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8));
    }
}
