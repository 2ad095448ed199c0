package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * Stand-in for the station's server, which can't be had here: serves the station list
 * (stations.xml), the station info (station.json) and the images of this folder on localhost, and
 * radio.mp3 under /stream/ in a loop at its bit rate until the client hangs up, as a live radio does.
 */
public class StationServer {
    public static final int PORT = 8977;
    static final File DIR = new File("stubs/station");
    // radio.mp3 is 32 kbit/s at a constant bit rate
    static final int BYTES_PER_SECOND = 4000;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", StationServer::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/stream/")) {
                stream(exchange, Files.readAllBytes(new File(DIR, "radio.mp3").toPath()));
                return;
            }
            File file = new File(DIR, path.substring(1));
            if (path.contains("..") || !file.isFile() || path.endsWith(".java")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png"
                    : path.endsWith(".json") ? "application/json" : "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    private static void stream(HttpExchange exchange, byte[] mp3) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        try {
            for (int at = 0; ; at = (at + BYTES_PER_SECOND / 10) % mp3.length) {
                out.write(mp3, at, Math.min(BYTES_PER_SECOND / 10, mp3.length - at));
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException hungUp) {
            // the listener went away
        }
    }
}
