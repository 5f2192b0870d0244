/*
 * A CameraPlayer on a SurfaceView that only passes its view and context to the base class.
 */
package rtsp;

import android.content.Context;
import android.view.SurfaceView;

import mediaplayer.CameraPlayer;

public class RtspPlayer extends CameraPlayer {

    public RtspPlayer(SurfaceView view, Context context) {
        super(view, context);
    }
}
