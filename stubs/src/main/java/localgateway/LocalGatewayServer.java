package localgateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The local server of the stand-ins (not a stand-in itself): answers on loopback for a mini-app folder.
 * POST /gw/<api>/<version>/ (what the mtopsdk stand-in sends) answers with the file <folder>/api/<api>.json, or, without
 * such a file, with the gateway's "API not found" failure; a request with an Operation-Type header (what the RPC stand-in
 * posts to the address in "triver.rpc.gateway") answers with <folder>/api/<operation type>.json, or 404 without it;
 * GET /<path> serves <folder>/<path> (packages, pages and other downloads), typed by its name.
 * Start: LocalGatewayServer.start(folder, port) (port 0 = any free port) and point the stand-ins at it with
 * System.setProperty("mtop.baseUrl", server.getBaseUrl()); or run main(folder [port]).
 */
public class LocalGatewayServer {
    private final File folder;
    private final HttpServer server;
    private final Map<String, AtomicInteger> apiCalls = new ConcurrentHashMap<>();

    private LocalGatewayServer(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::handle);
    }

    public static LocalGatewayServer start(File folder, int port) throws IOException {
        LocalGatewayServer gateway = new LocalGatewayServer(folder, port);
        gateway.server.start();
        return gateway;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** How many times the API was asked for since the start. */
    public int getCallCount(String api) {
        AtomicInteger count = apiCalls.get(api);
        return count == null ? 0 : count.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            if (path.startsWith("/gw/")) {
                String[] parts = path.substring(4).split("/");
                String api = parts[0];
                String version = parts.length > 1 ? parts[1] : "";
                apiCalls.computeIfAbsent(api, k -> new AtomicInteger()).incrementAndGet();
                File answer = resolve("api/" + api + ".json");
                // an answer naming the default address (e.g. a packageUrl) is given this server's address
                byte[] body = answer != null && answer.isFile()
                        ? new String(Files.readAllBytes(answer.toPath()), StandardCharsets.UTF_8)
                        .replace("http://127.0.0.1:7001", getBaseUrl()).getBytes(StandardCharsets.UTF_8)
                        : ("{\"api\":\"" + api + "\",\"v\":\"" + version + "\",\"ret\":[\"FAIL_SYS_API_NOT_FOUNDED::API not found\"],\"data\":{}}")
                        .getBytes(StandardCharsets.UTF_8);
                send(exchange, 200, "application/json;charset=UTF-8", body);
                return;
            }
            String operationType = exchange.getRequestHeaders().getFirst("Operation-Type");
            if (operationType != null) {
                apiCalls.computeIfAbsent(operationType, k -> new AtomicInteger()).incrementAndGet();
                File answer = resolve("api/" + operationType + ".json");
                if (answer == null || !answer.isFile()) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json;charset=UTF-8", Files.readAllBytes(answer.toPath()));
                }
                return;
            }
            File file = resolve(path.startsWith("/") ? path.substring(1) : path);
            if (file == null || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
        } finally {
            exchange.close();
        }
    }

    /** The file under the folder, or null for a path leaving it. */
    private File resolve(String relative) throws IOException {
        File file = new File(folder, relative).getCanonicalFile();
        return file.getPath().startsWith(folder.getPath() + File.separator) ? file : null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: LocalGatewayServer <mini-app folder> [port]");
            System.exit(2);
        }
        LocalGatewayServer gateway = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 7001);
        System.out.println("serving " + gateway.folder + " at " + gateway.getBaseUrl());
    }
}
