/*
 * A Player subclass that adds nothing, built from a TextureView and a Context.
 */
package videoplayer;

import android.content.Context;
import android.view.TextureView;

import mediaplayer.Player;

public class ExoPlayerImpl extends Player {

    public ExoPlayerImpl(TextureView view, Context context) {
        super(view, context);
    }
}
