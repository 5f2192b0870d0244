// Stand-in for the Baidu map SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
    List<LatLng> points;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    /**
     * Builds from any list, even null or under two points, which the Baidu SDK rejects.
     */
    Overlay build() {
        return new Polyline(points);
    }
}
