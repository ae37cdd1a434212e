// Stand-in for the app's outside servers: the news list and its pictures, the speed-test image,
// an update file and the feedback address. One HTTP server on 127.0.0.1 that the app reaches as
// its HTTP proxy (http.proxyHost/http.proxyPort), so each request line carries the whole URL:
// GET answers <root>/<host>/<path>; the feedback POST keeps each suggestion in <feedbackDir>.
package com.valvotra.cjszgj.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer implements HttpHandler {
    private final File root;
    private final File feedbackDir;
    private final HttpServer server;

    public StubServer(File root, File feedbackDir) throws IOException {
        this.root = root;
        this.feedbackDir = feedbackDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Makes this JVM's HTTP connections go through the server. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost()
                : exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        try {
            if ("POST".equals(exchange.getRequestMethod()) && uri.getPath().endsWith("/Suggestion.ashx")) {
                feedback(exchange);
                return;
            }
            File file = new File(new File(root, host), uri.getPath());
            if (!file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
        } finally {
            exchange.close();
        }
    }

    private void feedback(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        String suggestion = form.get("suggestion");
        String answer;
        if (suggestion == null || suggestion.trim().isEmpty()) {
            answer = "{\"result\":\"fail\",\"msg\":\"反馈内容不能为空\"}";
        } else {
            feedbackDir.mkdirs();
            try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(feedbackDir, "suggestions.txt"), true),
                    StandardCharsets.UTF_8)) {
                w.write(form.get("deviceid") + "\t" + form.get("packname") + "\t" + form.get("vername") + "\t"
                        + form.get("vercode") + "\t" + suggestion.replace('\n', ' ') + "\n");
            }
            answer = "{\"result\":\"success\",\"msg\":\"感谢您的反馈\"}";
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String type(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/json; charset=utf-8";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
