/*
 * Keeps a polyline's points as MapLatLng and builds Baidu PolylineOptions from them on request, in
 * the same order.
 */
package mapoption;

import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import mapmodel.MapLatLng;

public class PolylineOptionsData {
    public final List<MapLatLng> points;

    public PolylineOptionsData(List<MapLatLng> points) {
        this.points = points;
    }

    /**
     * Gives back the stored list itself, so later changes to it reach the next toOptions call.
     */
    public List<MapLatLng> getPoints() {
        return points;
    }

    public PolylineOptions toOptions() {
        List<LatLng> pts = new ArrayList<>();
        for (MapLatLng p : points) {
            pts.add(new LatLng(p.latitude, p.longitude));
        }
        return new PolylineOptions().points(pts);
    }
}
