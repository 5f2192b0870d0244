/*
 * Picks which update prompt to show: an app update, device firmware updates, an "already up to
 * date" message, or a request to open the Wi-Fi panel, based on results held by UpdateService.
 * Manual checks show a waiting dialog, call checkVersion in a BackgroundTask, and in onPostExecute
 * choose the prompt, with an app update taking priority over device updates. When
 * serviceNetWorkSuccess reports failure, requestWifiPanel asks the user to open the Wi-Fi panel.
 * On return to the foreground, a one-shot static flag gates an async check that either runs a
 * retry callback or asks again. AppUpdateHandler and DevUpdateHandler render the actual update
 * dialogs.
 */
package app.update;

import b7.Logger;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.utils.ProcessUtil;
import com.dalterex.app.ui.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import s5.TimeFormatter;

import app.dialog.WaitingDialog;
import app.dialog.CommonDialog;

import d7.Callback;
import executor.AsyncRunner;
import c7.BackgroundTask;

public class UpdateHandler {

    public final BaseActivity activity;

    public final UpdateService updateService;

    public final AppUpdateHandler appUpdateHelper;
    public final DevUpdateHandler devUpdateHelper;
    /**
     * These static flags are shared by every instance. isOpenWifiPanel is set when the Wi-Fi
     * dialog's action runs and is consumed by tryOpenWifiPanel; isCameraJumpOpenWifiPanel is set
     * by the switch-network dialog's callback.
     */
    public static boolean isForUpdateConnentDevWifi = false;
    public static boolean isOpenWifiPanel = false;
    public static boolean isCameraJumpOpenWifiPanel = false;

    public UpdateHandler(BaseActivity activity) {
        this.activity = activity;
        this.updateService = DalterexSDK.getModule(UpdateService.class);
        this.appUpdateHelper = new AppUpdateHandler(activity);
        this.devUpdateHelper = new DevUpdateHandler(activity,updateService);
    }

    public void checkNewVersion(boolean clickCheckNewVersion) {
        checkNewVersion(clickCheckNewVersion, false, null);
    }

    /**
     * With clickCheckNewVersion false, this answers from the service's current results without a
     * progress dialog or a checkVersion call; with true, it refreshes first. A given device limits
     * the device check to that device; otherwise every device ordered by access date is checked.
     */
    public void checkNewVersion(boolean clickCheckNewVersion, boolean showCurrentVersion, Device device) {
        if (!clickCheckNewVersion) {
            List<Device> devices;
            if (device != null) {
                devices = new ArrayList<>();
                devices.add(device);
            } else {
                CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                devices = cameraService.devDao.getDevicesOrderByAccessDate();
            }
            List<Version> devNewVersion =  updateService.getNewDevVersion(devices);
            Version appNewVersion = updateService.getNewAppVersion();
            // An app update wins, but when a single device was passed, the app update is shown
            // only if that device also has an update. Otherwise the device list is shown, and the
            // up-to-date message appears only when showCurrentVersion asks for it.
            if (appNewVersion != null && (device == null || !devNewVersion.isEmpty())) {
                appUpdateHelper.showUpdateList(appNewVersion);
            } else if (devNewVersion != null && !devNewVersion.isEmpty()) {
                devUpdateHelper.showUpdateList(devNewVersion);
            } else if (showCurrentVersion) {
                CommonDialog newVersionComfirmDialog =
                        DialogUtils.createMessageDialog(activity,
                                activity.getString(R.string.update_msg_current_new_version), "new_version");
                newVersionComfirmDialog.setOwner(activity);
                newVersionComfirmDialog.showConfirm(activity.getString(R.string.comm_btn_confirm));
            }
            return;
        }

        String checkMsg = activity.getString(R.string.update_msg_check_new_version);
        activity.progressDialog = WaitingDialog.show(activity, checkMsg, true);
        ((WaitingDialog) activity.progressDialog).applyTheme();
        activity.progressDialog.showFor(activity, 10);

        new BackgroundTask<Object, Object>() {
            @Override
            public Object doInBackground(Object input) {
                // The fixed 1.1 s sleep delays onPostExecute by at least that long, keeping the
                // waiting dialog visible even when the check returns quickly.
                updateService.checkVersion(false);
                TimeFormatter.sleep(1100L);
                return null;
            }

            @Override
            public void onPostExecute(Object output) {
                // Does nothing if the activity was destroyed or its progress dialog was cleared
                // while the check ran, so no dialog is shown on a finished screen.
                if (activity == null || activity.isDestroyed() || activity.progressDialog == null) {
                    return;
                }
                activity.progressDialog.dismiss();
                //首先查询app版本
                Version appNewVersion = updateService.getNewAppVersion();
                if (appNewVersion != null) {
                    appUpdateHelper.showUpdateList(appNewVersion);
                } else {
                    // With no app update, every known device is checked, not only the current one.
                    CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                    List<Device> devices = cameraService.devDao.getDevicesOrderByAccessDate();
                    List<Version> devNewVersion = updateService.getNewDevVersion(devices);
                    if (devNewVersion != null && !devNewVersion.isEmpty()) {
                        devUpdateHelper.showUpdateList(devNewVersion);
                    } else {
                        CommonDialog newVersionComfirmDialog =
                                DialogUtils.createMessageDialog(activity,
                                        activity.getString(R.string.update_msg_current_new_version), "new_version");
                        newVersionComfirmDialog.setOwner(activity);
                        newVersionComfirmDialog.showConfirm(activity.getString(R.string.comm_btn_confirm));
                    }
                }
            }
        }.execute();
    }

    /**
     * A connected device is checked from current results: its updates are shown, or, if it has
     * none, the switch-network dialog, whose callback sets isCameraJumpOpenWifiPanel. A null or
     * disconnected device falls back to the full manual check.
     */
    public void checkDeviceUpdate(Device device) {
        if (device != null && device.isConnected()) {
            List<Version> devNewVersion = updateService.getNewDevVersion(Collections.singletonList(device));
            if (devNewVersion != null && !devNewVersion.isEmpty()) {
                Logger.debug("UpdateHandler","showNetworkToggleDialog: "+devNewVersion);
                devUpdateHelper.showUpdateList(devNewVersion);
            } else {
                DialogUtils.showSwitchNetworkDialog(activity, UpdateHandler::setCameraJumpFlag);
            }
        } else {
            checkNewVersion(true);
        }
    }

    /**
     * Follows the manual check's flow, but for one device and with a 500 ms delay. If nothing is
     * found and serviceNetWorkSuccess is false, it asks for the Wi-Fi panel and, when the later
     * check passes, reruns this whole method, dialog included.
     */
    public void checkDeviceVersion(Device device) {
        if (device == null) {
            return;
        }
        String checkMsg = activity.getString(R.string.update_msg_check_new_version);
        activity.progressDialog = WaitingDialog.show(activity, checkMsg, true);
        ((WaitingDialog) activity.progressDialog).applyTheme();
        activity.progressDialog.showFor(activity, 10);

        new BackgroundTask<Object, Object>() {
            @Override
            public Object doInBackground(Object input) {
                updateService.checkVersion(false);
                TimeFormatter.sleep(500L);
                return null;
            }

            @Override
            public void onPostExecute(Object output) {
                if (activity.isDestroyed() || activity.progressDialog == null) {
                    return;
                }
                activity.progressDialog.dismiss();
                //首先查询app版本
                Version appNewVersion = updateService.getNewAppVersion();
                if (appNewVersion != null) {
                    appUpdateHelper.showUpdateList(appNewVersion);
                } else {
                    List<Version> devNewVersion = updateService.getNewDevVersion(Collections.singletonList(device));
                    if (devNewVersion != null && !devNewVersion.isEmpty()) {
                        devUpdateHelper.showUpdateList(devNewVersion);
                    } else {
                        if (updateService.serviceNetWorkSuccess()) {
                            CommonDialog newVersionComfirmDialog =
                                    DialogUtils.createMessageDialog(activity,
                                            activity.getString(R.string.update_msg_current_new_version), "new_version");
                            newVersionComfirmDialog.setOwner(activity);
                            newVersionComfirmDialog.showConfirm(activity.getString(R.string.comm_btn_confirm));
                        } else {
                            //弹框提示打开WiFi面板
                            requestWifiPanel(
                                    () -> checkDeviceVersionAgain(device)
                            );
                        }
                    }
                }
            }

            // Calling the outer method from inside the anonymous task lets the retry lambda start
            // a fresh check, with a new dialog and task, for the same device.
            private void checkDeviceVersionAgain(Device device) {
                checkDeviceVersion(device);
            }
        }.execute();
    }

    /**
     * Runs the callback when the check passed; otherwise it shows the Wi-Fi prompt again, which
     * can repeat the whole cycle.
     */
    private void runOrRequestWifi(Callback callback, Boolean canReachInternet) {
        if (canReachInternet) {
            callback.invoke();
        } else {
            //弹框提示打开WiFi面板
            requestWifiPanel(callback);
        }
    }

    /**
     * Used as the switch-network dialog's callback in checkDeviceUpdate.
     */
    public static void setCameraJumpFlag(){
        isCameraJumpOpenWifiPanel = true;
    }

    /**
     * True only when the current camera is not connected and the phone's internet link check
     * succeeds; runOrRequestWifi receives this value as canReachInternet.
     */
    public static Boolean isCameraOffline(CameraService cameraService, PhoneService phoneService){
        return !cameraService.isCurDevConnected() && phoneService.netMgr.checkInternetLink();
    }

    /**
     * The flag is cleared before the check, so later calls find it false and do nothing until
     * openWifiPanelAsync sets it again. If either module is missing, the callback is dropped.
     */
    private void tryOpenWifiPanel(Callback callback) {
        if (UpdateHandler.isOpenWifiPanel) {
            UpdateHandler.isOpenWifiPanel = false;
            CameraService cameraService = DalterexSDK.getModule(CameraService.class);
            PhoneService phoneService = DalterexSDK.getModule(PhoneService.class);
            if (cameraService != null && phoneService != null) {
                // AsyncRunner evaluates isCameraOffline in the first lambda and hands the result
                // to the second, which chooses between running the callback and prompting again.
                AsyncRunner.run(() -> isCameraOffline(cameraService,phoneService),
                        (canReachInternet) -> runOrRequestWifi(callback,canReachInternet));
            }

        }
    }

    /**
     * The flag is set before the observer is registered, so tryOpenWifiPanel finds it set when the
     * app returns to the foreground.
     */
    private void openWifiPanelAsync(Callback callback) {
        isOpenWifiPanel = true;
        // Runs the check when the app comes back to the foreground from the Wi-Fi panel.
        ProcessUtil.observeAppForeground(() -> tryOpenWifiPanel(callback));
    }

    /**
     * The flag and the foreground observer are set up only by the lambda given to the dialog, so
     * the callback can run only through that path.
     */
    public void requestWifiPanel(Callback callback) {
        DialogUtils.showOpenWifiDialog(activity, () -> openWifiPanelAsync(callback));
    }

    /**
     * Skips any version check and goes straight to the download dialog for the given versions.
     */
    public void showDevUpdate(List<Version> versions) {
        devUpdateHelper.showDownloadDialog(versions);
    }
}
