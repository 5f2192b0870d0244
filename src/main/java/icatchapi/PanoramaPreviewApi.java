package icatchapi;

import com.icatchtek.pancam.customer.ICatchPancamSession;

/** The panorama preview of a panorama session; the app makes it and calls nothing on it. */
public class PanoramaPreviewApi {
    public final ICatchPancamSession session;

    public PanoramaPreviewApi(ICatchPancamSession session) {
        this.session = session;
    }
}
