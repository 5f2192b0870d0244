/*
 * Lazily builds a map of CgiCommand entries keyed by string: the first getItems call creates an
 * empty map, then runs init, which calls the onInit hook that subclasses can override.
 */
package app.detect;

import app.menu.CgiCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all the device's GUI settings data model
 *
 */
public abstract class SettingsModel {

    public final String tag = getClass().getSimpleName();
    public Map<String, CgiCommand> items;

    public synchronized Map<String, CgiCommand> getItems() {
        if (items == null) {
            // The map is assigned before init, so onInit already sees a non-null map.
            items = new HashMap<>();
            init();
        }
        return items;
    }


    public void init() {
        onInit();
    }

    public void onInit() {}

    public void onItemAdded(SettingItem item) {}

    public void onItemRemoved(SettingItem item) {}

}
