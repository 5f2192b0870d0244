package standin.camera;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import standin.camera.StandInCamera.Reply;
import standin.camera.StandInCamera.Request;

/**
 * One camera family of the stand-in camera: the ports it listens on, its answers to HTTP requests
 * and the messages it pushes on its message socket. Each family is a small class beside this one,
 * named in StandInCamera.start.
 */
abstract class Family {
    final CameraState state;
    StandInCamera camera;

    Family(CameraState state) {
        this.state = state;
    }

    /** The HTTP port, 0 for none. */
    int httpPort() {
        return 0;
    }

    /** The message socket's port, 0 for none. */
    int mailPort() {
        return 0;
    }

    /** The reply to an HTTP request; 404 for what the family does not answer. */
    Reply answer(Request request) {
        return text(404, "text/plain", "no " + request.path);
    }

    /** The bytes of a pushed message; a family that pushes none has no bytes. */
    byte[] message(int cmd, int status, String text) {
        return new byte[0];
    }

    /** Talks with a client of the message socket until it closes; cameras that take nothing there read it to its end. */
    void talk(InputStream in, OutputStream out) throws IOException {
        while (in.read() != -1) {
            // cameras ignore what the app writes here
        }
    }

    /** The card was taken out or put in; the family tells its clients as it does. */
    void cardChanged() {
    }

    static Reply text(int code, String type, String body) {
        return new Reply(code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** A file of the card, its thumbnail, or 404. */
    Reply file(String path, boolean thumb) {
        CameraState.CardFile f = state.cardInserted ? state.find(path) : null;
        byte[] data = f == null ? null : thumb ? f.thumb : f.data;
        if (data == null) {
            return text(404, "text/plain", "no file " + path);
        }
        String type = thumb || path.toUpperCase().endsWith(".JPG") ? "image/jpeg"
                : path.endsWith(".txt") ? "text/plain" : "application/octet-stream";
        return new Reply(200, type, data);
    }

    /** Keeps an uploaded firmware's name and size: a multipart body's file part, else the body. */
    void upload(Request request) {
        byte[] body = request.body;
        int size = body.length;
        String type = request.headers.get("content-type");
        if (type != null && type.contains("boundary=")) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            int start = all.indexOf("\r\n\r\n") + 4;
            int end = all.indexOf(boundary, start);
            size = (end < 0 ? all.length() : end) - start;
        }
        state.firmwareName = request.path.substring(request.path.lastIndexOf('/') + 1);
        state.firmwareSize = size;
    }
}
