package mapmodel;

import com.dalterex.app.core.libs.maps.modle.MapType;

/** The map's scale at a zoom level: view size in px, ground size in metres and span in degrees. */
public class MapScaleInfo {
    public final float zoom;
    public final int width;
    public final int height;
    public final double horWidth;
    public final double verWidth;
    public final double verDistance;
    public final double horDistance;

    public MapScaleInfo(float zoom, int width, int height, double horWidth, double verWidth,
                        double verDistance, double horDistance) {
        this.zoom = zoom;
        this.width = width;
        this.height = height;
        this.horWidth = horWidth;
        this.verWidth = verWidth;
        this.verDistance = verDistance;
        this.horDistance = horDistance;
    }

    /** Before the map has measured itself: the zoom alone. */
    public static MapScaleInfo create(MapType type, int zoom) {
        return new MapScaleInfo(zoom, 0, 0, 0, 0, 0, 0);
    }
}
