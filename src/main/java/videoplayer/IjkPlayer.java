/*
 * A Player subclass whose constructor only hands its view and context up.
 */
package videoplayer;

import android.content.Context;
import android.view.TextureView;

import mediaplayer.Player;

public class IjkPlayer extends Player {

    public IjkPlayer(TextureView view, Context context) {
        super(view, context);
    }
}
