/*
 * Fills the layout with a Baidu MapView driven through a BaiduMapAdapter. setTrack stops any
 * running follow loop, clears the map, loads the track into a TrackPlayback, draws its samples as
 * a polyline with a marker at the first, centres on it and starts follow. follow reposts itself at
 * the playback's refresh interval, moving the marker to the latest sample for the player's
 * position. Only removeCallbacks in setTrack and on detach stop it.
 */
package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.dalterex.app.core.modules.album.model.VTrack;

import java.util.ArrayList;
import java.util.List;

import app.map.adapter.BaiduMapAdapter;
import app.overlay.TrackPlayback;
import gps.GpsInfo;
import mapmodel.MapLatLng;
import mapmodel.MapStatusData;
import mapoption.MarkerOptionsData;
import mapoption.PolylineOptionsData;
import mapoverlay.MapMarker;
import mediaplayer.Player;

/** The map beside a video in portrait: the video's GPS track, and a marker at the player's position. */
public class VerticalMapView extends FrameLayout {
    public final MapView mapView;
    public final BaiduMapAdapter adapter;
    public TrackPlayback playback;
    public Player player;
    public Marker marker;

    public final Runnable follow = new Runnable() {
        @Override
        public void run() {
            // A null result from advance leaves the marker where it is, and the loop reposts
            // either way.
            if (playback.advance(player.getCurrentPosition() * 1000) != null) {
                GpsInfo s = playback.presenter.lastSample;
                marker.setPosition(new LatLng(s.latitude, s.longitude));
            }
            postDelayed(this, playback.getRefreshInterval());
        }
    };

    public VerticalMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adapter = new BaiduMapAdapter(context, mapView);
    }

    public void setTrack(VTrack track, Player player) {
        // Stops the old loop before player, playback and marker are replaced, so it never runs
        // with a mix of old and new fields.
        removeCallbacks(follow);
        mapView.getMap().clear();
        this.player = player;
        playback = new TrackPlayback();
        playback.setTrack(track);
        List<MapLatLng> points = new ArrayList<>();
        for (GpsInfo s : playback.samples) {
            points.add(new MapLatLng(new LatLng(s.latitude, s.longitude)));
        }
        // A track with no samples leaves the map cleared, and the follow loop is not started.
        if (points.isEmpty()) {
            return;
        }
        adapter.addPolyline(new PolylineOptionsData(points));
        MapMarker<Marker> m = adapter.addMarker(new MarkerOptionsData(points.get(0)));
        marker = m.marker;
        LatLng start = new LatLng(points.get(0).latitude, points.get(0).longitude);
        // Centres the map on the first sample at the adapter's default zoom.
        adapter.animateTo(new MapStatusData<>(new MapStatus(start, BaiduMapAdapter.DFT_BDMAP_ZOOM)), 0);
        post(follow);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the self-reposting follow runnable would keep running after the view
        // leaves its window.
        removeCallbacks(follow);
    }
}
