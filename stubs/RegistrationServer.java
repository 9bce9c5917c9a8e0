/*
 * Stand-in for the registration server, which can't be had here: a small working replacement on a
 * JDK HttpServer bound to loopback, with no dependencies. Run it with
 *     java stubs/RegistrationServer.java PORT
 * and point the app at it with the system property registration.server=http://127.0.0.1:PORT.
 *
 * It answers every POST, whatever its path, with the JSON that the app's RegistrationRequest
 * parses, computed from the form it gets:
 * - a confirmation (the form has "mobile"): a name and "91" followed by 10 digits register the user,
 *   proceed "true" with a new cid and ckey; anything else is refused, proceed "false" with a message
 *   that says what is wrong;
 * - any other request: proceed "true" with the cid and ckey when one of the form's values is a cid
 *   issued here (plain or Base64), else proceed "false" with a message.
 * The status's clear flag is "true" when the form carries a cid of this server's form that it did
 * not issue, so that the app drops a registration that the server doesn't know.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class RegistrationServer {

    /** The ckey of each cid issued. */
    private final Map<String, String> ckeys = new ConcurrentHashMap<>();
    private final AtomicInteger registered = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Registration stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts a server on the loopback port (0 for any free one). */
    public static HttpServer start(int port) throws IOException {
        RegistrationServer registry = new RegistrationServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", registry::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] body = answer(parseForm(form)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private String answer(Map<String, String> form) {
        String knownCid = null;
        boolean unknownCid = false;
        for (String value : form.values()) {
            for (String candidate : new String[] {value, fromBase64(value)}) {
                if (ckeys.containsKey(candidate)) {
                    knownCid = candidate;
                } else if (candidate.matches("cid\\d+")) {
                    unknownCid = true;
                }
            }
        }
        String clear = String.valueOf(unknownCid);
        if (form.containsKey("mobile")) {
            if (form.getOrDefault("name", "").trim().isEmpty()) {
                return status(clear, "false", "", "", "Please enter your name.");
            }
            if (!form.get("mobile").matches("91\\d{10}")) {
                return status(clear, "false", "", "", "Please enter a mobile number of 10 digits.");
            }
            String cid = "cid" + registered.incrementAndGet();
            String ckey = UUID.randomUUID().toString();
            ckeys.put(cid, ckey);
            return status(clear, "true", cid, ckey, "You are registered.");
        }
        if (knownCid != null) {
            return status(clear, "true", knownCid, ckeys.get(knownCid), "Welcome back.");
        }
        return status(clear, "false", "", "", "You are not registered yet.");
    }

    private static String fromBase64(String value) {
        try {
            return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notBase64) {
            return "";
        }
    }

    private static String status(String clear, String proceed, String cid, String ckey, String message) {
        return "{\"mprep\":{\"cid\":\"" + cid + "\",\"ckey\":\"" + ckey + "\",\"status\":{\"clear\":\"" + clear
                + "\",\"clearac\":\"false\",\"proceed\":\"" + proceed + "\",\"userMessage\":\"" + message + "\"}}}";
    }
}
