// Stand-in for the Baidu map SDK.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return status == null ? null : new MapStatusUpdate(status);
    }
}
