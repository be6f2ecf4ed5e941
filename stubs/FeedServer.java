// Stand-in for the feed server, the ad server and the sign-in endpoint that the app talks to.
// Run: java stubs/FeedServer.java [data folder] [port]   (defaults: stubs/data 8080; port 0 = any free)
// Listens on 127.0.0.1 only. GET serves the file stored under the request's path in the data
// folder (query string aside), with ETag = a hash of the body and Cache-Control: no-cache, and 404
// when there is none. In a served file, {{server}} stands for this server's base URL and {{host}}
// for its host:port, so that feeds can name images, ads and the ad domain on this server. Ads are
// served from files like any feed. Every other method (the sign-in) is refused with 403:
// subscriptions stay closed.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;

public class FeedServer {
    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/data").toAbsolutePath().normalize();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String host = "127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            try {
                serve(exchange, data, host);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("FeedServer listening on http://" + host + "/ serving " + data);
    }

    static void serve(HttpExchange exchange, Path data, String host) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 403, "{\"successful\":false,\"message\":\"Sign-in is not available\"}".getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        Path file = data.resolve(exchange.getRequestURI().getRawPath().substring(1)).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        byte[] body = Files.readAllBytes(file);
        String type = file.toString().endsWith(".png") ? "image/png" : "application/json";
        if (!type.startsWith("image/")) {
            body = new String(body, StandardCharsets.UTF_8).replace("{{server}}", "http://" + host + "/")
                    .replace("{{host}}", host).getBytes(StandardCharsets.UTF_8);
        }
        StringBuilder etag = new StringBuilder("\"");
        try {
            for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) etag.append(String.format("%02x", b));
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("ETag", etag.append('"').toString());
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        send(exchange, 200, body, type);
    }

    static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
