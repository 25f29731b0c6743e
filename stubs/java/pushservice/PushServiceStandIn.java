/*
 * Stand-in for the remote push-message service: a small HTTP server on a loopback port. It reads
 * a JSON file {"appId": ..., "appSecret": ..., "messages": [...]} and issues new random tokens:
 * an app token for the right appId and appSecret, an access token for an app token it issued, and
 * for an access token it issued the messages whose messageRule.startTime date lies between
 * pushMessageParaIn.lastSyncTime and thisSyncTime, both included.
 * Usage: PushServiceStandIn PORT FILE
 */
package pushservice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

@SuppressWarnings("unchecked")
public class PushServiceStandIn {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("push service stand-in on http://localhost:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, Path file) throws IOException {
        Map<String, Object> config = MAPPER.readValue(file.toFile(), Map.class);
        Set<String> appTokens = ConcurrentHashMap.newKeySet();
        Set<String> accessTokens = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        answer(server, "/api/getAppToken.do", "wrong appId or appSecret", (headers, body) ->
            Objects.equals(config.get("appId"), body.get("appId")) && Objects.equals(config.get("appSecret"), body.get("appSecret"))
                ? Map.of("app_token", issue(appTokens)) : null);
        answer(server, "/api/login.do", "unknown app token", (headers, body) ->
            appTokens.contains(body.get("apptoken")) ? Map.of("access_token", issue(accessTokens)) : null);
        answer(server, "/kapi/v2/poa/precise/GetMessages", "unknown access token", (headers, body) ->
            accessTokens.contains(headers.getFirst("access_token")) ? Map.of("messages", messagesBetween(config, body)) : null);
        server.start();
        return server;
    }

    private static String issue(Set<String> tokens) {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    private static List<Object> messagesBetween(Map<String, Object> config, Map<String, Object> body) {
        Map<String, Object> range = (Map<String, Object>) body.get("pushMessageParaIn");
        String from = (String) range.get("lastSyncTime");
        String to = (String) range.get("thisSyncTime");
        return ((List<Map<String, Object>>) config.get("messages")).stream().filter(message -> {
            String start = String.valueOf(((Map<String, Object>) message.get("messageRule")).get("startTime"));
            String day = start.substring(0, Math.min(10, start.length()));
            return day.compareTo(from) >= 0 && day.compareTo(to) <= 0;
        }).collect(Collectors.toList());
    }

    private static void answer(HttpServer server, String path, String refusal,
        BiFunction<Headers, Map<String, Object>, Map<String, Object>> data) {
        server.createContext(path, exchange -> {
            Map<String, Object> found = data.apply(exchange.getRequestHeaders(), MAPPER.readValue(exchange.getRequestBody(), Map.class));
            byte[] reply = MAPPER.writeValueAsBytes(found == null ? Map.of("status", false, "message", refusal)
                : Map.of("status", true, "data", found));
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
    }
}
