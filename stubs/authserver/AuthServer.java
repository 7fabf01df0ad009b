// Stand-in for the SDK's auth server, which is not here: a JDK HttpServer on this machine that keeps
// its users in memory, written from what HttpHelper sends and reads. It refuses with 403 a request
// whose X-User-SN is not the SHA-1 of body + X-User-Nonce + X-User-TS + the SDK's secret.
// Start it on its own: mvn -B -q compile exec:java -Dexec.args=PORT
package authserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenratra.auth.data.HttpHelper;
import com.zenratra.auth.data.SignTools;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthServer {

    private static final String SECRET = "YOUR_SIGN_SECRET";

    /** One line a request: "action -> answer". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final Set<String> userIds = new HashSet<>();
    private final Map<String, String> deviceUsers = new HashMap<>();    // bundleid/idfa -> userid
    private final Map<String, String> accountUsers = new HashMap<>();   // stype/saccount -> userid

    public AuthServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/auth", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AuthServer authServer = new AuthServer(Integer.parseInt(args[0]));
        System.out.println("auth server on port " + authServer.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Headers headers = exchange.getRequestHeaders();
        String sign = SignTools.getSHA1(body + headers.getFirst("X-User-Nonce") + headers.getFirst("X-User-TS") + SECRET);
        String action = "?";
        String answer = null;
        int status = 403;
        if (sign.equals(headers.getFirst("X-User-SN"))) {
            try {
                JSONObject request = new JSONObject(body);
                action = request.getString("action");
                answer = answer(request);
            } catch (JSONException e) {
                // a body it cannot read: answered as a bad request
            }
            status = answer == null ? 400 : 200;
        }
        String line = action + " -> " + (answer == null ? status : answer);
        System.out.println("auth server: " + line);
        requests.add(line);
        byte[] content = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    /** The answer to an action, or null for one it does not know. */
    private String answer(JSONObject request) throws JSONException {
        String device = request.getString("bundleid") + "/";
        String oldUserid = deviceUsers.get(device + request.optString("old_idfa"));
        if (oldUserid != null) {
            deviceUsers.put(device + request.getString("idfa"), oldUserid);     // the device's ad id has changed
        }
        switch (request.getInt("action")) {
            case HttpHelper.ACTION_LOGIN:
                return deviceUsers.computeIfAbsent(device + request.getString("idfa"), key -> newUserId());
            case HttpHelper.ACTION_LOGIN_NO_IDFA:
                return newUserId();
            case HttpHelper.ACTION_S_LOGIN:
                String userid = request.getString("userid");
                return accountUsers.computeIfAbsent(request.getString("stype") + "/" + request.getString("saccount"), key -> userid);
            case HttpHelper.ACTION_C_LOGIN:
                return userIds.contains(request.getString("check_userid")) ? "1" : "0";
            case HttpHelper.ACTION_NOTICE_ALIVE:
                return "1";
            default:
                return null;
        }
    }

    private String newUserId() {
        String userid = UUID.randomUUID().toString();
        userIds.add(userid);
        return userid;
    }
}
