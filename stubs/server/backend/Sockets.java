// The backend stand-in's web socket (Java-WebSocket): the customer app connects and is sent its "scratch" and "point" prizes.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

class Sockets extends WebSocketServer {

    static final int PORT = Integer.getInteger("backend.socket.port", 8444);
    private static Sockets running;

    Sockets() {
        super(new InetSocketAddress("127.0.0.1", PORT));
        setReuseAddr(true);
    }

    static synchronized void start(Store store) {
        if (running == null) {
            running = new Sockets();
            running.start();
        }
    }

    static synchronized void shutDown() {
        try {
            running.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Who a connection is: the parameters of its address (bizid, custid or server_customer_id, deviceID) and of the JSON it sends. */
    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Map<String, String> who = new LinkedHashMap<>();
        String query = URI.create(handshake.getResourceDescriptor()).getRawQuery();
        Backend.parseParams(query, who);
        conn.setAttachment(who);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonElement json = J.parse(message);
        if (json.isJsonObject() && conn.getAttachment() != null) {
            Map<String, String> who = conn.getAttachment();
            JsonObject sent = json.getAsJsonObject();
            JsonObject data = sent.has("data") && sent.get("data").isJsonObject() ? sent.getAsJsonObject("data") : sent;
            for (String key : data.keySet()) who.put(key, J.s(data, key));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }

    /** Sends a message to every connection of this customer (by its id, or its device in its business). */
    static void send(JsonObject customer, JsonObject message) {
        if (running == null) return;
        String id = J.s(customer, "cust_id");
        for (WebSocket conn : running.getConnections()) {
            Map<String, String> who = conn.getAttachment();
            if (who == null || !conn.isOpen()) continue;
            boolean byId = id.equals(who.get("custid")) || id.equals(who.get("server_customer_id")) || id.equals(who.get("cust_id"))
                    || id.equals(who.get("customer_server_id"));
            String device = who.get("deviceID") != null ? who.get("deviceID") : who.get("deviceId");
            String biz = who.get("bizid") != null ? who.get("bizid") : who.get("biz_id");
            boolean byDevice = device != null && device.equals(J.s(customer, "cust_device_id"))
                    && (biz == null || biz.equals(J.s(customer, "cust_biz_id")));
            if (byId || byDevice) conn.send(message.toString());
        }
    }
}
