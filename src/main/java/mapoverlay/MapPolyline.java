/*
 * Pairs a map service's polyline object of type P with a list of MapLatLng points.
 */
package mapoverlay;

import java.util.List;

import mapmodel.MapLatLng;

public class MapPolyline<P> {
    public final P polyline;
    public final List<MapLatLng> points;

    public MapPolyline(P polyline, List<MapLatLng> points) {
        this.polyline = polyline;
        this.points = points;
    }
}
