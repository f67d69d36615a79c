// Stand-in for the provider's web server, for the two addresses the game asks (StartupFlow):
// .../DiamentyAtlantydy/regulamin.txt and .../catalogue/IsUpdate.aspx?id=APP_ID.
// It serves files from a folder: regulamin.txt, and update-APP_ID.txt as the update answer
// ("url#code#phone", or an empty answer when there is no new version).
// Usage: java provider.ProviderServer PORT FOLDER. The game reaches it through http.proxyHost/Port.
package provider;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ProviderServer {
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            File file = null;
            if (path.endsWith("/regulamin.txt")) {
                file = new File(folder, "regulamin.txt");
            } else if (path.endsWith("/IsUpdate.aspx") && query != null && query.startsWith("id=")) {
                file = new File(folder, "update-" + query.substring(3) + ".txt");
                if (!file.exists()) {
                    reply(exchange, 200, new byte[0]);
                    return;
                }
            }
            if (file == null || !file.exists()) {
                reply(exchange, 404, new byte[0]);
            } else {
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
            }
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        System.out.println("HTTP " + exchange.getRequestURI() + " -> " + status);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
