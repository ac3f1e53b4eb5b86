package com.quatalor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vendor's servers, which cannot be had: mapping API, registration, page events,
 * remote widget scripts, feature toggles, analytics and the sync file store, on 127.0.0.1.
 * Run: java -cp target/test-classes com.quatalor.stub.StubServer [port]
 */
public class StubServer {

    private final HttpServer mServer;

    public StubServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        MappingHandler mapping = new MappingHandler();
        mServer.createContext("/api/mappings", mapping);
        mServer.createContext("/api/register", mapping);
        mServer.createContext("/api/page-events", mapping);
        mServer.createContext("/widget/", new WidgetHandler());
        mServer.createContext("/api/toggles", new ToggleHandler());
        mServer.createContext("/api/analytics", new AnalyticsHandler());
        mServer.createContext("/files/", new FileStoreHandler());
    }

    public StubServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The value for the app's base URL setting (APIEndpoint.BASE_URL_SETTING). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Stand-in server on " + server.getBaseUrl());
    }
}
