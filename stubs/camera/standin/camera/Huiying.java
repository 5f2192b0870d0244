package standin.camera;

import standin.camera.StandInCamera.Reply;
import standin.camera.StandInCamera.Request;

/**
 * The Huiying family of the stand-in camera: GET /?cmd=302&param=network_ap answered in JSON,
 * value "ssid:password", on port 80.
 */
class Huiying extends Family {

    Huiying(CameraState state) {
        super(state);
    }

    @Override
    int httpPort() {
        return 80;
    }

    @Override
    Reply answer(Request request) {
        if (request.path.equals("/") && "302".equals(request.query.get("cmd"))
                && "network_ap".equals(request.query.get("param"))) {
            synchronized (state) {
                return JsonReply.of("value", state.ssid + ":" + state.passphrase);
            }
        }
        return super.answer(request);
    }
}
