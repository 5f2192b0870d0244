/*
 * Follows the render view's surface and hands it to whichever MediaPlayer is current.
 * setDataSource resets the player and prepares it in the background. onPrepared then applies a
 * stored speed and seek, sizes the view and starts playback, so a new source plays without a start
 * call. State changes go through notifyState, which sends the matching message with the url.
 * release drops the MediaPlayer, and prepare or the next setDataSource builds a new one with the
 * same surface and listeners.
 */
package mediaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.libs.player.EventHandler;

import java.io.FileOutputStream;
import java.io.IOException;

import http.HttpConnection;

/**
 * A video player: it renders a camera stream, a camera file or a local file into its view through
 * android.media.MediaPlayer, and reports to EventHandler (see the MSG_ codes). Times are seconds.
 * Every named player type is a thin subclass of this one implementation.
 */
public abstract class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    public enum PlayerState {
        PLAYER_IDLE, PLAYER_PREPARED, PLAYER_PLAYING, PLAYER_PAUSE, PLAYER_END, PLAYER_ERR, PLAYER_PLAYBACK_END
    }

    /**
     * Sent with 0 when loading begins and then with each buffering percent.
     */
    public static final int MSG_BUFFERING = 259;
    public static final int MSG_PLAYING = 260;
    public static final int MSG_PAUSED = 261;
    /** The state changed to one of PLAYER_PLAYBACK_END, PLAYER_ERR, PLAYER_END: read getState(). */
    public static final int MSG_STATE = 265;
    /**
     * Sent with 100 once the source is prepared, just before playback starts.
     */
    public static final int MSG_PREPARED = 274;

    public final Context context;
    public final View renderView;
    /** The source being played; callers read it under both names. */
    public String url;
    public String currentUrl;
    public boolean useTcp;
    public boolean neverSupported;
    public boolean autoRetry;
    public int startMode;
    public boolean mirrorStatus;

    /**
     * Set to null by release; prepare, also reached from setDataSource, builds a fresh one with
     * the current surface and listeners.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public PlayerState state = PlayerState.PLAYER_IDLE;
    public boolean sourceSet;
    /**
     * True from onPrepared until the next setDataSource, reset or release; calls that need a
     * prepared MediaPlayer check it.
     */
    public boolean prepared;
    public boolean looping;
    public float speed = 1f;
    public long pendingSeek = -1;
    public int bufferPercent;
    /**
     * Only 1 fits the picture, so the default 8 fills the surface.
     */
    public int scaleMode = 8;
    public int scale = 100;
    public int surfaceWidth;
    public int surfaceHeight;
    public Surface surface;

    /**
     * Only a TextureView or a SurfaceView yields a surface; any other view leaves surface null.
     */
    public Player(View renderView, Context context) {
        this.renderView = renderView;
        this.context = context;
        if (renderView instanceof TextureView) {
            TextureView textureView = (TextureView) renderView;
            if (textureView.isAvailable()) {
                // A texture that is already available is not announced to a listener set
                // afterwards, so it is taken here.
                setSurface(new Surface(textureView.getSurfaceTexture()));
            }
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
                    setSurface(new Surface(st));
                }

                public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
                }

                public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                    // MediaPlayer is detached before the old Surface is released; returning true
                    // lets the TextureView release the texture too.
                    Surface old = surface;
                    setSurface(null);
                    if (old != null) {
                        old.release();
                    }
                    return true;
                }

                public void onSurfaceTextureUpdated(SurfaceTexture st) {
                }
            });
        } else if (renderView instanceof SurfaceView) {
            ((SurfaceView) renderView).getHolder().addCallback(new SurfaceHolder.Callback() {
                public void surfaceCreated(SurfaceHolder holder) {
                    setSurface(holder.getSurface());
                }

                public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
                }

                public void surfaceDestroyed(SurfaceHolder holder) {
                    setSurface(null);
                }
            });
        }
        listen();
    }

    private void listen() {
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    private void setSurface(Surface s) {
        surface = s;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(s);
        }
    }

    /** Loads the source and plays it as soon as it is prepared. type: 1 stream, 2 local file, 3 proxied file. */
    public void setDataSource(String url, int type) {
        if (mediaPlayer == null) {
            prepare();
        }
        this.url = url;
        currentUrl = url;
        // Clears what belonged to the previous source; prepared stays false until onPrepared runs
        // for this one.
        prepared = false;
        bufferPercent = 0;
        state = PlayerState.PLAYER_IDLE;
        try {
            // MediaPlayer accepts setDataSource only when idle, and reset brings it there from any
            // state.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(HttpConnection.mapUrl(url));
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(looping);
            sourceSet = true;
            mediaPlayer.prepareAsync();
            send(MSG_BUFFERING, 0);
        } catch (IOException | RuntimeException e) {
            // A bad source or a call in the wrong state ends like a playback error, with
            // PLAYER_ERR and MSG_STATE.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /** Makes the player usable again after release. */
    public void prepare() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(surface);
            listen();
        }
    }

    /** Live preview: plays url (mode 0 a camera stream); 0 when it started loading. */
    public int play(String url, int mode) {
        // Mode 0 becomes type 1, and any other mode passes through.
        setDataSource(url, mode == 0 ? 1 : mode);
        // Only a failure inside setDataSource gives -1; a later failure in preparation arrives as
        // MSG_STATE.
        return state == PlayerState.PLAYER_ERR ? -1 : 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        state = PlayerState.PLAYER_PREPARED;
        send(MSG_PREPARED, 100);
        updateLayout();
        // setSpeed pauses right after applying the rate, since the state is still PREPARED; start
        // below then plays at that rate.
        if (speed != 1f) {
            setSpeed(speed);
        }
        if (pendingSeek >= 0) {
            // Seconds to milliseconds: a stored seek of 90 becomes seekTo(90000).
            mp.seekTo((int) (pendingSeek * 1000));
            pendingSeek = -1;
        }
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // start accepts PLAYBACK_END, so playing again needs only start; with looping set,
        // MediaPlayer repeats instead of completing.
        notifyState(PlayerState.PLAYER_PLAYBACK_END);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        notifyState(PlayerState.PLAYER_ERR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
        send(MSG_BUFFERING, percent);
    }

    public boolean isReady() {
        return sourceSet && state != PlayerState.PLAYER_ERR && state != PlayerState.PLAYER_END;
    }

    /**
     * Calls while loading or already playing are ignored, which is why onPrepared starts playback
     * itself.
     */
    public void start() {
        if (prepared && (state == PlayerState.PLAYER_PREPARED || state == PlayerState.PLAYER_PAUSE
                || state == PlayerState.PLAYER_PLAYBACK_END)) {
            mediaPlayer.start();
            notifyState(PlayerState.PLAYER_PLAYING);
        }
    }

    public void resume() {
        start();
    }

    public void pause() {
        if (state == PlayerState.PLAYER_PLAYING) {
            mediaPlayer.pause();
            notifyState(PlayerState.PLAYER_PAUSE);
        }
    }

    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        sourceSet = false;
        prepared = false;
        pendingSeek = -1;
        state = PlayerState.PLAYER_IDLE;
    }

    /**
     * Sets PLAYER_END directly after reset, so no MSG_STATE is sent.
     */
    public void stop() {
        reset();
        state = PlayerState.PLAYER_END;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        sourceSet = false;
        prepared = false;
        state = PlayerState.PLAYER_END;
    }

    /** false stops the stream; the caller starts it again with play. */
    public void setRunning(boolean running) {
        if (!running) {
            stop();
        }
    }

    /**
     * Before preparation the target is stored for onPrepared; for example, seekTo(12) on an
     * unprepared player later seeks to 12000 ms.
     */
    public void seekTo(long seconds) {
        if (prepared) {
            // seconds times 1000 must fit in an int, so targets go up to 2147483 s.
            mediaPlayer.seekTo((int) (seconds * 1000));
        } else {
            pendingSeek = seconds;
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /** MediaPlayer chooses its own decoder, so the choice is not passed on. */
    public void setHwDecodeMode(boolean hwDecode) {
    }

    public void setHwDecoder(boolean hwDecode) {
        setHwDecodeMode(hwDecode);
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAYER_PLAYING;
    }

    public boolean isPaused() {
        return state == PlayerState.PLAYER_PAUSE;
    }

    /**
     * Whole seconds, truncated: 90500 ms gives 90. A stream whose duration MediaPlayer reports as
     * -1 also gives 0.
     */
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() / 1000 : 0;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() / 1000 : 0;
    }

    /**
     * An estimate from the buffer percent: a 200 s file at 45% gives 90 s.
     */
    public long getBufferedPosition() {
        return getDuration() * bufferPercent / 100;
    }

    /** false when the platform refuses the rate; before preparing it is kept for later. */
    public boolean setSpeed(float rate) {
        speed = rate;
        if (!prepared) {
            return true;
        }
        try {
            // A rate the platform rejects throws here, and the catch turns that into false while
            // speed keeps the new value.
            PlaybackParams params = mediaPlayer.getPlaybackParams().setSpeed(rate);
            mediaPlayer.setPlaybackParams(params);
            if (state != PlayerState.PLAYER_PLAYING) {
                // setting a speed starts MediaPlayer, so a paused player is paused again
                mediaPlayer.pause();
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public float getSpeed() {
        return speed;
    }

    /** Slow rates are played through setSpeed; MediaPlayer needs no mode for them. */
    public void setSlowMotion(boolean slow) {
    }

    /** 1 fits the picture inside the surface, keeping its shape; any other mode fills the surface. */
    public void setScaleMode(int mode) {
        scaleMode = mode;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public void setScreenMode(int mode) {
        setScaleMode(mode);
    }

    /** Zoom in percent of the surface (100 = as laid out). */
    public void setScale(int percent) {
        scale = percent;
    }

    public void setSurfaceWidth(int width) {
        surfaceWidth = width;
    }

    public void setSurfaceHeight(int height) {
        surfaceHeight = height;
    }

    public void updateSurface() {
        updateLayout();
    }

    /** Sizes the render view to the surface box by the scale mode and zoom. */
    public void updateLayout() {
        ViewGroup.LayoutParams lp = renderView.getLayoutParams();
        if (lp == null || surfaceWidth <= 0 || surfaceHeight <= 0) {
            return;
        }
        int w = surfaceWidth;
        int h = surfaceHeight;
        // The video size is read only once prepared; before that, fit mode falls back to filling
        // the box.
        int vw = prepared ? mediaPlayer.getVideoWidth() : 0;
        int vh = prepared ? mediaPlayer.getVideoHeight() : 0;
        if (scaleMode == 1 && vw > 0 && vh > 0) {
            // Compares shapes by cross-multiplying in long so large sizes cannot overflow; for
            // example, a 1920x1080 box with 640x480 video gives 921600 > 691200, so w =
            // 1080*640/480 = 1440 and h stays 1080.
            if ((long) w * vh > (long) h * vw) {
                w = h * vw / vh;
            } else {
                h = w * vh / vw;
            }
        }
        // Zoom applies after fitting: scale 150 turns 1440x1080 into 2160x1620.
        lp.width = w * scale / 100;
        lp.height = h * scale / 100;
        renderView.setLayoutParams(lp);
    }

    /** Saves the frame on screen as a JPEG; only a TextureView can give it back. */
    public boolean takeSnapshot(String path) {
        // A SurfaceView's picture cannot be read back this way, so any other view fails at once.
        if (!(renderView instanceof TextureView)) {
            return false;
        }
        Bitmap frame = ((TextureView) renderView).getBitmap();
        if (frame == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 90; a file that cannot be opened or written gives false.
            return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    public void toggleMirror() {
        mirrorStatus = !mirrorStatus;
        renderView.setScaleX(mirrorStatus ? -1f : 1f);
    }

    /** The camera now sends another picture: the stream is opened again. */
    public void onCameraSwitched() {
        // Reloads the stored url as a stream (type 1); with no source yet, nothing happens.
        if (url != null) {
            setDataSource(url, 1);
        }
    }

    /** Sets the state and tells the listeners. */
    public void notifyState(PlayerState newState) {
        // The state is set before sending, so a listener reading getState sees the new one.
        state = newState;
        switch (newState) {
            case PLAYER_PLAYING:
                send(MSG_PLAYING, 100);
                break;
            case PLAYER_PAUSE:
                send(MSG_PAUSED, 100);
                break;
            case PLAYER_PLAYBACK_END:
            case PLAYER_ERR:
            case PLAYER_END:
                send(MSG_STATE, 100);
                break;
            default:
                break;
        }
    }

    private void send(int what, int cacheValue) {
        // Every message carries the url under PARAM_KEY_1 and, under cache_value, a buffer percent
        // or 100 for a state change.
        Bundle data = new Bundle();
        data.putString("PARAM_KEY_1", url);
        data.putInt("cache_value", cacheValue);
        EventHandler.getInstance().send(what, data);
    }
}
