package icatchapi;

import com.icatchtek.control.customer.ICatchCameraInfo;

import static icatchapi.SdkCall.ask;

/** What the connected iCatch camera tells of itself; null when it does not answer. */
public class CameraInfoApi {
    private final ICatchCameraInfo info;

    public CameraInfoApi(ICatchCameraInfo info) {
        this.info = info;
    }

    public String getSsid() {
        return ask(info::getSsid, null);
    }

    public String getFirmwareVersion() {
        return ask(info::getFirmwareVersion, null);
    }
}
