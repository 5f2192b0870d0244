/*
 * A Player that draws into a GLSurfaceView; all behaviour comes from the base class.
 */
package goplus;

import android.content.Context;
import android.opengl.GLSurfaceView;

import mediaplayer.Player;

public class GoPlusPlayer extends Player {

    public GoPlusPlayer(GLSurfaceView view, Context context) {
        super(view, context);
    }
}
