package com.dalterex.app.ui.activity;

import android.os.Bundle;

import com.baidu.mapapi.map.MapView;
import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

/** Offline maps, where Baidu maps are the app's maps: the map of the area to keep. */
public class OfflineBaiduMapActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_setting_offline_map);
        setContentView(new MapView(this));
    }
}
