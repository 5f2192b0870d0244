/*
 * A Player that draws into a TextureView; all behaviour comes from the base class.
 */
package icatch;

import android.content.Context;
import android.view.TextureView;

import mediaplayer.Player;

public class ICatchPlayer extends Player {

    public ICatchPlayer(TextureView view, Context context) {
        super(view, context);
    }
}
