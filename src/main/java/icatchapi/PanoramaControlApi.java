package icatchapi;

import com.icatchtek.pancam.customer.ICatchPancamSession;

/** The panorama control of a panorama session; the app makes it and calls nothing on it. */
public class PanoramaControlApi {
    public final ICatchPancamSession session;

    public PanoramaControlApi(ICatchPancamSession session) {
        this.session = session;
    }
}
