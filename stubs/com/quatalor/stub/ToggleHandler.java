package com.quatalor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;

/**
 * Stand-in for the vendor's feature toggle server: answers GET with the toggles of a file, read
 * again on every request, so a change to the file shows at the client's next refresh. The file is
 * stubs/toggles.json, or the one the system property {@value #TOGGLES_FILE_SETTING} names.
 */
class ToggleHandler implements HttpHandler {

    static final String TOGGLES_FILE_SETTING = "quatalor.stub.toggles";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String file = System.getProperty(TOGGLES_FILE_SETTING, "stubs/toggles.json");
        try {
            String toggles = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            StubServer.send(exchange, 200, "application/json", toggles);
        } catch (NoSuchFileException e) {
            StubServer.send(exchange, 404, "text/plain", "no toggle file " + file);
        }
    }
}
