/*
 * A CameraPlayer over any View; all of its behaviour comes from the base class.
 */
package goplus;

import android.content.Context;
import android.view.View;

import mediaplayer.CameraPlayer;

public class GoPlusPreviewPlayer extends CameraPlayer {

    public GoPlusPreviewPlayer(View view, Context context) {
        super(view, context);
    }
}
