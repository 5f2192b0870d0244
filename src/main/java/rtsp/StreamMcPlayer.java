/*
 * A CameraPlayer on a SurfaceView that also hands callers the base class's mediaPlayer field.
 */
package rtsp;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import mediaplayer.CameraPlayer;

public class StreamMcPlayer extends CameraPlayer {

    public StreamMcPlayer(SurfaceView view, Context context) {
        super(view, context);
    }

    /** The decoder the stream is rendered with. */
    public MediaPlayer getStreamDecoder() {
        // Returns the inherited instance itself, so callers and the base class share the same
        // object.
        return mediaPlayer;
    }
}
