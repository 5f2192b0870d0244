package app.devicesupport;

import com.icatchtek.control.customer.ICatchCameraSession;
import com.icatchtek.reliant.customer.exception.IchInvalidSessionException;
import com.icatchtek.reliant.customer.exception.IchTransportException;
import com.icatchtek.reliant.customer.transport.ICatchITransport;

import b7.Logger;

/**
 * The camera session of an iCatch connection, as PanoramaSessionManager is its panorama session.
 */
public class CameraSessionManager {
    public static final String TAG = "CameraSessionManager";
    private ICatchCameraSession session;

    /** A new session on the transport. The caller passes true; the flag's meaning is not shown anywhere. */
    public boolean prepareSession(ICatchITransport transport, boolean flag) {
        session = ICatchCameraSession.createSession();
        try {
            return session.prepareSession(transport);
        } catch (IchTransportException e) {
            Logger.w(TAG, "prepareSession: " + e.getMessage());
            return false;
        }
    }

    public boolean destroySession() {
        try {
            return session != null && session.destroySession();
        } catch (IchInvalidSessionException e) {
            return false;
        }
    }

    public ICatchCameraSession getSession() {
        return session;
    }
}
