/*
 * Shows the saved camera devices in a RecyclerView backed by a local copy of CameraService's
 * device list. Each row shows the name, last connect time, a shortened firmware version, an online
 * or offline icon, and whether the device is the current one (weight above zero). Tapping a row
 * makes that device current if it is not already, then closes the screen. Tapping a row's delete
 * icon asks for confirmation, deletes through the service, drops the device from the local copy,
 * and closes the screen once the list is empty. When there are five or more devices, a clear-all
 * action appears.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.utils.DialogUtils;

import app.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import util.StringUtils;
import s5.TimeFormatter;

public class CameraListActivity extends AbsActionbarActivity {
    public RecyclerView recyclerView;

    public CameraService cameraService;
    /**
     * The adapter reads only this list, so any deletion must be applied here as well as in the
     * service, because the service list is not read again.
     */
    public List<Device> devices = new ArrayList<Device>();
    public RecyclerView.Adapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_camera_list_layout);
        // 初始化状态栏
        initStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
        initViews();
    }

    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view);

        // Closing just finishes the screen and sets no result.
        findViewById(R.id.btn_close_dialog).setOnClickListener(v -> finish());

        cameraService = DalterexSDK.getModule(CameraService.class);
        // Copying into a new ArrayList lets rows be removed locally without changing the list
        // object the service returned.
        devices = new ArrayList<>(cameraService.getDeviceList());
        // For example, four devices show no clear-all option, while five or more show it.
        if (devices.size() >= 5) {
            findViewById(R.id.tv_clean_all).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_clean_all).setOnClickListener(v -> {
                showDeleteAllDialog();
            });
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new DeviceAdapter());
    }

    public final void promptDeleteDevice(Device device) {
        final CommonDialog dialog = DialogUtils.createConfirmDialog(
                this,
                getString(R.string.comm_confirm_delete),
                "con_confirm_delete_camera");
        dialog.setConfirmTextColor(R.color.color_front_warn);
        dialog.setOnConfirmListener((v) -> {
            dialog.dismiss();
            // The order is: delete in the service, remove from the local copy, then refresh the
            // rows; deleting the only remaining device leaves the list empty and closes the
            // screen.
            cameraService.deviceDelete(device);
            devices.remove(device);
            adapter.notifyDataSetChanged();
            if (devices.isEmpty()) {
                this.finish();
            }
        });
        dialog.show(this);
    }

    /**
     * 提示删除所有设备
     */
    public final void showDeleteAllDialog() {
        final CommonDialog dialog = DialogUtils.createConfirmDialog(
                this,
                getString(R.string.comm_confirm_delete),
                "con_confirm_delete_camera");
        dialog.setConfirmTextColor(R.color.color_front_warn);
        dialog.setOnConfirmListener((v) -> {
            dialog.dismiss();
            // The screen closes right after the delete, so the local list and adapter are left
            // unrefreshed.
            cameraService.deviceDeleteAll();
            this.finish();
        });
        dialog.show(this);
    }

    /**
     * Weight 0 means the device is not current, so it is made current and the rows are redrawn; a
     * device that is already current only closes the screen.
     */
    public final void handleDeviceSelected(DeviceViewHolder deviceViewHolder) {
        if (deviceViewHolder.device.weight == 0) {
            cameraService.setDeviceStick(deviceViewHolder.device);
            adapter.notifyDataSetChanged();
        }
        this.finish();
    }

    public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View deviceView = inflater.inflate(R.layout.dialog_camera_listitem, parent, false);
            return new DeviceViewHolder(deviceView);
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            // Rows are bound by position straight from devices, so that list and the adapter's
            // count must change together.
            holder.bind(devices.get(position), position);
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }

    /**
     * One holder listens on both the whole row and its delete icon, and onClick tells the two
     * apart by view id.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public Device device;
        public int position;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.iv_camera_delete).setOnClickListener(this);
        }

        public void bind(Device device, int position) {
            this.device = device;
            this.position = position;

            TextView nameText = (TextView) itemView.findViewById(R.id.tv_camera_name);
            TextView timeText = (TextView) itemView.findViewById(R.id.tv_camera_time);
            TextView versionText = (TextView) itemView.findViewById(R.id.tv_camera_version);
            ImageView selectView = (ImageView) itemView.findViewById(R.id.iv_camera_select);
            ImageView statusIcon = (ImageView) itemView.findViewById(R.id.iv_camera_icon);

            // 设置相机标题名字
            nameText.setText(device.deviceName);

            // 设置相机上一次连接时间
            String timeString = TimeFormatter.format(device.lastAccessDate, true);
            // The row reads as the label, then " :", then the formatted last access date.
            timeText.setText(getText(R.string.lable_last_connect_time) + " :" + timeString);

            // 设置固件版本
            if (StringUtils.isNotEmpty(device.version)) {
                versionText.setVisibility(View.VISIBLE);
                // Line breaks become spaces first, and then the text is capped at 20 characters; a
                // 25-character version shows its first 20 characters followed by "...".
                String ver = device.version.replace("\n", " ");
                if (ver.length() > 20) {
                    ver = ver.substring(0, 20) + "...";
                }
                versionText.setText(getText(R.string.lable_firmware_version) + " :" + ver);
            } else {
                versionText.setVisibility(View.GONE);
            }

            // 设置相机状态，在线/离线
            if (device.isConnected()) {
                statusIcon.setBackgroundResource(R.drawable.home_icon_camera_online);
            } else {
                statusIcon.setBackgroundResource(R.drawable.home_icon_camera_offline);
            }

            // 设置相机是否选定为当前相机
            selectView.setVisibility(device.weight > 0 ? View.VISIBLE : View.GONE);

            // A current device gets the select background and a visible check mark; any other
            // device gets the disable background and no mark.
            this.itemView.setBackgroundResource(device.weight > 0 ?
                    R.drawable.table_row_selector_select_radius8 :
                    R.drawable.table_row_selector_disable_radius8);
        }

        @Override
        public void onClick(View v) {
            // The delete icon opens the delete confirmation; a tap anywhere else on the row
            // selects the device.
            if (v.getId() == R.id.iv_camera_delete) {
                promptDeleteDevice(this.device);
            } else {
                handleDeviceSelected(this);
            }
        }
    }
}
