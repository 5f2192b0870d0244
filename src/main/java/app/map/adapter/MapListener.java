/*
 * Callbacks for a loaded map and for its status changes.
 */
package app.map.adapter;

import mapmodel.MapStatusData;

public interface MapListener {
    void onMapLoaded();

    void onMapStatusChange(MapStatusData status);
}
