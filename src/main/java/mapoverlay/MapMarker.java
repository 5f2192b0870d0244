/*
 * Wraps a map service's marker object of type M.
 */
package mapoverlay;

public class MapMarker<M> {
    public final M marker;

    public MapMarker(M marker) {
        this.marker = marker;
    }
}
