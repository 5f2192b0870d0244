/*
 * Puts the Baidu map SDK behind the shared map adapter interface. The base constructor calls
 * initMapView, which stores the view. When the view returns a map, it starts the view, sets zoom
 * limits, caches the UI settings and registers listeners, and sets mapReady to true. Setters and
 * overlay calls check for a missing map or settings and then do nothing or return null. On each
 * map status change, the listener recomputes the cached scale info if the zoom changed and
 * forwards the status to mapListener.
 */
package app.map.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.WindowManager;

import b7.Logger;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.dalterex.app.core.libs.maps.modle.MapType;

import mapmodel.MapLatLng;
import mapmodel.MapScaleInfo;
import mapmodel.MapStatusData;
import mapoption.MarkerOptionsData;
import mapoption.PolylineOptionsData;
import mapoverlay.MapMarker;
import mapoverlay.MapPolyline;
import maputil.GeoUtils;

public class BaiduMapAdapter extends BaseMapAdapter<MapView, BaiduMap, com.baidu.mapapi.map.UiSettings> {
    public static String TAG = "BaiduMapAdapter";

    public static final float DFT_BDMAP_ZOOM = 14f;

    /**
     * These fields have no initializers, so values set by initMapView during the base constructor
     * survive this class's own initialization; giving them an explicit initial value would wipe
     * those values.
     */
    public MapView mapView;
    public BaiduMap baiduMap;
    public com.baidu.mapapi.map.UiSettings uiSettings;

    public BaiduMapAdapter(Context context, MapView mapView) {
        super(context, mapView);
    }

    @Override
    public MapType getMapType() {
        return MapType.BAIDU;
    }

    @Override
    public void initMapView(Context context, MapView mapView) {
        this.mapView = mapView;
        initBaiduMap(mapView.getMap());
    }

    public void initBaiduMap(BaiduMap baiduMap) {
        // A null map leaves mapReady false and baiduMap and uiSettings null, so the null-checked
        // calls below do nothing or return null.
        if (baiduMap == null) {
            Logger.warn(TAG, "baiduMap is null by mapView");
            return;
        }
        this.baiduMap = baiduMap;
        // The view is created with a null saved state, so nothing written by onSaveInstanceState
        // is restored here.
        mapView.onCreate(context, null);
        mapReady = true;

        // The SDK takes the maximum first, so index 1 (18.6) is the maximum and index 0 (4) the
        // minimum.
        baiduMap.setMaxAndMinZoomLevel(BaseMapAdapter.BAIDU_MAPZOOM[1], BaseMapAdapter.BAIDU_MAPZOOM[0]);
        uiSettings = baiduMap.getUiSettings();
        // Listeners are registered only after baiduMap is assigned, because setMapListeners
        // dereferences that field directly.
        setMapListeners();
        try {
            // Clears the dim-behind flag on the host window when the context is an Activity; a
            // failure is only logged and setup still counts as done.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }

    }

    @Override
    public MapStatusData getMapStatus() {
        if (baiduMap == null) {
            return null;
        }
        return new MapStatusData<>(baiduMap.getMapStatus());
    }

    @Override
    public void setCompassEnabled(boolean enable) {
        if (uiSettings != null) {
            uiSettings.setCompassEnabled(enable);
        }
    }

    @Override
    public void setRotateEnabled(boolean enable) {
        if (uiSettings != null) {
            uiSettings.setRotateGesturesEnabled(enable);
        }
    }

    @Override
    public void setOverlookEnabled(boolean enable) {
        if (uiSettings != null) {
            uiSettings.setOverlookingGesturesEnabled(enable);
        }
    }

    @Override
    public void setScaleControlVisible(boolean enable) {
        if (mapView != null) {
            mapView.showScaleControl(enable);
        }
    }

    @Override
    public void setZoomControlsVisible(boolean enable) {
        if (mapView != null) {
            mapView.showZoomControls(enable);
        }
    }

    @Override
    public void animateTo(MapStatusData status, int duration) {
        if (status != null && baiduMap != null) {
            MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(status.getStatus());
            if (update != null) {
                // Durations below 1, such as 0 or -200, are raised to 1 so the map still animates.
                if (duration < 1) {
                    duration = 1;
                }
                baiduMap.animateMapStatus(update, duration);
            }
        }

    }

    @Override
    public MapMarker addMarker(MarkerOptionsData option) {
        if (option != null && baiduMap != null) {
            // The overlay is cast to Marker, so option.toOptions must produce marker options.
            Marker marker = (Marker) baiduMap.addOverlay(option.toOptions());
            return new MapMarker<>(marker);
        }
        return null;
    }

    @Override
    public MapPolyline addPolyline(PolylineOptionsData option) {
        if (option != null && baiduMap != null) {
            Polyline polyline = (Polyline) baiduMap.addOverlay(option.toOptions());
            // The polyline wrapper also receives the option's point list.
            return new MapPolyline<>(polyline, option.getPoints());
        }
        return null;
    }

    /**
     * baiduMap is read without a null check; the only shown caller runs inside a listener that
     * exists only once baiduMap is set. Returns null for a null point or a missing projection.
     */
    public MapLatLng screenToLatLng(Point point) {
        if (point == null) {
            return null;
        }
        Projection projection = baiduMap.getProjection();
        if (projection == null) {
            Logger.info(TAG, "fromScreenLocation fail : bdMap.getProjection == null");
            return null;
        }
        return new MapLatLng(projection.fromScreenLocation(point));
    }

    public final void setMapListeners() {
        //监听地图是否分配出来。
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // mapLoaded is set before the listener is called, so isMapLoaded already reports
                // true inside that callback.
                mapLoaded = true;
                if (mapListener != null) {
                    mapListener.onMapLoaded();
                }
            }
        });
        //地图状态变化监听
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            }

            @Override
            public void onMapStatusChange(MapStatus status) {//只缓存比例尺发生变化的状态，其他类似边界及视野的改变暂时不需要。（当然，如有需要可自行修改）
                Logger.info(TAG, "MapStatus zoom=" + status.zoom);
                // Scale info is rebuilt only when there is none yet or the zoom has changed;
                // panning at the same zoom keeps the cached value.
                if (mapConfig == null || mapConfig.zoom != status.zoom) {//缩放值发生变化
                    int mapHeight = mapView.getHeight();
                    int mapWidth = mapView.getWidth();
                    // A view not yet laid out has zero size, so the cache is left unchanged until
                    // the view has real dimensions.
                    if (mapWidth > 0 && mapHeight > 0) {
                        // Three corners are enough. Top-left to top-right gives the ground width
                        // along the top edge, and top-left to bottom-left gives the height down
                        // the left edge. The same pairs give the longitude and latitude spans in
                        // degrees. For a 1080 by 1920 view the points sampled are (0,0), (1080,0)
                        // and (0,1920).
                        MapLatLng topleft = screenToLatLng(new Point(0, 0));
                        MapLatLng topRight = screenToLatLng(new Point(mapWidth, 0));
                        MapLatLng bottomLeft = screenToLatLng(new Point(0, mapHeight));
                        if (topleft != null && topRight != null && bottomLeft != null) {
                            double horWidth = GeoUtils.distance(topleft, topRight);
                            double verWidth = GeoUtils.distance(topleft, bottomLeft);
                            double verDistance = Math.abs(topleft.latitude - bottomLeft.latitude);
                            double horDistance = Math.abs(topleft.longitude - topRight.longitude);
                            mapConfig = new MapScaleInfo(status.zoom, mapWidth, mapHeight, horWidth, verWidth, verDistance, horDistance);
                        }
                    }
                }
                // The listener is told of every status change, whether or not the scale was
                // recomputed.
                if (mapListener != null) {
                    mapListener.onMapStatusChange(new MapStatusData<>(status));
                }
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
            }
        });
        //监听地图长按事件
        baiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {

            }
        });
        //监听Marker被点击的回调
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false reports the click as not handled by this listener.
                return false;
            }

        });
        //地图的点击事件--当点击在兴趣点或非兴趣点上时的回调
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

            }

            /**
             * poi 兴趣点的点击回调函数
             */
            @Override
            public void onMapPoiClick(MapPoi mapPoi) {

            }
        });
        //覆盖物Marke拖动监听
        baiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // mapView is used unchecked; initMapView sets it even when the map itself was null.
        mapView.onSaveInstanceState(bundle);
    }

    @Override
    public void onLowMemory() {
    }

}
