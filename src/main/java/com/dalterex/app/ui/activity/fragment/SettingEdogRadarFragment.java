/*
 * Lists the camera's alarm settings and sends a chosen value to the camera. createView scans
 * device.cmdMap for keys that begin with "Alarm_" and carry a values array. It keeps the full keys
 * in keys and shows them with the prefix cut. A tap looks up that key's command and offers its
 * labels in a bottom dialog. save then sends the chosen value on a background task and toasts only
 * on failure.
 */
package com.dalterex.app.ui.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalterex.app.R;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.menu.CgiCommand;
import c7.BackgroundTask;
import y2.DeviceCapability;

/**
 * The speed-camera and radar page of the camera settings: each alarm setting of the camera's
 * command table (its "Alarm_" entries with their values); a chosen value is sent at once.
 */
public class SettingEdogRadarFragment extends AbsFragment {
    public CameraService cameraService;
    public Device device;
    public DeviceCapability capability;
    public AbsDevApiSender cmdSender;
    /**
     * Full command keys in the order of the list rows, so a row position maps back to its key;
     * filled by createView.
     */
    public final List<String> keys = new ArrayList<>();

    public SettingEdogRadarFragment setup(CameraSettingActivity activity, CameraService cameraService, Device device,
                                          DeviceCapability capability, AbsDevApiSender cmdSender) {
        setActivity(activity);
        this.cameraService = cameraService;
        this.device = device;
        this.capability = capability;
        this.cmdSender = cmdSender;
        return this;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, CgiCommand> e : device.cmdMap.getItems().entrySet()) {
            // Commands without a values array are skipped, since there would be nothing to choose
            // from.
            if (e.getKey().startsWith("Alarm_") && e.getValue().values != null) {
                keys.add(e.getKey());
                // The row shows the key without its prefix, e.g. "Alarm_Volume" becomes "Volume".
                names.add(e.getKey().substring("Alarm_".length()));
            }
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> showOptions(keys.get(position)));
        return list;
    }

    public void showOptions(String key) {
        CgiCommand cmd = device.cmdMap.getItems().get(key);
        // Labels, when present, are shown in place of the raw values, but the chosen index is
        // still read from values, so the two arrays are treated as parallel.
        String[] labels = cmd.labels != null ? cmd.labels : cmd.values;
        new BottomSelectDialog(activity, (dialog, items, which) -> {
            dialog.dismiss();
            save(key, cmd.values[which]);
        }, -1, Arrays.asList(labels)).show(activity);
    }

    public void save(String key, String value) {
        new BackgroundTask<Object, Integer>() {
            @Override
            public Integer doInBackground(Object param) {
                return cmdSender.setConfigValue(device, AbsApi.valueOf(key), value).code;
            }

            @Override
            public void onPostExecute(Integer code) {
                // A nonzero code means the send did not succeed; the toast is skipped once the
                // page is gone. No refresh follows, as the rows show no current values.
                if (!isPageDestroyed() && code != 0) {
                    showToast(R.string.comm_msg_save_failed);
                }
            }
        }.execute();
    }
}
