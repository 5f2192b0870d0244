/*
 * Builds the screen around a single Baidu MapView made in code and passes the activity's lifecycle
 * on to it: the map resumes after the activity resumes, and it pauses and is destroyed before the
 * activity's own steps, so it stops drawing and frees its resources with the screen.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;

import com.baidu.mapapi.map.MapView;
import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

/** Offline maps, where Baidu maps are the app's maps: the map of the area to keep. */
public class OfflineBaiduMapActivity extends AbsActionbarActivity {
    public MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_setting_offline_map);
        mapView = new MapView(this);
        setContentView(mapView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
