// Stand-in for Kwai's ad server (an outside service that can't be reached here): a small HTTP
// server on this machine's loopback that answers every ad request with a bid response carrying a
// fresh id and the price of its one setting, or with no body (204) while no price is set.
package kwaiserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class KwaiAdServer {
    /**
     * The bid price of every answer, as text; null answers no fill.
     */
    public static volatile String price = "2.5";

    private HttpServer server;

    /**
     * Starts on a free loopback port and returns the address to post ad requests to.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String bidPrice = price;
            if (bidPrice == null) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                byte[] body = ("{\"id\":\"" + UUID.randomUUID() + "\",\"seatbid\":[{\"bid\":[{\"price\":\"" + bidPrice + "\"}]}]}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/ad";
    }

    public void stop() {
        server.stop(0);
    }
}
