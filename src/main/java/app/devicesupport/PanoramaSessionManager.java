/*
 * Keeps one panorama session in a field shared by all methods. preparePanoramaSession creates and
 * prepares it over a transport, getSession exposes it, and destroyPanoramaSession tears it down.
 */
package app.devicesupport;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import b7.Logger;

import com.icatchtek.pancam.customer.ICatchPancamSession;
import com.icatchtek.pancam.customer.type.ICatchGLColor;
import com.icatchtek.pancam.customer.type.ICatchGLDisplayPPI;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.exception.IchTransportException;
import com.icatchtek.reliant.customer.transport.ICatchITransport;

/**
 * 创建全景摄像机的session
 */
public class PanoramaSessionManager {

    public ICatchPancamSession session;
    public final static String LOG_TAG = "m";

    public boolean preparePanoramaSession(ICatchITransport transport) {
        boolean ret = false;
        // A new session is stored on every call before preparation. If preparation fails or
        // throws, false is returned but getSession still returns this unprepared session.
        session = ICatchPancamSession.createSession();
        // The system display's x and y dpi and a black color are passed to prepareSession.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        ICatchGLDisplayPPI ppi = new ICatchGLDisplayPPI(dm.xdpi, dm.ydpi);
        try {
            ret = session.prepareSession(transport,
                    ICatchGLColor.BLACK,
                    ppi);
        } catch (IchTransportException e) {
            e.printStackTrace();
        }
        Logger.w(LOG_TAG,"ICatchPancamSession preparePanoramaSession ret=" + ret);
        return ret;
    }

    /**
     * Returns false when no session exists or destroySession throws; the field is not cleared, so
     * getSession still returns the destroyed session.
     */
    public boolean destroyPanoramaSession() {
        boolean ret = false;
        if (session != null) {
            try {
                ret = session.destroySession();
            } catch (IchInvalidSessionException e) {
                e.printStackTrace();
            }
            Logger.w(LOG_TAG,"ICatchPancamSession destroyPanoramaSession ret=" + ret);
        }
        return ret;
    }

    public ICatchPancamSession getSession() {
        return session;
    }

    public PanoramaSessionManager() {
    }

}
