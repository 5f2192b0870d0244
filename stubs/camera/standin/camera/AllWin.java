package standin.camera;

import standin.camera.StandInCamera.Reply;
import standin.camera.StandInCamera.Request;

/**
 * The AllWin family of the stand-in camera: its device info /api/getdeviceinfo/?custom=1&cmd=2001
 * answered in JSON (version, wifi_ssid, product "model@brand", mac) on port 8082.
 */
class AllWin extends Family {

    AllWin(CameraState state) {
        super(state);
    }

    @Override
    int httpPort() {
        return 8082;
    }

    @Override
    Reply answer(Request request) {
        if (request.path.equals("/api/getdeviceinfo/") && "2001".equals(request.query.get("cmd"))) {
            synchronized (state) {
                return JsonReply.of("version", state.version, "wifi_ssid", state.ssid,
                        "product", state.model + "@" + state.brand, "mac", state.mac);
            }
        }
        return super.answer(request);
    }
}
