/*
 * Shows the camera's voltage with a warning text, and a single-choice list of cut-off levels with
 * device.params.voltageIndex checked. Tapping a level sends it to the camera at once on a
 * background task. If the camera reports a failure, the check is moved back to
 * device.params.voltageIndex.
 */
package com.dalterex.app.ui.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;

import java.util.Arrays;

import c7.BackgroundTask;

/**
 * The parking voltage page of the camera settings: the camera's battery voltage, the warning, and
 * the cut-off levels to choose from; a choice is saved on the camera at once.
 */
public class VoltageLevelFragment extends AbsFragment {
    public CameraService cameraService;
    public Device device;
    /**
     * Kept as a field so the result callback can reset the checked row after a failed save.
     */
    public ListView levelList;

    public VoltageLevelFragment setup(CameraSettingActivity activity, CameraService cameraService, Device device) {
        setActivity(activity);
        this.cameraService = cameraService;
        this.device = device;
        return this;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView voltage = new TextView(getContext());
        voltage.setText(device.params.voltage + "V\n" + getString(R.string.modify_device_voltage_warnning));
        root.addView(voltage);
        levelList = new ListView(getContext());
        levelList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        levelList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice,
                Arrays.asList(device.params.voltageLabels)));
        // The row position is the level number; save sends the tapped position as is, e.g. the
        // third row sends level 2.
        levelList.setItemChecked(device.params.voltageIndex, true);
        levelList.setOnItemClickListener((parent, view, position, id) -> save(position));
        root.addView(levelList);
        return root;
    }

    public void save(int level) {
        new BackgroundTask<Object, Integer>() {
            @Override
            public Integer doInBackground(Object param) {
                return cameraService.cmdSender.setParkingVoltageLevelSaving(device, level).code;
            }

            @Override
            public void onPostExecute(Integer code) {
                // The page may be gone by the time the camera answers, so nothing is touched then.
                if (isPageDestroyed()) {
                    return;
                }
                if (code != 0) {
                    showToast(R.string.comm_msg_save_failed);
                    // The ListView already checked the tapped row on the click; this puts the
                    // check back on the index the device still holds.
                    levelList.setItemChecked(device.params.voltageIndex, true);
                }
            }
        }.execute();
    }
}
