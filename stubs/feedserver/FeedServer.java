/*
 * Stand-in feed server: the real feed addresses of the app are not known, so the feed screens'
 * addresses (strings.xml) point here, at localhost:8976. It serves the sample feeds and the
 * placeholder photos in stubs/feeds over HTTP.
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class FeedServer {
    public static final int PORT = 8976;

    private FeedServer() {
    }

    /** Serves the files of the folder under their names, such as /rss96578.xml and /img/red.png. */
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
                boolean found = file.isFile() && file.getPath().startsWith(folder.getCanonicalPath() + File.separator);
                byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
                String type = file.getName().endsWith(".png") ? "image/png" : "application/xml";
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(PORT, new File(args.length > 0 ? args[0] : "stubs/feeds"));
        System.out.println("Serving stubs/feeds on http://localhost:" + PORT + "/");
    }
}
