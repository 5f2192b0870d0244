// Stand-in for the Baidu map SDK: screen pixels to degrees, around the map's centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final MapView view;
    private final MapStatus status;

    Projection(MapView view, MapStatus status) {
        this.view = view;
        this.status = status;
    }

    /** 256 px span 360 degrees at zoom 0, twice as many at each level. */
    public LatLng fromScreenLocation(Point p) {
        double degPerPx = 360.0 / (256 * Math.pow(2, status.zoom));
        return new LatLng(status.target.latitude - (p.y - view.getHeight() / 2.0) * degPerPx,
                status.target.longitude + (p.x - view.getWidth() / 2.0) * degPerPx);
    }
}
