package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the delivery server and the push service (neither can be had here). Logins are checked
 * against a users file (phone, password, id, name, email, image, tab-separated); a code sent to a known
 * phone is printed, standing in for the SMS, and accepted once; contact messages and pushes are kept.
 * Run: java stubs/src/main/java/stubs/DeliveryServer.java [port] [users file]
 */
public class DeliveryServer {
    /** Codes given out, with the phone each went to. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    public static final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();
    /** Each push's target ("to") and body. */
    public static final List<String[]> pushes = new CopyOnWriteArrayList<>();
    private static final Pattern TO = Pattern.compile("\"to\"\\s*:\\s*\"([^\"]*)\"");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8099, Paths.get(args.length > 1 ? args[1] : "stubs/users.tsv"));
    }

    public static HttpServer start(int port, Path usersFile) throws IOException {
        Map<String, String[]> users = new HashMap<>();
        for (String line : Files.readAllLines(usersFile)) {
            String[] user = line.split("\t", -1);
            if (user.length == 6 && !line.startsWith("#")) {
                users.put(user[0], user);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/login", exchange -> {
            Map<String, String> form = form(exchange);
            String[] user = users.get(form.get("phone"));
            if (user == null || !user[1].equals(form.get("password"))) {
                answer(exchange, 200, failed("Wrong phone or password"));
            } else {
                answer(exchange, 200, "{\"status\":true,\"message\":\"Welcome\",\"user\":{\"id\":" + user[2] + ",\"name\":" + quote(user[3])
                        + ",\"email\":" + quote(user[4]) + ",\"image\":" + quote(user[5]) + "}}");
            }
        });
        server.createContext("/send_code", exchange -> {
            String phone = form(exchange).get("phone");
            if (!users.containsKey(phone)) {
                answer(exchange, 200, failed("Unknown phone"));
                return;
            }
            String code = String.format("%04d", RANDOM.nextInt(10000));
            codes.put(code, phone);
            System.out.println("SMS to " + phone + ": your code is " + code);
            answer(exchange, 200, done("Code sent"));
        });
        server.createContext("/verify_code", exchange -> {
            String phone = codes.remove(String.valueOf(form(exchange).get("code")));
            answer(exchange, 200, phone == null ? failed("Wrong code") : done("Phone verified"));
        });
        server.createContext("/contact_us", exchange -> {
            messages.add(form(exchange));
            answer(exchange, 200, done("Message received"));
        });
        server.createContext("/fcm/send", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher to = TO.matcher(body);
            if (!to.find()) {
                answer(exchange, 400, "{\"failure\":1,\"error\":\"MissingRegistration\"}");
                return;
            }
            pushes.add(new String[] {to.group(1), body});
            answer(exchange, 200, "{\"success\":1}");
        });
        server.start();
        System.out.println("Delivery server stand-in on http://localhost:" + port + "/");
        return server;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String done(String message) {
        return "{\"status\":true,\"message\":" + quote(message) + "}";
    }

    private static String failed(String message) {
        return "{\"status\":false,\"message\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
