// Stand-in for the Baidu map SDK.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * Builds a marker even with no position or icon set, where the Baidu SDK throws instead.
     */
    Overlay build() {
        return new Marker(position);
    }
}
