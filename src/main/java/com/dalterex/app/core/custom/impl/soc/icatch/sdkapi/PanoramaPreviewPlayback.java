package com.dalterex.app.core.custom.impl.soc.icatch.sdkapi;

import com.icatchtek.pancam.customer.ICatchPancamSession;

/** The panorama preview's playback of a panorama session; the app makes it and calls nothing on it. */
public class PanoramaPreviewPlayback {
    public final ICatchPancamSession session;

    public PanoramaPreviewPlayback(ICatchPancamSession session) {
        this.session = session;
    }
}
