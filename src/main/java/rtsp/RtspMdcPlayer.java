/*
 * A CameraPlayer drawn on a SurfaceView, with nothing of its own beyond the base constructor.
 */
package rtsp;

import android.content.Context;
import android.view.SurfaceView;

import mediaplayer.CameraPlayer;

public class RtspMdcPlayer extends CameraPlayer {

    public RtspMdcPlayer(SurfaceView view, Context context) {
        super(view, context);
    }
}
