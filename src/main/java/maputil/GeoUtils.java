/*
 * Gives the distance between two MapLatLng points along a sphere of the earth's mean radius.
 */
package maputil;

import mapmodel.MapLatLng;

public class GeoUtils {
    private static final double EARTH_RADIUS = 6371000;

    /** Great-circle distance in metres. */
    public static double distance(MapLatLng a, MapLatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Clamping to 1 keeps rounding from handing asin a value above 1, which would give NaN;
        // one degree of latitude apart gives about 111195 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
