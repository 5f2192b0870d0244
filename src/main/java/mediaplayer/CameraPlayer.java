package mediaplayer;

import android.content.Context;
import android.view.View;

/** A player for a camera's live stream. */
public class CameraPlayer extends Player {

    public CameraPlayer(View renderView, Context context) {
        super(renderView, context);
    }

    /** Tuning options of a native stream library; MediaPlayer takes none. */
    public void setOption(int key, int value) {
    }

    /** The port of the camera's separate A/V data channel; MediaPlayer reads the stream from the url alone. */
    public void setDataPort(int port) {
    }
}
