/*
 * Lists the e-dog settings of a camera, each row a title with its current value, and writes a
 * chosen value back. The settings map is read from device.cmdMap cast to EDogMenu, so the page
 * works only for devices whose command table is an EDogMenu. refresh rebuilds ids and rows from
 * that map each time. A tap opens a dialog of the item's values, and save sends the chosen index
 * through the CameraService sender. After the answer the list is refreshed, whether or not the
 * send succeeded.
 */
package com.dalterex.app.ui.activity.fragment.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.detect.SettingItem;
import app.device.menu.EDogMenu;
import c7.BackgroundTask;

/**
 * The RuiCam speed-camera page of the camera settings: the settings of the camera's e-dog table
 * (EDogMenu.eDogSender), each with its current value; a chosen value is sent as the settings screen
 * sends its table items (setSimpleItemAction).
 */
public class RuiCamEDogSettingFragment extends AbsFragment {
    public Device device;
    /**
     * Map keys in row order, cleared and rebuilt together with the rows on each refresh so
     * positions match keys.
     */
    public final List<Integer> ids = new ArrayList<>();
    public ListView list;

    public RuiCamEDogSettingFragment setup(CameraSettingActivity activity, Device device) {
        setActivity(activity);
        this.device = device;
        return this;
    }

    public Map<Integer, SettingItem> settings() {
        // The cast throws ClassCastException if the device's command table is not an EDogMenu.
        return ((EDogMenu) device.cmdMap).eDogSender.settings;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        list = new ListView(getContext());
        list.setOnItemClickListener((parent, view, position, id) -> showOptions(ids.get(position)));
        refresh();
        return list;
    }

    public void refresh() {
        ids.clear();
        List<String> rows = new ArrayList<>();
        for (Map.Entry<Integer, SettingItem> e : settings().entrySet()) {
            SettingItem item = e.getValue();
            ids.add(e.getKey());
            // The value is appended only when currentValue is a valid index, e.g. title "Volume"
            // with values {"Low","High"} and currentValue 1 gives "Volume: High", while
            // currentValue -1 gives just "Volume".
            rows.add(item.title + (item.values != null && item.currentValue >= 0 && item.currentValue < item.values.length
                    ? ": " + item.values[item.currentValue] : ""));
        }
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }

    public void showOptions(int id) {
        SettingItem item = settings().get(id);
        // An item without values has nothing to choose from, so the tap does nothing.
        if (item.values == null) {
            return;
        }
        new BottomSelectDialog(activity, (dialog, items, which) -> {
            dialog.dismiss();
            // The index which is sent, not the value text.
            save(id, which);
        }, item.currentValue, Arrays.asList(item.values)).show(activity);
    }

    public void save(int id, int value) {
        new BackgroundTask<Object, Integer>() {
            @Override
            public Integer doInBackground(Object param) {
                CameraService cs = DalterexSDK.getModule(CameraService.class);
                return cs.cmdSender.setSimpleItemAction(id, device, value).code;
            }

            @Override
            public void onPostExecute(Integer code) {
                if (isPageDestroyed()) {
                    return;
                }
                if (code != 0) {
                    showToast(R.string.comm_msg_save_failed);
                }
                // Runs on failure too, so the rows show whatever the settings map now holds.
                refresh();
            }
        }.execute();
    }
}
