/*
 * Forwards resume, pause and destroy to the wrapped map view, casting it to the Baidu MapView when
 * it is one and otherwise to the Google Maps MapView.
 */
package app.map.adapter;

import android.view.View;

/** Hands the screen's lifecycle to a Baidu or Google map view. */
public class MapLifecycle<V extends View> {
    public final V mapView;

    public MapLifecycle(V mapView) {
        this.mapView = mapView;
    }

    public void onResume() {
        // Any view that is not a Baidu MapView is cast to the Google one, so any other view type
        // fails with ClassCastException.
        if (mapView instanceof com.baidu.mapapi.map.MapView) {
            ((com.baidu.mapapi.map.MapView) mapView).onResume();
        } else {
            ((com.google.android.gms.maps.MapView) mapView).onResume();
        }
    }

    public void onPause() {
        if (mapView instanceof com.baidu.mapapi.map.MapView) {
            ((com.baidu.mapapi.map.MapView) mapView).onPause();
        } else {
            ((com.google.android.gms.maps.MapView) mapView).onPause();
        }
    }

    public void onDestroy() {
        if (mapView instanceof com.baidu.mapapi.map.MapView) {
            ((com.baidu.mapapi.map.MapView) mapView).onDestroy();
        } else {
            ((com.google.android.gms.maps.MapView) mapView).onDestroy();
        }
    }
}
