// Stand-in for the Baidu map SDK: a line through points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {
    public final List<LatLng> points;

    Polyline(List<LatLng> points) {
        this.points = points;
    }
}
