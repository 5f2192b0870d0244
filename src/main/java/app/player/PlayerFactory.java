/*
 * Builds the Player implementation for a type code and casts the given preview view to the kind
 * that implementation takes. Unknown codes return null, and a view of the wrong kind throws
 * ClassCastException at the cast.
 */
package app.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.dalterex.app.core.modules.base.DalterexSDK;

import mediaplayer.Player;

import rtsp.RtspIjkPlayer;
import rtsp.RtspMdcPlayer;
import rtsp.RtspPlayer;
import rtsp.StreamMcPlayer;

import videoplayer.ExoPlayerImpl;
import videoplayer.IjkPlayer;

import goplus.GoPlusPlayer;
import goplus.GoPlusPreviewPlayer;

import icatch.ICatchPlayer;

/**
 * player container create <br></br>
 */
public class PlayerFactory {
    /**
     * Codes passed to createPlayer, one per case below. Callers must pair each code with a
     * matching view, since some codes need a SurfaceView, some a TextureView and one a
     * GLSurfaceView.
     */
    public static final int MP_TYPE_RTSP = 1;
    public static final int MP_TYPE_STREAM_MC = 2;
    public static final int MP_TYPE_IJK = 3;
    public static final int MP_TYPE_EXO_PLAYER = 4;
    public static final int MP_TYPE_GOPLUS = 5;
    public static final int MP_TYPE_ICATCH = 6;
    public static final int MP_TYPE_PREVIEW_ICATCH = 7;
    public static final int MP_TYPE_PREVIEW_GOPLUS = 8;
    /**
     * mdc
     */
    public static final int MP_TYPE_RTSP_MDC = 9;
    /**
     * ijkplayer for rtsp
     */
    public static final int MP_TYPE_RTSP_IJK = 10;

    public static Player createPlayer(View preview, Context context, int type) {
        Player player = null;
        switch (type) {
            case MP_TYPE_RTSP:
                player = new RtspPlayer((SurfaceView) preview, context);
                break;
            case MP_TYPE_RTSP_IJK:
                player = new RtspIjkPlayer((TextureView) preview, context);
                break;
            case MP_TYPE_STREAM_MC:
                player = new StreamMcPlayer((SurfaceView) preview, context);
                break;
            case MP_TYPE_IJK:
                player = new IjkPlayer((TextureView) preview, context);
                break;
            case MP_TYPE_EXO_PLAYER:
                player = new ExoPlayerImpl((TextureView) preview, context);
                break;
            case MP_TYPE_GOPLUS:
                player = new GoPlusPlayer((GLSurfaceView) preview, context);
                break;
            case MP_TYPE_ICATCH:
                player = new ICatchPlayer((TextureView) preview, context);
                break;
            case MP_TYPE_PREVIEW_ICATCH:
                // Preview for this type uses the plain RTSP player on a SurfaceView, not the
                // ICatchPlayer built for MP_TYPE_ICATCH.
                player = new RtspPlayer((SurfaceView) preview, context);
                break;
            case MP_TYPE_PREVIEW_GOPLUS:
                // The only case that passes the view on uncast, so any View kind is accepted here.
                player = new GoPlusPreviewPlayer(preview, context);
                break;
            case MP_TYPE_RTSP_MDC:
                player = new RtspMdcPlayer((SurfaceView) preview, context);
                // Only this type is given the hardware-decoder flag from the SDK config here, and
                // the flag is read once at creation.
                player.setHwDecoder(DalterexSDK.configMgr.config.getIsHwDecoder());
                break;
        }
        return player;
    }
}
