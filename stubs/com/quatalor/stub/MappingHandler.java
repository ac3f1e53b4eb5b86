package com.quatalor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the vendor's mapping server (/api/mappings): each field of the request (pop_id,
 * name, type, placeholder, label) is answered with the path of the bundled schema whose leaf name
 * words all appear in the field's text (the most words wins; then ancestor words), or "ignore".
 * Stand-in for registration (/api/register) and page events (/api/page-events): a POST is stored,
 * a GET shows what was stored as a JSON array.
 */
class MappingHandler implements HttpHandler {

    private static final String SCHEMA_FILE = "src/main/assets/fillr-schema.xsd";
    private static final Pattern FIELD = Pattern.compile("\\{[^{}]*\"pop_id\"[^{}]*\\}");
    private static final Pattern PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))");

    private final Map<String, List<String>> mReceived = new HashMap<>();
    private List<String> mLeafPaths;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getHttpContext().getPath();
        String body = StubServer.body(exchange);
        if (path.equals("/api/mappings")) {
            if (body.contains("\"fields\"")) {
                StubServer.send(exchange, 200, "application/json", map(body));
            } else {
                StubServer.send(exchange, 400, "application/json", "{\"error\":\"the request has no fields\"}");
            }
            return;
        }
        synchronized (mReceived) {
            List<String> received = mReceived.computeIfAbsent(path, k -> new ArrayList<>());
            if ("GET".equals(exchange.getRequestMethod())) {
                StubServer.send(exchange, 200, "application/json", "[" + String.join(",", received) + "]");
            } else {
                received.add(body);
                StubServer.send(exchange, 200, "application/json", "{\"received\":" + received.size() + "}");
            }
        }
    }

    private String map(String request) throws IOException {
        StringBuilder out = new StringBuilder("{\"fields\":[");
        Matcher field = FIELD.matcher(request);
        for (int n = 0; field.find(); n++) {
            StringBuilder text = new StringBuilder();
            String popId = null;
            Matcher pair = PAIR.matcher(field.group());
            while (pair.find()) {
                if (pair.group(1).equals("pop_id")) {
                    popId = pair.group(3) != null ? pair.group(3) : "\"" + pair.group(2) + "\"";
                } else if (pair.group(1).matches("name|type|placeholder|label") && pair.group(2) != null) {
                    text.append(pair.group(2).toLowerCase()).append(' ');
                }
            }
            out.append(n > 0 ? "," : "").append("{\"pop_id\":").append(popId)
                    .append(",\"param\":\"").append(bestPath(text.toString())).append("\"}");
        }
        return out.append("]}").toString();
    }

    /** The leaf path whose own name words are all in the field's text; most words wins, then most ancestor words. */
    private String bestPath(String text) throws IOException {
        String best = "ignore";
        int bestScore = 0;
        for (String path : leafPaths()) {
            String[] names = path.split("\\.");
            List<String> leaf = words(names[names.length - 1]);
            if (!leaf.stream().allMatch(text::contains)) {
                continue;
            }
            int score = leaf.size() * 100;
            for (int i = 0; i < names.length - 1; i++) {
                for (String word : words(names[i])) {
                    score += text.contains(word) ? 1 : 0;
                }
            }
            if (score > bestScore) {
                best = path;
                bestScore = score;
            }
        }
        return best;
    }

    /** A schema name's words: "FirstName" → [first, name]; a plural "s" is dropped ("Emails" → email). */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase().split("[^a-z0-9]+")) {
            if (!word.isEmpty()) {
                words.add(word.length() > 3 && word.endsWith("s") ? word.substring(0, word.length() - 1) : word);
            }
        }
        return words;
    }

    private synchronized List<String> leafPaths() throws IOException {
        if (mLeafPaths == null) {
            File file = new File(SCHEMA_FILE);
            try (InputStream in = file.exists() ? Files.newInputStream(file.toPath())
                    : MappingHandler.class.getResourceAsStream("/fillr-schema.xsd")) {
                Element schema = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                mLeafPaths = new ArrayList<>();
                addLeafPaths(schema, "");
            } catch (Exception e) {
                throw new IOException("cannot read the schema " + SCHEMA_FILE, e);
            }
        }
        return mLeafPaths;
    }

    /** A leaf is an element with a type, or a choice (a single selection). */
    private void addLeafPaths(Node node, String prefix) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (!(child instanceof Element)) {
                continue;
            }
            Element element = (Element) child;
            if (element.getTagName().endsWith(":element")) {
                String path = prefix + element.getAttribute("name");
                if (element.hasAttribute("type") || element.getElementsByTagName("xs:choice").getLength() > 0
                        && element.getElementsByTagName("xs:sequence").getLength() == 0) {
                    mLeafPaths.add(path);
                } else {
                    addLeafPaths(element, path + ".");
                }
            } else {
                addLeafPaths(element, prefix);
            }
        }
    }
}
