package standin.camera;

import standin.camera.StandInCamera.Reply;
import standin.camera.StandInCamera.Request;

/**
 * The Hisnet (HiSilicon) family of the stand-in camera: its Wi-Fi query
 * /cgi-bin/hisnet/getwifi.cgi answered in JSON (wifissid, wifikey) on port 80.
 */
class Hisnet extends Family {

    Hisnet(CameraState state) {
        super(state);
    }

    @Override
    int httpPort() {
        return 80;
    }

    @Override
    int mailPort() {
        return 0;
    }

    @Override
    Reply answer(Request request) {
        if (request.path.equals("/cgi-bin/hisnet/getwifi.cgi")) {
            synchronized (state) {
                return JsonReply.of("wifissid", state.ssid, "wifikey", state.passphrase);
            }
        }
        return text(404, "text/plain", "no " + request.path);
    }

    /** This family pushes no messages. */
    @Override
    byte[] message(int cmd, int status, String text) {
        return new byte[0];
    }
}
