/*
 * Copies the latitude and longitude out of a Baidu LatLng into final fields.
 */
package mapmodel;

import com.baidu.mapapi.model.LatLng;

public class MapLatLng {
    public final double latitude;
    public final double longitude;

    public MapLatLng(LatLng latLng) {
        latitude = latLng.latitude;
        longitude = latLng.longitude;
    }
}
