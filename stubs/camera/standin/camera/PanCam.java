package standin.camera;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The PanCam family of the stand-in camera: the app's session on port 7070, lines of text. The
 * camera reports "ssid NAME" when a session opens and each time the app writes "ssid".
 */
class PanCam extends Family {

    PanCam(CameraState state) {
        super(state);
    }

    @Override
    int mailPort() {
        return 7070;
    }

    @Override
    void talk(InputStream in, OutputStream out) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line = "ssid";
        do {
            if (line.equals("ssid")) {
                synchronized (state) {
                    out.write(("ssid " + state.ssid + "\n").getBytes(StandardCharsets.UTF_8));
                }
                out.flush();
            }
        } while ((line = reader.readLine()) != null);
    }
}
