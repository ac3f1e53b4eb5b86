package com.quatalor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's analytics endpoint. POST takes a JSON array of events (as FillrAPI
 * flushes them) and stores them; GET shows every event stored so far as one JSON array.
 */
class AnalyticsHandler implements HttpHandler {

    private final List<String> mEvents = new ArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = StubServer.body(exchange).trim();
            if (!body.startsWith("[") || !body.endsWith("]")) {
                StubServer.send(exchange, 400, "text/plain", "expected a JSON array of events");
                return;
            }
            String events = body.substring(1, body.length() - 1).trim();
            synchronized (mEvents) {
                if (!events.isEmpty()) {
                    mEvents.add(events);
                }
            }
            StubServer.send(exchange, 200, "application/json", "{\"stored\":true}");
        } else if ("GET".equals(exchange.getRequestMethod())) {
            String shown;
            synchronized (mEvents) {
                shown = "[" + String.join(",", mEvents) + "]";
            }
            StubServer.send(exchange, 200, "application/json", shown);
        } else {
            StubServer.send(exchange, 405, "text/plain", "GET or POST");
        }
    }
}
