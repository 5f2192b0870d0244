/*
 * Declares the map calls in terms of the app's own types, so one implementation per map service
 * can stand behind them. Markers and polylines go in as the option data types and come back
 * wrapped as MapMarker and MapPolyline. animateTo takes a MapStatusData. The last five methods
 * carry the host screen's lifecycle events through to the map.
 */
package maps;

import android.os.Bundle;

import app.map.adapter.MapListener;
import com.dalterex.app.core.libs.maps.modle.MapType;

import mapmodel.MapScaleInfo;
import mapmodel.MapStatusData;
import mapoption.MarkerOptionsData;
import mapoption.PolylineOptionsData;
import mapoverlay.MapMarker;
import mapoverlay.MapPolyline;

/** One map service behind the app's map calls: V its view, M its map, U its UI settings. */
public interface MapAdapter<V, M, U> {
    MapType getMapType();

    MapStatusData getMapStatus();

    MapScaleInfo getMapConfig();

    boolean isMapReady();

    boolean isMapLoaded();

    void setMapListener(MapListener listener);

    void setCompassEnabled(boolean enable);

    void setRotateEnabled(boolean enable);

    void setOverlookEnabled(boolean enable);

    void setScaleControlVisible(boolean enable);

    void setZoomControlsVisible(boolean enable);

    void animateTo(MapStatusData status, int duration);

    MapMarker addMarker(MarkerOptionsData option);

    MapPolyline addPolyline(PolylineOptionsData option);

    void onSaveInstanceState(Bundle bundle);

    void onLowMemory();

    void onDestroy();

    void onPause();

    void onResume();
}
