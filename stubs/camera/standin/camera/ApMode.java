package standin.camera;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The AP-mode family of the stand-in camera: the app's session on port 8080, one line a command,
 * "NAME k=v&k=v" (values URL-encoded), each answered by "NAME code k=v&k=v". A session is let in
 * by APP_ACCESS (type 0); then AP_SSID_INFO gives the camera's access point (ssid, pwd). The
 * camera is joined to no other network, so STA_SSID_INFO fails.
 */
class ApMode extends Family {

    ApMode(CameraState state) {
        super(state);
    }

    @Override
    int mailPort() {
        return 8080;
    }

    @Override
    void talk(InputStream in, OutputStream out) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        boolean access = false;
        String line;
        while ((line = reader.readLine()) != null) {
            String[] parts = line.split(" ", 2);
            Map<String, String> params = new HashMap<>();
            for (String pair : (parts.length > 1 ? parts[1] : "").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String reply;
            if (parts[0].equals("APP_ACCESS")) {
                access = "0".equals(params.get("type"));
                reply = access ? "0" : "-1";
            } else if (parts[0].equals("AP_SSID_INFO") && access) {
                synchronized (state) {
                    reply = "0 ssid=" + URLEncoder.encode(state.ssid, "UTF-8") + "&pwd="
                            + URLEncoder.encode(state.passphrase, "UTF-8");
                }
            } else {
                reply = "-1";
            }
            out.write((parts[0] + " " + reply + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }
}
