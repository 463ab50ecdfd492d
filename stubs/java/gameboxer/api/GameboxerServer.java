/*
 * Stand-in for the gameboxer-api web server (loopback only), used by tests and the example run.
 * It knows one app (key -> secret), checks signs with the project's own Sign rule, keeps orders and
 * SMS codes in memory, and records what it was told so tests can look.
 */
package gameboxer.api;

import com.lorletec.tv.util.Sign;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public class GameboxerServer {
    private final String appKey;
    private final String appSecret;
    private final List<Map<String, String>> gameList = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> userList = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> phoneMap = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final AtomicLong orderCounter = new AtomicLong();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    /** What the server recorded: each submitGameInfo's params, each submitUserInfo's params, uuid -> phone. */
    public final List<Map<String, String>> games = Collections.unmodifiableList(gameList);
    public final List<Map<String, String>> users = Collections.unmodifiableList(userList);
    public final Map<String, String> boundPhones = Collections.unmodifiableMap(phoneMap);

    public GameboxerServer(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /** Starts on 127.0.0.1 and a free port; answers the base address, e.g. "http://127.0.0.1:40123". */
    public String start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** The last SMS code handed out for this phone (the text message the user would read), or null. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        boolean knownApp = appKey.equals(p.get("appKey"));
        String phone = p.getOrDefault("phone", "");
        switch (path) {
            case "/gameboxer-api/game/submitGameInfo":
                if (!knownApp) { json(exchange, 1, "unknown appKey"); return; }
                if (!signOk(p)) { json(exchange, 2, "sign error"); return; }
                gameList.add(p);
                json(exchange, 0, "ok");
                return;
            case "/gameboxer-api/game/submitUserInfo":
                if (!knownApp) { json(exchange, 1, "unknown appKey"); return; }
                userList.add(p);
                json(exchange, 0, "ok");
                return;
            case "/gameboxer-api/QRCode/getPicture":
                if (!knownApp) { json(exchange, 1, "unknown appKey"); return; }
                BufferedImage image = new BufferedImage(192, 108, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < image.getHeight(); y++) {
                    for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, 0x00695C);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, 200, "image/png", png.toByteArray());
                return;
            case "/gameboxer-api/tradeOrder/createOrder":
                if (!knownApp) { json(exchange, 1, "unknown appKey"); return; }
                if (!signOk(p)) { json(exchange, 2, "sign error"); return; }
                if (!positive(p.get("amount"))) { json(exchange, 3, "bad amount"); return; }
                String number = "GB" + System.currentTimeMillis() + "-" + orderCounter.incrementAndGet();
                orders.put(number, p);
                json(exchange, 0, "ok", "orderNumber", number);
                return;
            case "/gameboxer-api/tradeOrder/aliPaySign":
                Map<String, String> order = orders.get(String.valueOf(p.get("orderNumber")));
                if (order == null) { json(exchange, 4, "order not found"); return; }
                String info = "partner=\"" + order.get("merNo") + "\"&out_trade_no=\"" + p.get("orderNumber")
                        + "\"&subject=\"" + order.get("subject") + "\"&total_fee=\"" + order.get("amount")
                        + "\"&notify_url=\"" + order.get("notifyUrl") + "\"";
                // Sign over no params is the MD5 of the "secret" alone: here, the order string + appSecret.
                String md5 = Sign.sign(Collections.<String, String>emptyMap(), info + appSecret);
                json(exchange, 0, "ok", "sign", info + "&sign=\"" + md5 + "\"&sign_type=\"MD5\"");
                return;
            case "/gameboxer-api/user/sendSmsCode":
                if (!knownApp) { json(exchange, 1, "unknown appKey"); return; }
                if (phone.isEmpty()) { json(exchange, 5, "phone required"); return; }
                String code = String.format("%06d", random.nextInt(1_000_000));
                smsCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                json(exchange, 0, "ok");
                return;
            case "/gameboxer-api/user/bindPhone":
                if (!knownApp) { json(exchange, 1, "unknown appKey"); return; }
                String uuid = p.getOrDefault("uuid", "");
                if (uuid.isEmpty() || p.getOrDefault("accessToken", "").isEmpty()) {
                    json(exchange, 7, "not logged in");
                    return;
                }
                // A code is good for one bind.
                if (!smsCodes.remove(phone, p.getOrDefault("code", ""))) { json(exchange, 6, "验证码错误"); return; }
                phoneMap.put(uuid, phone);
                json(exchange, 0, "ok");
                return;
            default:
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean signOk(Map<String, String> params) {
        Map<String, String> unsigned = new HashMap<>(params);
        String sign = unsigned.remove("sign");
        return sign != null && sign.equals(Sign.sign(unsigned, appSecret));
    }

    private static boolean positive(String amount) {
        try {
            return amount != null && amount.matches("[0-9]+") && Long.parseLong(amount) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Answers {"code":code,"msg":msg} plus any extra name/value pairs. */
    private static void json(HttpExchange exchange, int code, String msg, String... extra) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", code);
            answer.put("msg", msg);
            for (int i = 0; i + 1 < extra.length; i += 2) answer.put(extra[i], extra[i + 1]);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
