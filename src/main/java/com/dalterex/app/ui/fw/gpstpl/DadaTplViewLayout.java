/*
 * Overlays GPS widgets on a playing video. setDataTpl clears any earlier setup and builds one
 * AbsGpsWidget for each enabled template widget of a known style, at that widget's size and
 * position. It then starts refresh, which asks the TrackPlayback for the sample at the player's
 * position and pushes it to every child. refresh then reposts itself at the playback's interval
 * until reset or detaching removes it.
 */
package com.dalterex.app.ui.fw.gpstpl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.ui.fw.gpstpl.widget.AbsGpsWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.CommCurveWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.CommTxtImgWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.GsensorWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.SpeedWidget;

import app.overlay.DataPresenter;
import app.overlay.TrackPlayback;
import datastyle.DataStyleTemplate;
import mediaplayer.Player;
import style.CurveStyle;
import style.GsensorStyle;
import style.SpeedStyle;
import style.TxtImgStyle;
import style.Widget;

/**
 * The GPS data drawn over a playing video: one widget per enabled styled widget of the template,
 * fed the track's sample at the player's position.
 */
public class DadaTplViewLayout extends FrameLayout {
    public TrackPlayback playback;
    public Player player;

    public final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // The player position is multiplied by 1000 before advance, e.g. 2500 becomes 2500000.
            // A null sample leaves the widgets as they were, but the loop keeps running.
            DataPresenter data = playback.advance(player.getCurrentPosition() * 1000);
            if (data != null) {
                // Each child is cast to AbsGpsWidget, which holds because setDataTpl adds only
                // such views after reset removes all others.
                for (int i = 0; i < getChildCount(); i++) {
                    ((AbsGpsWidget) getChildAt(i)).setGnrmcData(data);
                }
            }
            postDelayed(this, playback.getRefreshInterval());
        }
    };

    public DadaTplViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setDataTpl(DataStyleTemplate template, VTrack track, Player player) {
        // Stops the previous refresh loop first, so the old loop does not keep posting alongside
        // the new one.
        reset();
        this.player = player;
        playback = new TrackPlayback();
        playback.setTrack(track);
        if (template != null) {
            for (Widget w : template.widgets) {
                AbsGpsWidget view = createView(w);
                // createView returns null for unknown styles; those, and widgets with tagEnabled
                // false, are skipped.
                if (view != null && w.tagEnabled) {
                    view.setStyleData(w);
                    view.setDataSource(playback);
                    // Widgets are placed by pixel margins inside the FrameLayout, e.g. x 20 and y
                    // 40 put the top-left corner 20 px right and 40 px down.
                    LayoutParams place = new LayoutParams(w.width, w.height);
                    place.leftMargin = w.x;
                    place.topMargin = w.y;
                    addView(view, place);
                }
            }
        }
        post(refresh);
    }

    public AbsGpsWidget createView(Widget w) {
        // The first matching style wins, which matters only if one style class extends another.
        if (w instanceof CurveStyle) {
            return new CommCurveWidget(getContext());
        } else if (w instanceof TxtImgStyle) {
            return new CommTxtImgWidget(getContext());
        } else if (w instanceof GsensorStyle) {
            return new GsensorWidget(getContext());
        } else if (w instanceof SpeedStyle) {
            return new SpeedWidget(getContext());
        }
        return null;
    }

    public void reset() {
        removeCallbacks(refresh);
        removeAllViews();
        playback = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this the runnable would keep posting itself after the view leaves the window.
        removeCallbacks(refresh);
    }
}
