package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * Stand-in for the app's API server, which is not part of this project. GET /first answers
 * {"data": Base64 of a data file holding the server's AppData JSON}; GET /ip answers the caller's
 * address as "query" with a given "countryCode". The app's api_url setting points at it.
 * Run: java -cp target/classes apiserver.ApiServer PORT DATA_FILE COUNTRY_CODE
 */
public class ApiServer {

    private final HttpServer server;

    public ApiServer(int port, Path dataFile, String countryCode) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/first", exchange -> answer(exchange,
                "{\"data\":\"" + Base64.getEncoder().encodeToString(Files.readAllBytes(dataFile)) + "\"}"));
        server.createContext("/ip", exchange -> answer(exchange,
                "{\"query\":\"" + exchange.getRemoteAddress().getAddress().getHostAddress()
                        + "\",\"countryCode\":\"" + countryCode + "\"}"));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(Integer.parseInt(args[0]), Paths.get(args[1]), args[2]).start();
    }
}
