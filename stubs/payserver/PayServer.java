/*
 * Stand-in for the game's pay server, which is not part of this project: a small HTTP server on
 * loopback. A POST with "orders" is an upload, kept in uploadedOrders; any other POST is the shop
 * config request, answered with shop_config.json beside this file. start() listens on a free port
 * and points the setting "pay.server.url" at it.
 */
package payserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayServer {

    public final List<JSONObject> uploadedOrders = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final HttpServer mServer;

    private PayServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            String answer;
            try {
                JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                if (request.has("orders")) {
                    JSONArray orders = request.getJSONArray("orders");
                    for (int i = 0; i < orders.length(); i++) {
                        uploadedOrders.add(orders.getJSONObject(i));
                    }
                    answer = "{\"code\":0}";
                } else {
                    answer = read(PayServer.class.getResourceAsStream("shop_config.json"));
                }
            } catch (Exception e) {
                answer = null;
            }
            byte[] body = (answer == null ? "{\"code\":1}" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 400 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    public static PayServer start() throws IOException {
        PayServer server = new PayServer();
        System.setProperty("pay.server.url", "http://localhost:" + server.mServer.getAddress().getPort() + "/");
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
