/*
 * A CameraPlayer drawn on a TextureView; the base class supplies all of its behaviour.
 */
package rtsp;

import android.content.Context;
import android.view.TextureView;

import mediaplayer.CameraPlayer;

public class RtspIjkPlayer extends CameraPlayer {

    public RtspIjkPlayer(TextureView view, Context context) {
        super(view, context);
    }
}
