/*
 * Downloads firmware version files that are not yet stored locally, shows each version's progress
 * and result in a list, and then offers to update the connected camera or to go and connect to
 * one. A background task downloads the files one after another. One shared listener posts progress
 * and status to the UI thread, where rows are looked up in holderMap, which the adapter fills as
 * rows bind. When the loop ends, showDownloadDone reveals the buttons, and matchDeviceVersion
 * picks the downloaded version that fits the connected device. The pendingShow and pendingConnect
 * flags hold back a show or a reconnect until the activity or the dialog resumes.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.Callback;
import utils.FileUtils;
import b7.Logger;
import common.NamedTask;
import util.ThreadUtils;

import c7.BackgroundTask;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.NetworkMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.utils.ActivityUtils;
import com.dalterex.app.ui.utils.DensityUtils;

import toast.ToastHelper;

import app.dialog.CommonDialog;
import app.dialog.WaitingDialog;
import app.update.UpdateHandler;

import download.DownloadListener;
import download.FileDownloader;

import util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateDevDownloadDialog extends AbsDialogFragment implements LifecycleObserver {

    private static final String TAG = "UpdateDevDownloadDialog";

    public BaseActivity activity;
    public View rootView;
    public TextView descText;
    public ViewGroup buttonLayout;
    public TextView cancelButton, connectButton;
    public RecyclerView versionListView;
    public List<Version> versions;
    public CameraService cameraService;
    public Version selectedVersion;
    public Window window;
    public UpdateService updateService;
    public VersionAdapter adapter;
    /**
     * Keyed by Version.model and filled only in onBindViewHolder, so a progress or status update
     * for a row that was never bound finds no holder and is dropped.
     */
    public Map<String, VersionViewHolder> holderMap = new HashMap<>();
    public Callback updateCallback;
    /**
     * finishedShown blocks the back key until it is true; deviceUpdatable decides whether the
     * connect button starts the update or opens Wi-Fi settings.
     */
    public boolean finishedShown = false, deviceUpdatable = false;
    public String progressText;
    public Version matchedVersion;
    public CommonDialog waitDialog;
    /**
     * pendingConnect is consumed in onResume, pendingShow in onActivityResume, and destroyed is
     * set in onDestroy so that posted UI work can bail out.
     */
    public boolean pendingConnect = false, destroyed = false, pendingShow = false;
    public TextView batteryWarnText;

    public final class VersionAdapter extends RecyclerView.Adapter<VersionViewHolder> {

        @NonNull
        @Override
        public VersionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_update_dev_download_item_layout, parent, false);

            return new VersionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(VersionViewHolder holder, @SuppressLint("RecyclerView") int position) {
            Version version = versions.get(position);

            // The row is registered under its model, so rows with the same model string share one
            // map entry and the last bound one wins.
            holder.position = position;
            holderMap.put(version.model, holder);

            String titlePrefix;
            // A model may carry a second part after "@@". For example, "X@@Y" splits into
            // ["X","Y"], and the title becomes "Y <label>:\n<version>" unless the app mode is ibox
            // or ruicam.
            String[] modelParts = version.model.split("@@");

            if (DalterexSDK.appMode == AppMode.ibox || DalterexSDK.appMode == AppMode.ruicam || modelParts.length <= 1) {
                titlePrefix = getString(R.string.update_title_fw_version) + ":\n";
            } else {
                titlePrefix = modelParts[1] + " " + getString(R.string.update_title_fw_version) + ":\n";
            }

            holder.titleView.setText(titlePrefix + version.version);
            holder.sizeView.setText(FileUtils.formatSize(version.size));

            // Only downloaded rows hide their progress views here; other rows show progress once
            // resetProgress runs for them.
            if (version.isDownloaded()) {
                holder.progressDesView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.statusView.setText(getString(R.string.album_file_download_status_down));
            }
        }

        @Override
        public int getItemCount() {
            return versions.size();
        }
    }

    public final class VersionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Stays -1 until the row is bound.
         */
        public int position = -1;

        public ImageView logoView;
        public TextView titleView;
        public TextView sizeView;
        public TextView statusView;
        public TextView progressDesView;
        public ProgressBar progressBar;

        public VersionViewHolder(View itemView) {
            super(itemView);

            logoView = itemView.findViewById(R.id.dev_model_logo);
            titleView = itemView.findViewById(R.id.version_title);
            sizeView = itemView.findViewById(R.id.version_file_size);
            statusView = itemView.findViewById(R.id.down_file_status_text);
            progressDesView = itemView.findViewById(R.id.down_progress_des);
            progressBar = itemView.findViewById(R.id.progressBar);
            progressBar.setProgress(0);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * A single listener serves every download. Callbacks attribute work to whatever
     * selectedVersion holds, which the download loop sets before each file.
     */
    public DownloadListener downloadListener = new DownloadListener() {
        // Set in onStart and used as the denominator for every later progress update of the same
        // file.
        public long downTotalSize = 0;

        private void resetProgress(Version version) {
            VersionViewHolder holder = holderMap.get(version.getModel());
            String progressText = activity.getString(R.string.update_des_download_progress);
            // If the row was never bound there is nothing to reset, but the string lookup above
            // still runs.
            if (holder == null) return;

            holder.progressDesView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressDesView.setText(progressText + " " + 0 + "%");
            holder.progressBar.setProgress(0);
        }

        @Override
        public void onStart(long totalSize) {
            downTotalSize = totalSize;
            // Captured before posting, so the queued reset targets the file being started even if
            // the loop moves on before the UI thread runs it.
            final Version version = selectedVersion;
            activity.postToUi(() -> {
                resetProgress(version);
            });
        }

        @Override
        public boolean onDownloadSize(long size) {
            postProgress(downTotalSize, size);
            return false;
        }

        @Override
        public void onFinish(String localPath) {
            boolean download;
            int textId;

            // Forces the bar to 100% before the file is verified, so a failed check still leaves a
            // full bar, with the reason shown in its text.
            postProgress(downTotalSize, downTotalSize);

            File localFile = new File(localPath);

            if (localFile.exists()) {
                String file_md5 = FileUtils.md5(localFile);

                // A checksum mismatch only counts when the version carries an expected md5. An
                // empty expected md5 accepts any existing file, while a null computed md5 fails
                // when an md5 is expected. The comparison ignores case.
                if (!TextUtils.isEmpty(selectedVersion.md5) &&
                        (null == file_md5 || !file_md5.equalsIgnoreCase(selectedVersion.md5))) {
                    download = false;
                    textId = R.string.album_file_md5_err;
                    Logger.warn(TAG, selectedVersion.localPath + " " + "[" + selectedVersion.md5 + "]" + ", [" + file_md5 + "]");
                } else {
                    // Saving the verified path lets later runs of startDownload skip this version,
                    // because its localPath is set and the file exists.
                    selectedVersion.localPath = localPath;
                    updateService.versionDao.save(selectedVersion);
                    download = true;
                    textId = R.string.album_file_download_status_down;
                }
            } else {
                download = false;
                textId = R.string.album_file_download_status_failed;
                Logger.warn(TAG, "file is not exist:" + localPath);
            }

            postDownloadStatus(download, textId);
        }

        @Override
        public void onError(Exception e) {
            postDownloadStatus(false, R.string.album_file_download_status_failed);
            Logger.error(TAG, e);
        }

        @Override
        public void onCancel(String filePath) {
            postDownloadStatus(false, R.string.album_file_download_status_cancel);
        }
    };

    /**
     * Used when the framework recreates the fragment; activity stays null, which onCreateView
     * handles.
     */
    public UpdateDevDownloadDialog() {
    }

    public UpdateDevDownloadDialog(BaseActivity activity, UpdateService updateService,
                                   List<Version> versions, Callback updateCallback) {
        this.activity = activity;
        this.updateCallback = updateCallback;
        this.updateService = updateService;
        this.cameraService = DalterexSDK.getModule(CameraService.class);
        this.versions = versions;
        // Lets onActivityResume replay a show that was deferred while state was saved; the
        // observer is removed in onDestroy.
        activity.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResume() {
        if (pendingShow) {
            pendingShow = false;
            showDialog();
        }
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Recreated by the framework (a rotation, or a restart after the process ended), the
        // dialog has no screen or versions: it closes.
        if (activity == null) {
            dismissAllowingStateLoss();
            return null;
        }
        rootView = inflater.inflate(R.layout.dialog_update_dev_download_layout, null);
        descText = rootView.findViewById(R.id.des_hit);
        buttonLayout = rootView.findViewById(R.id.btn_layout);
        cancelButton = rootView.findViewById(R.id.dev_cancel_btn);
        connectButton = rootView.findViewById(R.id.dev_connect_btn);
        versionListView = rootView.findViewById(R.id.version_download_listview);
        versionListView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new VersionAdapter();
        versionListView.setAdapter(adapter);
        // The buttons stay hidden until showDownloadDone reveals them.
        buttonLayout.setVisibility(View.GONE);
        finishedShown = false;
        progressText = activity.getString(R.string.update_des_download_progress);
        batteryWarnText = rootView.findViewById(R.id.battery_warn_txt);
        batteryWarnText.setVisibility(View.GONE);
        // By the time onCreateView runs, DialogFragment has already created the dialog, so
        // bindListeners can call getDialog().
        bindListeners();
        // Runs every time the view is created, so each creation starts its own download pass.
        startDownload();
        DensityUtils.apply(activity);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
        // Registered here and unregistered in onDestroy, so device messages arrive only while the
        // fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activity != null) {
            activity.getLifecycle().removeObserver(this);
        }
        EventBus.getDefault().unregister(this);
        destroyed = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg ebMsg) {
        // Messages arrive on the main thread but can come after the fragment or host is gone, when
        // its views must not be touched.
        if (destroyed || null == activity ||
                activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        // The first two message ids refresh the battery warning; the third resets the update state
        // when the current device is no longer connected.
        switch (ebMsg.msgId) {
            case 264453:
            case 264454:
                Device device = cameraService.curConnectedDevice;

                if (null == device || !device.isConnected()) {
                    break;
                }

                // The warning shows for a battery device whose status is not 5 and whose capacity
                // is below 50. For example, capacity 40 with status 3 shows it, and capacity 40
                // with status 5 hides it.
                if (device.status.isBatteryDev() && device.status.getBatteryStatus() != 5 &&
                        device.status.batteryCapactiy < 50) {
                    batteryWarnText.setVisibility(View.VISIBLE);
                } else {
                    batteryWarnText.setVisibility(View.GONE);
                }

                break;

            case 263426:
                device = cameraService.curConnectedDevice;

                if (null == device || !device.isConnected()) {
                    // After this, a click on the connect button opens Wi-Fi settings instead of
                    // updating.
                    deviceUpdatable = false;
                    connectButton.setText(getString(R.string.comm_btn_conn_camera));
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Makes the dialog window transparent, pinned to the top and as wide as the display.
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.TOP;
        wlp.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(wlp);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set by onUpdateClick before leaving for Wi-Fi settings, so the device search runs once
        // when the user comes back.
        if (pendingConnect) {
            connectDevice();
            pendingConnect = false;
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Committing a fragment after the manager has saved its state throws, so the show is
        // deferred and replayed by onActivityResume.
        if (!manager.isStateSaved()) {
            pendingShow = false;
            super.show(manager, tag);
        } else {
            pendingShow = true;
        }
    }

    public void showDialog() {
        this.show(activity.getSupportFragmentManager(), activity.getClass().getSimpleName());
    }

    /**
     * Collects versions that have no local path or whose file is gone, clearing the stale path. It
     * downloads them one by one on a named thread after a 2-second pause. postShowDownloadDone is
     * posted once whether everything succeeds, an exception stops the loop early, or nothing needs
     * downloading.
     */
    public final void startDownload() {
        final List<Version> downs = new ArrayList<>();

        for (Version version : versions) {
            if (StringUtils.isEmpty(version.localPath)) {
                downs.add(version);
                continue;
            }

            File localFile = new File(version.localPath);

            if (!localFile.exists()) {
                version.setLocalPath(null);
                downs.add(version);
            }
        }

        if (downs.size() > 0) {
            new NamedTask("UpdateDevDownloadDialog_doDownload") {
                @Override
                public void vrun() {
                    try {
                        ThreadUtils.sleep(2000L);

                        FileDownloader downloader = new FileDownloader(true, 100);

                        for (Version version : downs) {
                            // Must be set before download starts, because every listener callback
                            // reads it.
                            selectedVersion = version;
                            // The target comes from the download path, not localPath, which is set
                            // only after onFinish verifies the file.
                            File localFile = new File(version.getLocalPathByDownloadPath());
                            String filePath = localFile.getAbsolutePath();

                            FileUtils.prepareFile(filePath);
                            Logger.info(TAG, filePath + " - download start");
                            downloader.download(version.downloadPath, localFile, downloadListener, true);
                            Logger.info(TAG, filePath + " - download done");
                        }

                        postShowDownloadDone();
                    } catch (Exception e) {
                        postShowDownloadDone();
                        Logger.error(TAG, e);
                    }
                }
            }.start();
        } else {
            postShowDownloadDone();
        }
    }

    public final void connectDevice() {
        // The waiting dialog is dismissed in onPostExecute when the host is still alive.
        waitDialog = WaitingDialog.create(getContext(), getString(R.string.comm_wait_simple), true);
        waitDialog.showOn(activity, 15);

        new BackgroundTask() {
            public Device device;

            @Override
            public Object doInBackground(Object event) {
                System.currentTimeMillis();
                NetworkMgr networkMgr = DalterexSDK.getModule(PhoneService.class).netMgr;

                // Switches to the priority network only when the device network is not already
                // bound.
                if (!networkMgr.isBindDevNetwork()) {
                    networkMgr.switchToPriorityNetwork(true);
                }

                device = cameraService.deviceDiscover(null);

                // One retry only; a second miss logs and returns null, so onPostExecute only
                // dismisses the waiting dialog.
                if (null == device) {
                    device = cameraService.deviceDiscover(null);
                }

                if (null == device) {
                    Logger.warn(TAG, "discoverDev is null");
                    return null;
                }

                if (!device.isConnected()) {
                    cameraService.deviceConnect(device);
                }

                matchDeviceVersion(device);

                // The device is returned only when a downloaded version matched it; otherwise the
                // button label stays unchanged.
                if (deviceUpdatable) {
                    return device;
                }

                return null;
            }

            @Override
            public void onPostExecute(Object event) {
                if (null == activity ||
                        activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }

                if (null != waitDialog) {
                    waitDialog.dismiss();
                    waitDialog = null;
                }

                if (null != event) {
                    Device device = (Device) event;
                    // Recomputed from the connection, so a device that dropped after matching
                    // leaves the button on the connect label.
                    deviceUpdatable = device.isConnected();
                    connectButton.setText(getString(deviceUpdatable ? R.string.update_btn_instant : R.string.comm_btn_conn_camera));

                    // Uses the battery status reported for updates, as onUpdateClick does, and
                    // only ever shows the warning; the event handler can hide it again.
                    if (device.status.isBatteryDev() && device.status.getBatteryStatusForUpdate() != 5 &&
                            device.status.batteryCapactiy < 50) {
                        batteryWarnText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute();
    }

    /**
     * Resets the match, then builds the main, edog and radar model codes for the device. The first
     * version in list order whose model equals any of the three ends the search. The device is
     * updatable only if that version is downloaded. For example, with [radar downloaded, main
     * missing] the radar version is picked; with [main missing, radar downloaded] nothing is.
     */
    public final void matchDeviceVersion(Device device) {
        deviceUpdatable = false;
        matchedVersion = null;
        Logger.info(TAG, null == device ? "device is null" : device.toString());

        if (null == device || !device.isConnected()) {
            return;
        }

        String mainCode = UpdateService.makeUpdateDeviceUmodel(device),
                edogCode = UpdateService.makeUpdateEdogUmodel(device),
                bsdCode = UpdateService.makeUpdateRadarUmodel(device);

        for (Version version : versions) {
            Logger.info(TAG, version.toString());

            if (version.getModel().equals(mainCode)) {
                if (version.isDownloaded()) {
                    deviceUpdatable = true;
                    matchedVersion = version;
                }

                break;
            } else if (version.getModel().equals(edogCode)) {
                if (version.isDownloaded()) {
                    deviceUpdatable = true;
                    matchedVersion = version;
                }

                break;
            } else if (version.getModel().equals(bsdCode)) {
                if (version.isDownloaded()) {
                    deviceUpdatable = true;
                    matchedVersion = version;
                }

                break;
            }
        }
    }

    public final void bindListeners() {
        // Until finishedShown is set, the back key is consumed so the dialog cannot be closed
        // mid-download; other keys pass through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, android.view.KeyEvent event) {
                // Block the back key until the download result is shown
                if (!finishedShown) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }

                return false;
            }
        });

        cancelButton.setOnClickListener(v -> {
            onCancelClick(v);
        });

        connectButton.setOnClickListener(v -> {
            onConnectClick(v);
        });
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onConnectClick(View v) {
        onUpdateClick();
    }

    /**
     * When updatable and the battery allows it, matchedVersion is handed to the callback and the
     * dialog closes. Otherwise the user is sent to Wi-Fi settings, and onResume reconnects on
     * return.
     */
    public final void onUpdateClick() {
        if (deviceUpdatable) {
            Device device = cameraService.curConnectedDevice;
            // This is the inverse of the warning rule. Capacity 30 with status 5 proceeds,
            // capacity 30 with status 2 shows the toast, and a null current device also shows the
            // toast.
            if (null != device && (!device.status.isBatteryDev() || device.status.getBatteryStatusForUpdate() == 5 ||
                    device.status.batteryCapactiy >= 50)) {
                updateCallback.onUpdate(matchedVersion);
                dismiss();
            } else {
                ToastHelper.show(R.string.update_dev_update_battery_warn);
            }
        } else {
            // The static flag is set before leaving the app, and pendingConnect is set so onResume
            // triggers connectDevice.
            UpdateHandler.isForUpdateConnentDevWifi = true;
            ActivityUtils.openWifiSettings(activity);
            pendingConnect = true;
        }
    }

    public final void postShowDownloadDone() {
        activity.postToUi(() -> {
            showDownloadDone();
        });
    }

    /**
     * Runs on the UI thread after the download loop. The result is success only if every version
     * is downloaded, and an empty list counts as success. It then re-matches the current device to
     * choose the button label.
     */
    private void showDownloadDone() {
        if (destroyed || null == activity ||
                activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        // Unlocks the back key and shows the buttons, whatever the outcome.
        finishedShown = true;
        buttonLayout.setVisibility(View.VISIBLE);

        boolean downloaded = true;

        for (Version version : versions) {
            if (!version.isDownloaded()) {
                downloaded = false;
                break;
            }
        }

        descText.setText(getString(downloaded ? R.string.update_download_file_done : R.string.update_download_file_exception));
        matchDeviceVersion(cameraService.curConnectedDevice);
        connectButton.setText(getString(deviceUpdatable ? R.string.update_btn_instant : R.string.label_select_network));
    }

    public final void postDownloadStatus(boolean download, int textId) {
        // Captures the current version before posting, since the loop may change selectedVersion
        // before the UI thread runs.
        final Version version = selectedVersion;
        activity.postToUi(() -> {
            showDownloadStatus(version, download, textId);
        });
    }

    private void showDownloadStatus(Version version, boolean download, int textId) {
        if (null == activity || activity.isDestroyed() ||
                activity.isFinishing()) {
            return;
        }

        // There is no destroyed check here; a row that was never bound simply gets no status.
        VersionViewHolder holder = holderMap.get(version.getModel());

        if (null == holder) {
            return;
        }

        if (download) {
            holder.progressDesView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            // On failure the progress views stay visible and their text shows the specific reason
            // (checksum, failed or cancelled), while the status line shows the generic failed
            // label.
            holder.progressDesView.setText(getString(textId));
        }

        holder.statusView.setText(getString(download ? R.string.album_file_download_status_down : R.string.album_file_download_status_failed));
        holder.statusView.setVisibility(View.VISIBLE);
    }

    public final void postProgress(long total, long size) {
        // The posted update uses the version captured now, so late progress lands on the right
        // row.
        final Version version = selectedVersion;
        activity.postToUi(() -> {
            updateProgress(version, size, total);
        });
    }

    private void updateProgress(Version version, long size, long total) {
        VersionViewHolder holder = holderMap.get(version.getModel());
        // A total of zero or less is ignored, which also guards the division below.
        if (holder == null || total <= 0) return;
        // Integer percentage, for example size 512 of total 2048 gives 51200 / 2048 = 25.
        long percent = (size * 100) / total;

        // Clamps to 100 when the received size reaches or passes the reported total.
        if (size >= total) {
            percent = 100;
        }

        holder.progressDesView.setText(progressText + " " + percent + "%");
        holder.progressBar.setProgress((int) percent);
    }
}
