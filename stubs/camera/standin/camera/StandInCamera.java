package standin.camera;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stand-in for a dash camera, for tests and the start example: it listens on 127.0.0.1 on the
 * ports the app's code names for one camera family (NVT: HTTP 80, message socket 3333) and answers
 * from an in-memory CameraState that the requests change. Start it with start("nvt"), end it with
 * stop(). The HTTP side is a small server of its own, as cameras take raw characters (backslashes,
 * spaces) in their query strings that stricter servers refuse.
 */
public class StandInCamera {
    public final CameraState state;
    private final Family family;
    private final List<ServerSocket> servers = new CopyOnWriteArrayList<>();
    private final List<Socket> mailClients = new CopyOnWriteArrayList<>();
    private long lastPush;

    /** One HTTP request: method, decoded path, decoded query values (and all pairs in order), lower-case headers, body. */
    static class Request {
        String method;
        String path;
        final Map<String, String> query = new HashMap<>();
        final List<String[]> pairs = new ArrayList<>();
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];
    }

    /** One HTTP answer. */
    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private StandInCamera(CameraState state, Family family) {
        this.state = state;
        this.family = family;
        family.camera = this;
    }

    /** A camera of the family ("nvt") listening on 127.0.0.1. */
    public static StandInCamera start(String familyName) {
        CameraState state = new CameraState();
        Family family;
        switch (familyName) {
            case "nvt":
                family = new Nvt(state);
                break;
            case "icatch":
                family = new ICatch(state);
                break;
            case "hisnet":
                family = new Hisnet(state);
                break;
            case "apmode":
                family = new ApMode(state);
                break;
            case "pancam":
                family = new PanCam(state);
                break;
            case "allwin":
                family = new AllWin(state);
                break;
            case "goplus":
                family = new GoPlus(state);
                break;
            case "huiying":
                family = new Huiying(state);
                break;
            case "mstar":
                family = new Mstar(state);
                break;
            case "vii":
                family = new Vii(state);
                break;
            default:
                throw new IllegalArgumentException("no stand-in for family " + familyName);
        }
        StandInCamera camera = new StandInCamera(state, family);
        try {
            if (family.httpPort() > 0) {
                camera.listen(family.httpPort(), false);
            }
            if (family.mailPort() > 0) {
                camera.listen(family.mailPort(), true);
            }
        } catch (IOException e) {
            camera.stop();
            throw new UncheckedIOException(e);
        }
        return camera;
    }

    /** Closes the ports and every connection, as a camera that is switched off. */
    public void stop() {
        for (ServerSocket server : servers) {
            close(server);
        }
        for (Socket client : mailClients) {
            close(client);
        }
    }

    /** Pushes a message with a status on the message socket to every connected client. */
    public void pushMessage(int cmd, int status) {
        push(family.message(cmd, status, null));
    }

    /** Pushes a message that carries a text (e.g. a GPS sentence). */
    public void pushMessage(int cmd, String text) {
        push(family.message(cmd, 0, text));
    }

    /** Takes the card out or puts it in; the family tells its clients. */
    public void setCardInserted(boolean inserted) {
        state.cardInserted = inserted;
        family.cardChanged();
    }

    /** The number of clients connected to the message socket. */
    public int mailClients() {
        return mailClients.size();
    }

    synchronized void push(byte[] message) {
        // cameras space their messages, so that each arrives as one read
        long wait = lastPush + 100 - System.currentTimeMillis();
        if (wait > 0) {
            sleep(wait);
        }
        for (Socket client : mailClients) {
            try {
                OutputStream out = client.getOutputStream();
                out.write(message);
                out.flush();
            } catch (IOException e) {
                mailClients.remove(client);
                close(client);
            }
        }
        lastPush = System.currentTimeMillis();
    }

    private void listen(int port, final boolean mail) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        servers.add(server);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    if (server.isClosed()) {
                        // came in while stop() closed the port: a camera that is off answers nothing
                        close(socket);
                        break;
                    }
                    if (mail) {
                        socket.setTcpNoDelay(true);
                        mailClients.add(socket);
                    }
                    Thread t = new Thread(() -> {
                        if (mail) {
                            drain(socket);
                        } else {
                            serve(socket);
                        }
                    }, "standin-" + port + "-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "standin-" + port);
        accept.setDaemon(true);
        accept.start();
    }

    /** Lets the family talk with a message client until it closes, then forgets the client. */
    private void drain(Socket socket) {
        try {
            family.talk(socket.getInputStream(), socket.getOutputStream());
        } catch (IOException e) {
            // closed
        }
        mailClients.remove(socket);
        close(socket);
    }

    private void serve(Socket socket) {
        try {
            Request request = read(new BufferedInputStream(socket.getInputStream()));
            if (request != null) {
                Reply reply;
                try {
                    reply = family.answer(request);
                } catch (RuntimeException e) {
                    reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 " + reply.code + " " + (reply.code < 400 ? "OK" : "Error") + "\r\n"
                        + "Content-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                if (!"HEAD".equals(request.method)) {
                    out.write(reply.body);
                }
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            close(socket);
        }
    }

    /** Reads a request; the target is everything between the method and the HTTP version. */
    private static Request read(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null || line.indexOf(' ') < 0) {
            return null;
        }
        Request request = new Request();
        request.method = line.substring(0, line.indexOf(' '));
        int end = line.lastIndexOf(" HTTP/");
        String target = line.substring(request.method.length() + 1, end > request.method.length() ? end : line.length());
        String header;
        while ((header = readLine(in)) != null && !header.isEmpty()) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                request.headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
        }
        int q = target.indexOf('?');
        request.path = decode(q < 0 ? target : target.substring(0, q));
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                // in a query '+' stands for a space
                String[] kv = {decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1).replace('+', ' '))};
                request.query.put(kv[0], kv[1]);
                request.pairs.add(kv);
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(request.headers.get("transfer-encoding"))) {
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                copy(in, body, size);
                readLine(in);
            }
        } else if (request.headers.containsKey("content-length")) {
            copy(in, body, Long.parseLong(request.headers.get("content-length")));
        }
        request.body = body.toByteArray();
        return request;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, long size) throws IOException {
        byte[] buf = new byte[16 * 1024];
        int n;
        while (size > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, size))) != -1) {
            out.write(buf, 0, n);
            size -= n;
        }
    }

    /** Percent-decoding that leaves anything not encoded as it is. */
    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0) {
                out.write(Character.digit(bytes[i + 1], 16) * 16 + Character.digit(bytes[i + 2], 16));
                i += 2;
            } else {
                out.write(bytes[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Runs a camera of the family named by the first argument (default nvt) until killed. */
    public static void main(String[] args) {
        StandInCamera camera = start(args.length > 0 ? args[0] : "nvt");
        System.out.println("stand-in camera " + camera.family.getClass().getSimpleName() + " on 127.0.0.1:"
                + camera.family.httpPort() + (camera.family.mailPort() > 0 ? ", messages on " + camera.family.mailPort() : ""));
        while (true) {
            sleep(60000);
        }
    }
}
