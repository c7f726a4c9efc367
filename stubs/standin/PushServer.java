// Stand-in for the push server (can't be had): a plain server that records the phones and camera subscriptions it is sent, and says so.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * /register?token=&sender=&app= records a phone; /device?token=&uid=&interval= records that the
 * phone wants that camera's events at most every interval seconds (0 real time, -1 none).
 */
public class PushServer {
    private HttpServer server;
    private final Map<String, Map<String, String>> phones = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, Map<String, Integer>> devices = new LinkedHashMap<String, Map<String, Integer>>();

    /** Starts on the given port (0: any free port; see getPort()). */
    public synchronized PushServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/register", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = query(ex.getRequestURI());
                String token = q.get("token");
                if (token == null || token.isEmpty()) {
                    reply(ex, 400, "token missing");
                    return;
                }
                synchronized (PushServer.this) {
                    phones.put(token, q);
                }
                System.out.println("push stand-in: phone registered token=" + token
                        + " sender=" + q.get("sender") + " app=" + q.get("app"));
                reply(ex, 200, "registered");
            }
        });
        server.createContext("/device", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> q = query(ex.getRequestURI());
                String token = q.get("token");
                String uid = q.get("uid");
                int interval;
                try {
                    interval = Integer.parseInt(q.get("interval"));
                } catch (Exception e) {
                    reply(ex, 400, "interval missing");
                    return;
                }
                if (token == null || uid == null || uid.isEmpty()) {
                    reply(ex, 400, "token or uid missing");
                    return;
                }
                synchronized (PushServer.this) {
                    if (!phones.containsKey(token)) {
                        reply(ex, 404, "unknown phone");
                        return;
                    }
                    Map<String, Integer> subs = devices.get(token);
                    if (subs == null) {
                        subs = new LinkedHashMap<String, Integer>();
                        devices.put(token, subs);
                    }
                    subs.put(uid, interval);
                }
                System.out.println("push stand-in: phone " + token + " camera " + uid + " interval "
                        + (interval < 0 ? "off" : interval + " s"));
                reply(ex, 200, "ok");
            }
        });
        server.start();
        return this;
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /** Stops serving; outside the lock, since a request still being handled may be waiting for it. */
    public void stop() {
        HttpServer s;
        synchronized (this) {
            s = server;
            server = null;
        }
        if (s != null) s.stop(0);
    }

    /** The registered phones: token -> what they sent (token, sender, app). */
    public synchronized Map<String, Map<String, String>> getPhones() {
        return new LinkedHashMap<String, Map<String, String>>(phones);
    }

    /** One phone's subscriptions: camera uid -> interval in seconds. */
    public synchronized Map<String, Integer> getDevices(String token) {
        Map<String, Integer> subs = devices.get(token);
        return subs == null ? new HashMap<String, Integer>() : new LinkedHashMap<String, Integer>(subs);
    }

    /** Every phone's subscriptions together: camera uid -> interval in seconds. */
    public synchronized Map<String, Integer> getDevices() {
        Map<String, Integer> all = new LinkedHashMap<String, Integer>();
        for (Map<String, Integer> subs : devices.values()) {
            all.putAll(subs);
        }
        return all;
    }

    private static Map<String, String> query(URI uri) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        String raw = uri.getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Port from the first argument, else from the push.url setting (default 32180). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : URI.create(System.getProperty("push.url", "http://localhost:32180")).getPort();
        PushServer server = new PushServer().start(port);
        System.out.println("push stand-in: listening on port " + server.getPort());
    }
}
