/*
 * Holds state shared by the map adapters and forwards pause, resume and destroy to a MapLifecycle
 * chosen from the view's concrete type. The constructor calls the abstract initMapView last, so a
 * subclass's setup runs before that subclass's own constructor body and field initializers.
 * mapReady and mapLoaded start false and are set by subclasses. mapConfig is either built lazily
 * here or replaced by a subclass.
 */
package app.map.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dalterex.app.core.libs.maps.modle.LocationMode;

import maps.MapAdapter;
import mapmodel.MapScaleInfo;
import mapmodel.MapStatusData;

public abstract class BaseMapAdapter<VMapView extends View, VMap, VUiSettings> implements MapAdapter<VMapView, VMap, VUiSettings> {


    /**
     * Index 0 is the minimum zoom level and index 1 the maximum.
     */
    public static float[] BAIDU_MAPZOOM = new float[]{4f, 18.6f};//{min, max} zoom level
    public static float[] GOOGLE_MAPZOOM = new float[]{2f, 17.1f};//{min, max} zoom level

    public Context context;
    public boolean mapReady = false;
    public boolean mapLoaded = false;
    public LocationMode locationMode = LocationMode.NORMAL;

    public MapLifecycle lifecycle;
    public Handler mainHandler;
    public MapListener mapListener;
    public MapScaleInfo mapConfig;

    public BaseMapAdapter(Context context, VMapView mapView) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        // A view of any other type leaves lifecycle null, and the three lifecycle forwards below
        // dereference it without a check.
        if (mapView instanceof com.google.android.gms.maps.MapView) {
            this.lifecycle = new MapLifecycle<>((com.google.android.gms.maps.MapView) mapView);
        } else if (mapView instanceof com.baidu.mapapi.map.MapView) {
            this.lifecycle = new MapLifecycle<>((com.baidu.mapapi.map.MapView) mapView);
        }
        initMapView(context, mapView);
    }


    @Override
    public MapScaleInfo getMapConfig() {
        // Until a subclass stores measured scale info, a default is built from the current zoom
        // cut to an int, so 14.7 gives 14, or 0 when no status is available. That default is then
        // cached and returned on later calls.
        if (mapConfig == null) {
            MapStatusData status = getMapStatus();
            mapConfig = MapScaleInfo.create(getMapType(), status == null ? 0 : (int) status.getZoom());
        }
        return mapConfig;
    }

    @Override
    public void onDestroy() {
        lifecycle.onDestroy();
    }

    @Override
    public void onPause() {
        lifecycle.onPause();
    }

    @Override
    public void onResume() {
        lifecycle.onResume();
    }


    public abstract void initMapView(Context context, VMapView mapView);


    @Override
    public boolean isMapReady() {
        return mapReady;
    }

    @Override
    public void setMapListener(MapListener mapListener) {
        this.mapListener = mapListener;
    }

    @Override
    public boolean isMapLoaded() {
        return mapLoaded;
    }



}
