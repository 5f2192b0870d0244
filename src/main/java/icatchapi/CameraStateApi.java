package icatchapi;

import com.icatchtek.control.customer.ICatchCameraState;

import static icatchapi.SdkCall.ask;

/** The connected iCatch camera's recording state; false when it does not answer. */
public class CameraStateApi {
    private final ICatchCameraState state;

    public CameraStateApi(ICatchCameraState state) {
        this.state = state;
    }

    public boolean isMovieRecording() {
        return ask(state::isMovieRecording, false);
    }

    public boolean isPhotoTimeLapse() {
        return ask(state::isPhotoTimeLapse, false);
    }

    public boolean isVideoTimeLapse() {
        return ask(state::isVideoTimeLapse, false);
    }
}
