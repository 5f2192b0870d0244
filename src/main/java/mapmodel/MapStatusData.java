/*
 * Wraps a map service's status, a Baidu MapStatus of type S, and reads its zoom straight from it.
 */
package mapmodel;

import com.baidu.mapapi.map.MapStatus;

/** A map service's status object. */
public class MapStatusData<S extends MapStatus> {
    public final S status;

    public MapStatusData(S status) {
        this.status = status;
    }

    public S getStatus() {
        return status;
    }

    public float getZoom() {
        return status.zoom;
    }
}
