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
    Reply answer(Request request) {
        if (request.path.equals("/cgi-bin/hisnet/getwifi.cgi")) {
            synchronized (state) {
                return JsonReply.of("wifissid", state.ssid, "wifikey", state.passphrase);
            }
        }
        return super.answer(request);
    }
}
