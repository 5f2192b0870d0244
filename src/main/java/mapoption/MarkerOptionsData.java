/*
 * Keeps a marker's position as a MapLatLng and builds fresh Baidu MarkerOptions from it on each
 * toOptions call.
 */
package mapoption;

import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import mapmodel.MapLatLng;

public class MarkerOptionsData {
    public final MapLatLng position;

    public MarkerOptionsData(MapLatLng position) {
        this.position = position;
    }

    public MarkerOptions toOptions() {
        return new MarkerOptions().position(new LatLng(position.latitude, position.longitude));
    }
}
