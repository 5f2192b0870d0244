package icatchapi;

import com.icatchtek.pancam.customer.ICatchPancamSession;

/** The panorama settings of a panorama session; the app makes it and calls nothing on it. */
public class PanoramaPropertyApi {
    public final ICatchPancamSession session;

    public PanoramaPropertyApi(ICatchPancamSession session) {
        this.session = session;
    }
}
