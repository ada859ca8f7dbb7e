/*
 * Stand-in for the game portal, which can't be reached here: a local HTTP server that the JVM's
 * http.proxyHost and http.proxyPort point the portal's hosts at. It serves a placeholder share icon
 * for any share_icon_N.png, and answers and records the app's launch report.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PortalStandIn {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> launchReports = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PortalStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        int status = 200;
        byte[] body;
        if (exchange.getRequestURI().getPath().matches(".*/share_icon_\\d+\\.png")) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            body = Files.readAllBytes(Paths.get("stubs/portal/portal/share_icon.png"));
        } else if ("POST".equals(exchange.getRequestMethod())) {
            launchReports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = "{\"ret\":0}".getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Stops answering; the portal's hosts stay pointed here, so they can't be reached. */
    public void stop() {
        server.stop(0);
    }
}
