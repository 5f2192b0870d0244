/*
 * Drives device-side updates for a list of Versions, from a version-info dialog through download
 * and install dialogs. On confirm it checks off the click through AsyncRunner whether to go
 * straight to downloading. That holds if every version is already downloaded, or if no device is
 * connected and the phone has internet. If not, startUpdate shows a dialog whose action opens a
 * Wi-Fi panel, sets the static UpdateHandler.isOpenWifiPanel flag and waits for the app to return
 * to the foreground. Then the same network test repeats, looping back to startUpdate until it
 * passes. The download dialog's callback opens the install dialog when a downloaded version's
 * model matches the connected device.
 */
package app.update;

import org.greenrobot.eventbus.EventBus;
import android.view.View;

import util.Callback;

import executor.AsyncRunner;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.CameraPreviewActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.utils.DialogUtils;
import com.dalterex.app.ui.utils.ProcessUtil;
import com.dalterex.app.ui.widget.dialogs.UpdateDevDownloadDialog;
import com.dalterex.app.ui.widget.dialogs.UpdateDevInstallDialog;

import java.util.List;

import app.dialog.UpdateVersionInfoDialog;

public class DevUpdateHandler {

    public final BaseActivity activity;
    public final UpdateService updateService;

    public DevUpdateHandler(BaseActivity activity, UpdateService updateService) {
        this.activity = activity;
        this.updateService = updateService;
    }

    public void showUpdateList(List<Version> list) {
        // Stored in the shared activity.dialog field so the listener can dismiss it.
        activity.dialog = new UpdateVersionInfoDialog(activity, list);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.dialog.dismiss();
                CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                PhoneService phoneService = DalterexSDK.getModule(PhoneService.class);
                // If either module is absent, confirming only dismisses the dialog.
                if (cameraService == null || phoneService == null) return;

                // The check runs through AsyncRunner, and its Boolean result is handed to
                // onCheckResult.
                AsyncRunner.run(() -> shouldDownloadDirectly(list, cameraService, phoneService), c -> onCheckResult(list, c));
            }

            private void onCheckResult(List<Version> list, Boolean downloadDirectly) {
                if (downloadDirectly) {
                    //Opened from the preview page
                    if (activity instanceof CameraPreviewActivity) {
                        //Close currently
                        activity.onBackPressed();
                        // On the preview screen the activity backs out first, and the list is
                        // handed on in a CameraEBusMsg on the default EventBus instead of a dialog
                        // opened here.
                        EventBus.getDefault().post(new CameraEBusMsg(589835, list));
                    } else {
                        //Show download dialog directly
                        showDownloadDialog(list);
                    }
                } else {
                    startUpdate(activity, list);
                }
            }
        };

        ((UpdateVersionInfoDialog) activity.dialog).setConfirmListener(clickListener);
        activity.dialog.show(activity);
    }

    /**
     * Example: for [downloaded, not downloaded], the loop stops at the second item with false.
     * Then a connected device gives false, and startUpdate runs. An empty list skips the loop and
     * returns true.
     */
    private static Boolean shouldDownloadDirectly(List<Version> list, CameraService cameraService, PhoneService phoneService) {
        boolean downloadDirectly = true;

        for (Version v : list) {
            if (!v.isDownloaded()) {
                downloadDirectly = false;
                break;
            }
        }
        if (!downloadDirectly) {
            downloadDirectly = !cameraService.isCurDevConnected() && phoneService.netMgr.checkInternetLink();
        }
        return downloadDirectly;
    }

    /**
     * 启动版本更新
     *
     * @param activity
     */
    public final void startUpdate(BaseActivity activity, List<Version> list) {
        // openWifiPanel is passed as the action of the dialog DialogUtils shows, so nothing waits
        // for a device until that action runs.
        DialogUtils.show(activity, () -> openWifiPanel(activity, list));
    }

    private void openWifiPanel(BaseActivity activity, List<Version> list) {
        // The flag is set before observing the foreground, so the first foreground callback
        // proceeds and clears it.
        UpdateHandler.isOpenWifiPanel = true;
        ProcessUtil.observeAppForeground(() -> waitForDevice(activity, list));
    }

    private void waitForDevice(BaseActivity activity, List<Version> list) {
        // A callback arriving after the flag is cleared, or without the panel having been opened,
        // returns without doing anything.
        if (!UpdateHandler.isOpenWifiPanel) return;
        UpdateHandler.isOpenWifiPanel = false;

        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        PhoneService phoneService = DalterexSDK.getModule(PhoneService.class);
        if (cameraService == null || phoneService == null) return;

        // This is the same test as the fallback in shouldDownloadDirectly. It returns true only
        // when no device is connected and the phone has an internet link.
        AsyncRunner.run(() -> hasInternetWithoutDevice(cameraService, phoneService), r -> onDeviceReady(activity, list, r));
    }

    public static Boolean hasInternetWithoutDevice(CameraService cameraService, PhoneService phoneService) {
        return !cameraService.isCurDevConnected() && phoneService.netMgr.checkInternetLink();
    }

    private void onDeviceReady(BaseActivity activity, List<Version> list, Boolean r) {
        // On success the preview screen only receives the event here, without onBackPressed. On
        // failure startUpdate shows the dialog again, so the cycle repeats until the test passes.
        if (r) {
            if (activity instanceof CameraPreviewActivity) {
                EventBus.getDefault().post(new CameraEBusMsg(589835, list));
            } else {
                showDownloadDialog(list);
            }
        } else {
            startUpdate(activity, list);
        }
    }

    // Display download version list
    public void showDownloadDialog(List<Version> list) {
        UpdateDevDownloadDialog downloadDialog = new UpdateDevDownloadDialog(
                activity, updateService, list, new Callback() {
            @Override
            public Object call(Object param) {
                // The callback parameter is treated as the downloaded Version. The install dialog
                // opens only if its model equals one of the three update models built from the
                // connected device. With no device or a null parameter, nothing follows the
                // download.
                Device device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
                if (param != null && device != null) {
                    Version version = (Version) param;

                    String curDeviceVerModel = UpdateService.makeUpdateDeviceUmodel(device);
                    String edogDeviceVerModel = UpdateService.makeUpdateEdogUmodel(device);
                    String radarDeviceVerModel = UpdateService.makeUpdateRadarUmodel(device);

                    if (version.getModel().equals(curDeviceVerModel)
                            || version.getModel().equals(edogDeviceVerModel)
                            || version.getModel().equals(radarDeviceVerModel)) {
                        //Display version installation dialog box
                        showInstallDialog(device, version);
                    }
                }
                return null;
            }
        });
        downloadDialog.showDialog();
    }

    // display install version dialog
    public final void showInstallDialog(Device device, Version version) {
        // The install callback does nothing and returns null, so any follow-up after installing is
        // left to the dialog itself.
        UpdateDevInstallDialog installDialog = new UpdateDevInstallDialog(
                activity, updateService, device, version, new Callback() {
            @Override
            public Object call(Object param) {
                return null;
            }
        });
        installDialog.showDialog();
    }
}
