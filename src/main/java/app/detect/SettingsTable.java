/*
 * Holds a device's SettingItem entries in two insertion-ordered maps keyed by integer, one visible
 * and one hidden. clearSettings empties only the visible map; resetAll empties both and sets reset
 * to true, which nothing here sets back to false.
 */
package app.detect;

import com.dalterex.app.core.modules.camera.model.Device;

import b7.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents a table of all the menu items shown in a given camera's application interface.
 *
 */
public class SettingsTable {

    public static final String TAG = "d";

    public Device device;
    public boolean reset = false;


    public Map<Integer, SettingItem> settings = new LinkedHashMap<>();
    public Map<Integer, SettingItem> hiddenSettings = new LinkedHashMap<>();

    public SettingsTable(Device device) {
        this.device = device;
    }

    public void bindModel(SettingsModel model) {

    }

    public void clearSettings() {
        Logger.w(TAG, "clean table's setting item.");
        settings.clear();
    }

    public void resetAll() {
        settings.clear();
        hiddenSettings.clear();
        reset = true;
    }


}
