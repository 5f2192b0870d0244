package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A stand-in for the app's own servers (feedback, terminal infos, update checks), for tests and
 * the start example: plain JDK HTTP on 127.0.0.1 at a free port. Each family of endpoints is a
 * small class that registers one Handler per path (FeedbackApi ...). Point the app at it with
 * api.ApiUrls.baseUrl = server.baseUrl(); end it with stop().
 */
public class StandInServer {

    /** One endpoint: the request body (empty for a GET) in, the reply out. */
    public interface Handler {
        Reply handle(String body) throws Exception;
    }

    /** A reply: HTTP status and a JSON body. */
    public static class Reply {
        public final int code;
        public final String body;

        public Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }

        /** 200 with the value as JSON (see Json.write). */
        public static Reply ok(Object value) {
            return new Reply(200, Json.write(value));
        }

        public static Reply refused(String why) {
            return new Reply(400, "{\"error\":" + Json.write(why) + "}");
        }
    }

    private final HttpServer http;
    public final FeedbackApi feedback = new FeedbackApi();
    public final TerminalApi terminal = new TerminalApi();
    public final UpdateApi update = new UpdateApi();

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    /** A server with every endpoint family, listening on 127.0.0.1. */
    public static StandInServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            StandInServer server = new StandInServer(http);
            server.feedback.register(server);
            server.terminal.register(server);
            server.update.register(server);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Answers requests to path with the handler. */
    public void handle(String path, Handler handler) {
        http.createContext(path, exchange -> {
            Reply reply;
            try {
                reply = handler.handle(read(exchange.getRequestBody()));
            } catch (Exception e) {
                reply = Reply.refused(String.valueOf(e.getMessage()));
            }
            send(exchange, reply);
        });
    }

    /** Answers requests to path (and below it) with a JDK handler: files and other non-JSON replies. */
    public void handleRaw(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
