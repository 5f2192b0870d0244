/*
 * Drives the home tab for a single Wi-Fi camera. It shows the device that CameraService reports as
 * stuck: logo, name, model, battery, recording and SD card state. Taps on the connect button
 * either open the preview for a connected device or send the user to Wi-Fi settings. Before
 * leaving, they set pendingConnect, pendingDiscover or the static isGotoDiscover, so that onResume
 * later calls runDiscoverIfNeeded. That method shows a waiting dialog and starts
 * DeviceConnectTask, which waits for Wi-Fi, discovers and connects a device in the background.
 * Back on the main thread it pins the device, opens the preview or offers help, and may offer an
 * SD card format run by SdcardFormatTask, while EventBus messages refresh parts of the view.
 */
package com.dalterex.app.ui.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import util.Callback;
import b7.Logger;
import util.StringUtils;
import util.ThreadUtils;

import c7.BackgroundTask;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.db.PrefStore;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.NetworkMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraGuideActivity;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.activity.CameraListActivity;
import com.dalterex.app.ui.activity.CameraPreviewActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;
import com.dalterex.app.ui.utils.ActivityUtils;
import com.dalterex.app.ui.utils.DialogUtils;
import com.dalterex.app.ui.utils.PermissionUtils;
import com.dalterex.app.ui.widget.dialogs.BottomConnectHelpDialog;
import com.dalterex.app.ui.widget.dialogs.CameraGuideDialog;
import com.dalterex.libs.transport.model.CmdResult;

import e6.SettingTableLoader;

import app.update.UpdateHandler;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;

import utils.FlagParser;
import s5.PlatformUtils;
import s5.TimeFormatter;

import config.AppConfigHolder;

import app.dialog.CommonDialog;
import app.dialog.WaitingDialog;

import z2.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CameraTabFragment extends BaseTabFragment implements View.OnClickListener{
    /**
     * Static, so it is shared by every instance and survives a trip to the system Wi-Fi settings.
     * GuideDialogCallback and onGuideChoice set it; runDiscoverIfNeeded reads it and clears it.
     * When true, the next connect task discovers any device instead of only currentDevice.
     */
    public static boolean isGotoDiscover;

    private TextView cameraNameView;
    private TextView cameraExplainView;
    private TextView connectButton;   //"连接摄像机"/"进入摄像机"
    private ImageView brandLogoView;
    private ImageView sloganView;
    /*在有些产品中不需要显示*/
    private TextView modelView;
    private TextView  batteryLabel;  //设备电池的标志，只有电池和充电两种状态
    private TextView batteryValueView; // 设备电池的电量的值
    private ImageView batteryIcon;  // 设备电池的状态，不同电量或充电这几种状态
    /**
     * The recording views are only refreshed while the device is connected; refreshCameraView and
     * the 264449 message write them with the same rules.
     */
    private ImageView recordStatusIcon;
    private TextView recordStatusText;
    /**
     * Assigned only in the connected branch of refreshCameraView, so it stays null until a
     * connected device has been shown once.
     */
    private TextView sdcardErrorView;

    /**
     * Fetched in initData; refreshCameraView returns early while it is still null.
     */
    private CameraService cameraService;
    /**
     * Replaced from getStickDevice on every refresh. onResume and onGuideChoice may also overwrite
     * it, so between refreshes it can hold a device that is not the stuck one.
     */
    private Device currentDevice;

    /**
     * Set before leaving for Wi-Fi settings or before a retry, so the next runDiscoverIfNeeded
     * connects even without isGotoDiscover; runDiscoverIfNeeded clears it once consumed.
     */
    private boolean pendingConnect = false;
    /**
     * Set only when onConnectClicked finds the device network already reachable; it becomes
     * openPreview in DeviceConnectTask, so a successful connect opens the preview instead of
     * showing a toast.
     */
    private boolean pendingDiscover = false;
    /*防止快速多点【进入摄像机】*/
    private boolean previewEnabled = true;

    @Override
    public void initData() {
        // Must stay paired with the unregister in onDestroy; otherwise EventBus keeps a reference
        // to the destroyed fragment and would call onDeviceMsgReceive on dead views.
        EventBus.getDefault().register(this);
        cameraService = DalterexSDK.getModule(CameraService.class);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.camera_tab_fragment_layout, container, false);
    }

    @Override
    public void onTabRefresh() { }

    @Override
    public void initView() {
        // These casts assume the layout types match; the fields are used from refreshCameraView,
        // which first runs in onStart, so initView must have run before then.
        cameraNameView = (TextView) findView(R.id.tv_camera_name);
        cameraExplainView = (TextView) findView(R.id.tv_camera_explain);
        connectButton = (TextView) findView(R.id.btn_camera_conn);
        brandLogoView = (ImageView) findView(R.id.iv_camera_brand_logo);
        sloganView = (ImageView) findView(R.id.tv_camera_slogan);
        modelView = (TextView) findView(R.id.tv_camera_model);
        batteryLabel = (TextView) findView(R.id.tv_camera_battery);
        batteryValueView = (TextView) findView(R.id.tv_camera_battery_value);
        batteryIcon = (ImageView) findView(R.id.iv_camera_battery);

        recordStatusIcon = (ImageView) findView(R.id.iv_record_status);
        recordStatusText = (TextView) findView(R.id.tv_record_status);

        // Every tap below goes to onClick, which tells them apart by view id; the add button and
        // the add bar share one branch.
        findView(R.id.ll_add_guide).setOnClickListener(this);
        findView(R.id.bar_my_camera).setOnClickListener(this);
        findView(R.id.bar_add_camera).setOnClickListener(this);
        findView(R.id.btn_add_camera).setOnClickListener(this);
        findView(R.id.btn_camera_conn).setOnClickListener(this);
        findView(R.id.tv_camera_help).setOnClickListener(this);
        findView(R.id.tv_title_emtpy).setOnClickListener(this);
        findView(R.id.empty_camera_layout).setOnClickListener(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        refreshCameraView();  // 和本地配置、当前设备状态相关,
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_camera_conn) {  //连接摄像机 和 进入摄像机
            // The environment check runs first, and the connect flow only starts from the
            // granted-permission callback; the null argument means nothing runs when permission is
            // refused.
            if (!ActivityUtils.checkEnvironment(activity, true, false)) { return; }
            PermissionUtils.requestLocationPermission(activity, () -> { onConnectClicked(); }, null);
        } else if (v.getId() == R.id.btn_add_camera || v.getId() == R.id.bar_add_camera) {
            if (!ActivityUtils.checkEnvironment(activity, true, false)) { return; }
            PermissionUtils.requestLocationPermission(activity, () -> { openCameraGuide(); }, null);
        } else if (v.getId() == R.id.bar_my_camera) {
            activity.startActivity(new Intent(activity, CameraListActivity.class));
        } else if (v.getId() == R.id.ll_add_guide) {
            // Persisting false stops refreshCameraView from showing and shaking the add-camera
            // hint again. The same branch is reached automatically 6000 ms after the hint appears.
            PrefStore.putBoolean("need_guide_add_camera_tagboolean",  false);
            v.setVisibility(View.GONE);
        } else if (v.getId() == R.id.tv_camera_help) {
            // The help dialog is offered only for a known, disconnected device whose warning icon
            // is visible. onPostExecute makes that icon visible only after a failed discovery, so
            // help appears only after a failed attempt.
            if (currentDevice != null && !currentDevice.isConnected()) {
                if (findView(R.id.iv_camera_conn_exp_right).getVisibility() == View.VISIBLE) {
                    BottomConnectHelpDialog helpDialog = new BottomConnectHelpDialog(activity, new Callback() {
                        public Object call(Object param) {
                            // Setting pendingConnect before opening Wi-Fi settings makes onResume
                            // start a connect task when the user comes back.
                            pendingConnect = true;
                            ActivityUtils.openWifiSettings(getActivityForClickHelp(CameraTabFragment.this));
                            return null;
                        }
                    });
                    helpDialog.showDialog(activity);
                }
            }
        }
    }

    @Override
    public String getTabName() {
        return tabName;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg msg) {
        // Runs on the main thread, so it may touch views directly. Ids not listed are ignored.
        switch(msg.msgId) {
            case 263426:  // 设备连接关闭时
                // No break here: after the disconnect toast, control falls into the shared
                // refreshCameraView call below, so the tab also switches to its offline layout.
                showErrorToast(R.string.comm_msg_camera_disconnect);
            case 264452:
            case 264453:
            case 264454:
            case 264705:
                refreshCameraView();
                break;
            case 265730: {
                // Logo updates can arrive after the page is torn down or before any device is
                // known; both cases are dropped. The equals calls below assume currentDevice.brand
                // and currentDevice.model are non-null.
                if (isPageDestroyed() || currentDevice == null) {
                    return;
                }
                DeviceCloud changeLogo = (DeviceCloud) msg.param;
                if (currentDevice.brand.equals(changeLogo.brand) &&
                        currentDevice.model.equals(changeLogo.model)) {
                    // The logo is applied only when the cloud entry matches both brand and model
                    // and its file is present on disk; otherwise the current image is kept.
                    File logoFile = changeLogo.isLocalExist();
                    if (logoFile != null && logoFile.exists()) {
                        brandLogoView.setImageURI(Uri.fromFile(logoFile));
                    }
                }
                break;
            }
            case 589832: {
                if (currentDevice == null) {
                    break;
                }
                // Uses a local lookup rather than the sdcardErrorView field, which is still null
                // if no connected device has been rendered yet.
                TextView sdcardErrorView = (TextView) findView(R.id.tv_sdcard_error);
                // Same SD card rule as refreshCameraView: the label is hidden when storage works,
                // and otherwise reads "needs format" or "error" depending on isTFExpNeedFormat.
                sdcardErrorView.setVisibility( currentDevice.status.isStorageCanWork() ? View.GONE : View.VISIBLE);
                if (!currentDevice.status.isStorageCanWork()) {
                    if (currentDevice.status.isTFExpNeedFormat()) {
                        sdcardErrorView.setText( getString(R.string.comm_lable_sdcard_exp));
                    } else {
                        sdcardErrorView.setText( getString(R.string.comm_lable_sdcard_error));
                    }
                }
                break;
            }
            case 264449:
                if (currentDevice == null) {
                    break;
                }
                recordStatusIcon.setImageDrawable(getResources().getDrawable(currentDevice.recordInfo.isStarted ?
                        R.drawable.home_ic_rec : R.drawable.home_ic_un_rec));
                // Devices whose config hides the record status show connected/offline text
                // instead; the icon is still switched by isStarted in both cases.
                if (!AppConfigHolder.getInstance().deviceConfigs.getConfig(currentDevice).showRecordStatus()) {
                    recordStatusText.setText(currentDevice.isConnected() ? R.string.comm_exp_camera_connected :
                            R.string.comm_exp_camera_offline);
                } else {
                    recordStatusText.setText(currentDevice.recordInfo.isStarted ?
                            R.string.comm_msg_rec_on_success: R.string.comm_msg_rec_off_success);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The update flow sets this flag when it sends the user to join the device Wi-Fi. The flag
        // is consumed once here, so that return skips the automatic connect.
        if (UpdateHandler.isForUpdateConnentDevWifi) {
            UpdateHandler.isForUpdateConnentDevWifi = false;
        } else {
            // If the phone is now on the Wi-Fi of a known but unconnected device, that device is
            // adopted and a connect is requested, even when the user did not start one from this
            // tab.
            Device onCurDevice = cameraService.getDeviceOfCurWiFi();
            if (onCurDevice != null && !onCurDevice.isConnected()) {
                currentDevice = onCurDevice;
                pendingConnect = true;
            }
            runDiscoverIfNeeded();
        }
    }

    /**
     * Runs a single connect attempt when any of the three request flags is set. All flags are
     * copied and cleared before the task starts, so repeated onResume calls do not start a second
     * task for the same request.
     */
    private void runDiscoverIfNeeded() {
        boolean gotoDiscover = isGotoDiscover;
        if (!gotoDiscover && !pendingConnect && !pendingDiscover) {
            return;
        }

        boolean needConnect = pendingConnect;
        boolean openPreview = pendingDiscover;
        isGotoDiscover = false;
        pendingConnect = false;
        pendingDiscover = false;
        // The waiting dialog is only needed while there is no connected device. Its timeout is 45
        // with no current device and 30 when one is known, passed straight to showWithTimeout. The
        // dialog is kept in loadingDialog so the task can see and dismiss it.
        if (currentDevice == null || !currentDevice.isConnected()) {
            connectButton.setText(R.string.comm_btn_connecting);
            String waitMsg = getContext().getString(R.string.comm_btn_connecting);
            WaitingDialog waitingDialog = WaitingDialog.create(getContext(),
                    waitMsg, true);
            loadingDialog = waitingDialog;
            int waitTimes = 30;
            if (currentDevice == null) {
                waitTimes = 45;
            }
            waitingDialog.showWithTimeout(activity, waitTimes);
        }
        // Arguments are in the order gotoDiscover, openPreview, needConnect; DeviceConnectTask
        // stores needConnect under the name pendingConnect.
        new DeviceConnectTask(this, gotoDiscover, openPreview, needConnect).execute();
    }

    /**
     * Callback for CameraGuideDialog: it requests discovery of any device on return and opens
     * Wi-Fi settings through the activity of the task's fragment.
     */
    private class GuideDialogCallback implements Callback {
        private final DeviceConnectTask connectTask;

        public GuideDialogCallback(DeviceConnectTask getter) {
            connectTask = getter;
        }

        @Override
        public Object call(Object param) {
            isGotoDiscover = true;
            ActivityUtils.openWifiSettings(getActivityForGuideAction(connectTask.fragment));
            return null;
        }
    }

    private void openCameraGuide() {
        Intent intent = new Intent(activity, CameraGuideActivity.class);
        // The result code MainActivity.KEY_ADD_DEV_PAGE goes to the activity, not to this
        // fragment, so any result is handled there.
        activity.startActivityForResult(intent, MainActivity.KEY_ADD_DEV_PAGE);
    }

    /**
     * Performs one discover-and-connect attempt off the main thread and then updates the UI in
     * onPostExecute. It reads cameraService and currentDevice from the enclosing fragment at run
     * time, not at construction.
     */
    private class DeviceConnectTask extends BackgroundTask {
        /**
         * Result of deviceDiscover; onPostExecute, onGuideChoice and SdcardFormatTask all read it
         * after doInBackground returns.
         */
        private Device discoveredDevice;

        private final boolean gotoDiscover;
        private final boolean openPreview;
        /**
         * Not used by the task itself; it is carried through to onGuideChoice so a "go to
         * settings" choice can restore the request.
         */
        private final boolean pendingConnect;
        private final CameraTabFragment fragment;

        public DeviceConnectTask(CameraTabFragment fragment,
                                 boolean gotoDiscover,
                                 boolean openPreview,
                                 boolean needConnect) {
            this.fragment = fragment;
            this.gotoDiscover = gotoDiscover;
            this.openPreview = openPreview;
            this.pendingConnect = needConnect;
        }

        @Override
        public Object doInBackground(Object param) {
            PlatformUtils.beginConnect();

            // 最多等待5秒Wi-Fi连接
            NetworkMgr netMgr = DalterexSDK.getModule(PhoneService.class).netMgr;
            // Polls every 300 ms with a 5000 ms budget. After 16 sleeps 200 ms remain, and the
            // 17th sleep takes it to -100, so the timeout fires after about 5.1 s. A connected
            // Wi-Fi seen at any earlier check leaves the budget positive.
            int waitWifiTime = 5 * 1000;
            while(waitWifiTime > 0) {
                if (netMgr.isWifiConnected()) {
                    break;
                }
                ThreadUtils.sleep(300L);
                waitWifiTime -= 300;
            }
            if (waitWifiTime <= 0) {
                Logger.w(fragment.logTag, "check wifi connected time out.");
                // A timeout returns null before endConnect, and onPostExecute then treats it as
                // "no device found" and shows the connect help dialog.
                return null;
            }

            PlatformUtils.endConnect();
            long dialogShowTime = System.currentTimeMillis();
            ThreadUtils.sleep(300L);
            // With gotoDiscover any device may be found; otherwise discovery is limited to
            // currentDevice, which is null when no device was known.
            Device onlyDiscover = null;
            if (gotoDiscover) {
                onlyDiscover = null;
            } else {
                onlyDiscover = currentDevice;
            }
            discoveredDevice = cameraService.deviceDiscover(onlyDiscover);
            if (discoveredDevice != null && !discoveredDevice.isConnected()) {
                // The setting table for the discovered device is loaded into the global
                // DalterexSDK.settingTable before connecting; devices that are already connected
                // skip both steps.
                DalterexSDK.settingTable = SettingTableLoader.getInstance().load(discoveredDevice);
                cameraService.deviceConnect(discoveredDevice);
            }
            if (getDialogForLoading(fragment) != null) {
                // 补足等待框的1.1秒显示时间
                long dialogShown = 1100;
                // Keeps the waiting dialog up at least 1100 ms from the moment after the Wi-Fi
                // wait. For example, with the fixed 300 ms sleep and 500 ms of discovery, 800 ms
                // have passed, so it sleeps 300 ms more.
                long neededSleep = dialogShown - (System.currentTimeMillis() - dialogShowTime);
                TimeFormatter.sleep(neededSleep);
            }
            return discoveredDevice;
        }

        @Override
        public void onPostExecute(Object param) {
            // The fragment may be destroyed while the task runs; then no UI work is done at all.
            if (fragment.isPageDestroyed()) { return; }
            if (getWaitDialog(fragment) != null) {
                getDialogForDismiss(fragment).dismiss();
            }
            // The refresh runs before the outcome is known so that the tab matches whatever the
            // stick device now is. The warning icon is hidden and is only shown again on a failed
            // discovery.
            triggerRefresh(fragment);
            findViewForId(fragment, R.id.iv_camera_conn_exp_right).setVisibility(View.GONE);
            // No device found, either by Wi-Fi timeout or by discovery, shows the warning icon and
            // the bottom help dialog. The help dialog passes an Integer choice to onGuideChoice.
            if (discoveredDevice == null ) {
                findViewForIdAlt(fragment, R.id.iv_camera_conn_exp_right).setVisibility(View.VISIBLE);
                Callback callback = new Callback() {
                    @Override
                    public Object call(Object param) {
                        return onGuideChoice(gotoDiscover, openPreview, pendingConnect, param);
                    }
                };
                BottomConnectHelpDialog connectDialog = new BottomConnectHelpDialog(getActivityForConnectDialog(fragment), callback);
                PlatformUtils.onConnectFailed();
                connectDialog.showDialog(getActivityForDialogShow(fragment));
                return;
            }
            // A device found but still not connected only produces a failure toast; it is not
            // pinned.
            if (!discoveredDevice.isConnected()) {
                fragment.showErrorToast(R.string.comm_msg_camera_conncet_failed);
            } else {
                // In looking mode, a slow card that needs formatting is offered a format first.
                // This return skips setDeviceStick and the preview, so the device is not pinned by
                // this path.
                if (DalterexSDK.appMode == AppMode.looking && discoveredDevice.status.isTFSlowNeedFormat()) {
                    CommonDialog dialog = DialogUtils.createConfirmDialog(fragment.getContext(), fragment.getString(R.string.comm_lable_sdcard_slow_need_format), "showConfirmDialog");
                    dialog.setCancelText(fragment.getString(R.string.comm_btn_cancel));
                    dialog.setConfirmText(fragment.getString(R.string.storage_btn_dev_sdcard_format));
                    dialog.setConfirmListener(view -> onFormatConfirm(dialog, view));
                    dialog.showIn(getActivityForConfirm(fragment));
                    return;
                }
                // Pinning makes getStickDevice return this device, which is why refreshCameraView
                // is called again right after.
                cameraService.setDeviceStick(discoveredDevice);
                triggerRefresh(fragment);
                if (openPreview)  {
                    fragment.startActivity(new Intent(getActivityForPreviewIntent(fragment), CameraPreviewActivity.class));
                }  else {
                    fragment.showToast(R.string.comm_msg_camera_conncet_success);
                    cameraService.initRtspDemuxer(fragment.getContext());
                }
            }
        }

        /**
         * The parameter is the format confirm dialog, not the loading dialog. A second waiting
         * dialog with timeout 5 covers the format, and SdcardFormatTask dismisses it when done.
         */
        private void onFormatConfirm(CommonDialog waitDialog, View v) {
            waitDialog.dismiss();
            WaitingDialog formatWait = WaitingDialog.create(fragment.getContext(),
                    fragment.getString(R.string.comm_wait_simple), true);
            formatWait.showWithTimeout(getActivityForFormatWait(fragment), 5);
            new SdcardFormatTask(this, formatWait).execute();
        }

        private Object onGuideChoice(boolean gotoDiscover, boolean openPreview, boolean pendingConnect, Object param) {
            // param must be a non-null Integer; a null would fail on unboxing. Values other than
            // 0, 1 and 2 do nothing.
            Integer choice = (Integer) param;
            if (choice == 0) {
                // Choice 0 restores the request and opens Wi-Fi settings, so onResume retries. A
                // request to open the preview is turned into pendingConnect, which means the retry
                // connects but does not open the preview.
                isGotoDiscover = gotoDiscover;
                fragment.pendingConnect = openPreview ? true : pendingConnect;
                ActivityUtils.openWifiSettings(getActivityForDiscover(fragment));
            } else if (choice == 1) {
                // This dialog is only shown after discovery returned null, so this clears
                // currentDevice. The immediate retry then uses the 45 timeout and, unless
                // isGotoDiscover is set, discovers with a null filter.
                setCurrentDevice(fragment, discoveredDevice);
                fragment.pendingConnect = true;
                runDiscover(fragment);
            } else if (choice == 2) {
                // Choice 2 shows the connection guide only where Wi-Fi settings can be opened; its
                // callback sets isGotoDiscover before opening them.
                if (ActivityUtils.canOpenWifiSettings()) {
                    CameraGuideDialog dialog = new CameraGuideDialog(getActivityForGuideDialog(fragment), new GuideDialogCallback(DeviceConnectTask.this));
                    dialog.showGuide();
                }
            }
            return null;
        }
    }  // end of class DeviceConnectTask

    /**
     * Formats the SD card of the device found by the connect task, pausing recording around the
     * format command when recording was on.
     */
    private class SdcardFormatTask extends BackgroundTask<Object, Integer> {
        private final WaitingDialog waitDialog;
        private final DeviceConnectTask connectTask;
        public SdcardFormatTask(DeviceConnectTask connectTask, WaitingDialog waitDialog) {
            this.connectTask = connectTask;
            this.waitDialog = waitDialog;
        }

        @Override
        public Integer doInBackground(Object param) {
            // 录像中时，格式化前先停止录像，格式化后再恢复
            boolean storePreviewStatus = connectTask.discoveredDevice.recordInfo.isStarted;
            if (storePreviewStatus) {
                getCameraService(connectTask.fragment).cmdSender.setMediaRecordStatus(connectTask.discoveredDevice, false);
                ThreadUtils.sleep(1000L);
            }
            // The argument 1 is passed unchanged to setDeviceSdcardFormat; the result code is
            // returned as-is, and onPostExecute treats 0 as success.
            CmdResult cmdResult =  getCameraService(connectTask.fragment).cmdSender.setDeviceSdcardFormat(connectTask.discoveredDevice, 1);
            if (storePreviewStatus) {
                ThreadUtils.sleep(2000L);
                getCameraService(connectTask.fragment).cmdSender.setMediaRecordStatus(connectTask.discoveredDevice, true);
            }
            return cmdResult.code;
        }

        @Override
        public void onPostExecute(Integer ret) {
            waitDialog.dismiss();
            // This looks up the view directly and reads the device that was just formatted.
            TextView sdcardErrorView = (TextView) findViewForId(connectTask.fragment, R.id.tv_sdcard_error);
            // Reads the storage state of the device after formatting, so the error label hides
            // only if the device status now reports working storage.
            sdcardErrorView.setVisibility(connectTask.discoveredDevice.status.isStorageCanWork() ? View.GONE : View.VISIBLE);
            connectTask.fragment.showToast(ret == 0 ? R.string.storage_msg_dev_sdcard_format_success :
                    R.string.storage_msg_dev_sdcard_format_fail);
        }
    }



    /**
     * The static helpers below give the inner classes and anonymous callbacks access to fragment
     * fields and methods. Each one only reads or writes the named field, or forwards to the named
     * method, of the given fragment.
     */
    private static boolean setPendingConnect(CameraTabFragment fragment, boolean param) {
        fragment.pendingConnect = param;
        return param;
    }

    private static BaseActivity getActivityForClickHelp(CameraTabFragment fragment) {
        return fragment.activity;
    }

    /**
     * getWaitDialog, getDialogForDismiss and getDialogForLoading all return the same
     * loadingDialog, set by runDiscoverIfNeeded.
     */
    private static CommonDialog getWaitDialog(CameraTabFragment fragment) {
        return fragment.loadingDialog;
    }

    private static CommonDialog getDialogForDismiss(CameraTabFragment fragment) {
        return fragment.loadingDialog;
    }

    private static void triggerRefresh(CameraTabFragment fragment) {
        fragment.refreshCameraView();
    }

    private static View findViewForId(CameraTabFragment fragment, int id) {
        return fragment.findView(id);
    }

    private static View findViewForIdAlt(CameraTabFragment fragment, int id) {
        return fragment.findView(id);
    }

    private static BaseActivity getActivityForConnectDialog(CameraTabFragment fragment) {
        return fragment.activity;
    }

    private static BaseActivity getActivityForDialogShow(CameraTabFragment fragment) {
        return fragment.activity;
    }

    private static BaseActivity getActivityForConfirm(CameraTabFragment fragment) {
        return fragment.activity;
    }

    private static BaseActivity getActivityForPreviewIntent(CameraTabFragment fragment) {
        return fragment.activity;
    }

    private static BaseActivity getActivityForFormatWait(CameraTabFragment fragment) {
        return fragment.activity;
    }

    private static Device getCurrentDevice(CameraTabFragment fragment) {
        return fragment.currentDevice;
    }

    private static TextView getSdcardErrorView(CameraTabFragment fragment) {
        return fragment.sdcardErrorView;
    }

    /**
     * Returns the value it stored so it can be used inline.
     */
    private static Device setCurrentDevice(CameraTabFragment fragment, Device param) {
        fragment.currentDevice = param;
        return param;
    }

    private static BaseActivity getActivityForDiscover(CameraTabFragment fragment) {
        return fragment.activity;
    }

    private static BaseActivity getActivityForGuideDialog(CameraTabFragment fragment) {
        return fragment.activity;
    }

    private static BaseActivity getActivityForGuideAction(CameraTabFragment fragment) {
        return fragment.activity;
    }

    private static CameraService getCameraService(CameraTabFragment fragment) {
        return fragment.cameraService;
    }

    private static boolean setPendingDiscover(CameraTabFragment fragment, boolean param) {
        fragment.pendingDiscover = param;
        return param;
    }

    /**
     * Starts another connect attempt only if a request flag has been set beforehand, as
     * onGuideChoice and onConnectClicked do.
     */
    private static void runDiscover(CameraTabFragment fragment) {
        fragment.runDiscoverIfNeeded();
    }

    private static BaseActivity getActivityForDeviceMsg(CameraTabFragment fragment) {
        return fragment.activity;
    }

    private static boolean setPreviewEnabled(CameraTabFragment fragment, boolean param) {
        fragment.previewEnabled = param;
        return param;
    }

    private static View findViewForGuide(CameraTabFragment fragment, int id) {
        return fragment.findView(id);
    }

    private static CommonDialog getDialogForLoading(CameraTabFragment fragment) {
        return fragment.loadingDialog;
    }

    private void onConnectClicked() {
        // Nothing happens with no current device. previewEnabled blocks repeated taps until the
        // preview starts or the background check below finishes.
        if (currentDevice != null && previewEnabled) {
            previewEnabled = false;
            if (currentDevice.isConnected()) {  // 设备已经连接上了才进入预览。
                // A connected device goes straight to the preview, and the guard is released at
                // once.
                PlatformUtils.endConnect();
                startActivity(new Intent(activity, CameraPreviewActivity.class));
                previewEnabled = true;
            } else {
                // 把耗时操作 放入后台，再执行UI操作
                new BackgroundTask<Object, Object>() {

                    public boolean connectedFound = false;

                    @Override
                    public Object doInBackground(Object param) {
                        // The check runs off the main thread. connectedFound is set when the
                        // device already reports connected or its network, matched by ssid, is
                        // reachable; the result is read in onPostExecute on the main thread.
                        if (getCurrentDevice(CameraTabFragment.this).isConnected() || getCameraService(CameraTabFragment.this).isDeviceNetworkConnected(getCurrentDevice(CameraTabFragment.this).ssid)) {
                            connectedFound = true;
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        if (connectedFound) {
                            // Reachable: connect now and open the preview afterwards. Not
                            // reachable: ask the user to join the device Wi-Fi and connect on
                            // return via onResume. If settings cannot be opened, nothing further
                            // happens, but the guard is still released.
                            setPendingDiscover(CameraTabFragment.this, true);
                            runDiscover(CameraTabFragment.this);
                        } else {
                            if (ActivityUtils.canOpenWifiSettings()) {
                                setPendingConnect(CameraTabFragment.this, true);
                                ActivityUtils.openWifiSettings(getActivityForDeviceMsg(CameraTabFragment.this));
                            }
                        }
                        setPreviewEnabled(CameraTabFragment.this, true);
                    }
                }.execute();
            }
        }
    }

    /**
     * 当相机布局可用时，相关UI更新
     */
    private void refreshCameraView() {
        // Called from onStart, from EventBus messages and after each connect attempt, so it always
        // renders from the current stick device and overwrites currentDevice.
        if (cameraService == null) {
            return;
        }
        currentDevice = cameraService.getStickDevice();
        // With no stuck device only the empty layout and its title are shown, and the rest of the
        // method is skipped.
        if (currentDevice == null) {
            findView(R.id.tv_title_emtpy).setVisibility(View.VISIBLE);
            findView(R.id.empty_camera_layout).setVisibility(View.VISIBLE);
            findView(R.id.bar_my_camera).setVisibility(View.GONE);
            findView(R.id.bar_add_camera).setVisibility(View.GONE);
            findView(R.id.exist_camera_layout).setVisibility(View.GONE);
            return;
        }
        findView(R.id.tv_title_emtpy).setVisibility(View.GONE);
        findView(R.id.empty_camera_layout).setVisibility(View.GONE);
        findView(R.id.bar_my_camera).setVisibility(View.VISIBLE);
        findView(R.id.bar_add_camera).setVisibility(View.VISIBLE);
        findView(R.id.exist_camera_layout).setVisibility(View.VISIBLE);
        // The logo comes from the cloud entry matched by device UUID, falling back to the model
        // when the model is non-empty. The default camera image is used when no entry exists or
        // its file is not local.
        DeviceCloud devCloud = cameraService.devCloudDao.getByDeviceCloudUuid(currentDevice.devUuid);
        if (devCloud == null && !StringUtils.isEmpty(currentDevice.model)) {
            devCloud = cameraService.devCloudDao.getByDeviceCloudModel(currentDevice.model);
        }
        if (devCloud != null) {
            File imgFile = devCloud.isLocalExist();
            if (imgFile != null) {
                brandLogoView.setImageURI(Uri.fromFile(imgFile));
            } else {
                brandLogoView.setImageResource(R.drawable.home_img_camera);
            }
        } else {
            brandLogoView.setImageResource(R.drawable.home_img_camera);
        }

        // Shown until dismissed. The animation moves the hint between -5 and 5 vertically;
        // CycleInterpolator(6) over 6000 ms gives six cycles, one per second. The delayed onClick
        // then hides it and stores false, so it appears only until then.
        if (PrefStore.getBoolean("need_guide_add_camera_tagboolean", true)) {
            Animation shakeAnimte = new TranslateAnimation(0, 0, -5, 5);
            shakeAnimte.setInterpolator(new CycleInterpolator(6));
            shakeAnimte.setDuration(6000);
            findView(R.id.ll_add_guide).setAnimation(shakeAnimte);
            findView(R.id.ll_add_guide).setVisibility(View.VISIBLE);
            activity.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onClick(findViewForGuide(CameraTabFragment.this, R.id.ll_add_guide));
                }
            }, 6000);
        }
        sloganView.setVisibility(DalterexSDK.appMode == AppMode.gocam ? View.VISIBLE : View.GONE);
        // The model is shown only when it is non-null, at most 15 characters long and allowed by
        // isModelNameVisible; a 16-character model shows empty text.
        modelView.setText(currentDevice.model != null && currentDevice.model.length() <= 15 &&
                NetworkUtils.isModelNameVisible()?
                currentDevice.model:  "");
        // An empty name falls back to the app name; otherwise the name is passed through
        // FlagParser.truncate with 22.
        if (StringUtils.isEmpty(currentDevice.deviceName)) {
            cameraNameView.setText( R.string.app_name);
        } else {
            cameraNameView.setText( FlagParser.truncate(currentDevice.deviceName, 22));
        }
        // App-mode overrides are applied after the logo and model setup so that they win. In
        // hpmizhi and mufuvideo, and whenever the slogan is visible outside ibox and ruicam, the
        // model is hidden and the default logo forced. ibox and ruicam only hide the model.
        if (DalterexSDK.appMode == AppMode.hpmizhi || DalterexSDK.appMode == AppMode.mufuvideo) {
            modelView.setVisibility(View.GONE);
            brandLogoView.setImageResource(R.drawable.home_img_camera);
        }
        if (DalterexSDK.appMode == AppMode.ibox || DalterexSDK.appMode == AppMode.ruicam) {
            modelView.setVisibility(View.GONE);
        } else if (sloganView.getVisibility() == View.VISIBLE) {
            modelView.setVisibility(View.GONE);
            brandLogoView.setImageResource(R.drawable.home_img_camera);
        }
        // Connection-help info and recording info are mutually exclusive: one row shows offline
        // and the other connected.
        findView(R.id.ll_conn_info_layout).setVisibility( currentDevice.isConnected() ? View.GONE : View.VISIBLE);
        findView(R.id.ll_rec_info_layout).setVisibility ( currentDevice.isConnected() ? View.VISIBLE : View.GONE);
        if (currentDevice.isConnected()) {
            connectButton.setText(R.string.comm_btn_into_camera);
            sdcardErrorView = (TextView) findView(R.id.tv_sdcard_error);
            sdcardErrorView.setVisibility( currentDevice.status.isStorageCanWork() ? View.GONE : View.VISIBLE);
            if (!currentDevice.status.isStorageCanWork()) {
                if (currentDevice.status.isTFExpNeedFormat()) {
                    sdcardErrorView.setText( getString(R.string.comm_lable_sdcard_exp));
                } else {
                    sdcardErrorView.setText( getString(R.string.comm_lable_sdcard_error));
                }
            }
            // A negative battery status hides the battery row; otherwise updateBatteryView fills
            // it.
            findView(R.id.ll_battery_layout).setVisibility( currentDevice.status.getBatteryStatus() < 0 ? View.GONE : View.VISIBLE);
            recordStatusIcon.setImageDrawable(getResources().getDrawable(
                    currentDevice.recordInfo.isStarted ? R.drawable.home_ic_rec : R.drawable.home_ic_un_rec));
            if (!AppConfigHolder.getInstance().deviceConfigs.getConfig(currentDevice).showRecordStatus()) {
                recordStatusText.setText(currentDevice.isConnected() ? R.string.comm_exp_camera_connected : R.string.comm_exp_camera_offline);
            } else {
                recordStatusText.setText(currentDevice.recordInfo.isStarted ?
                        R.string.comm_msg_rec_on_success: R.string.comm_msg_rec_off_success);
            }
            updateBatteryView();
        } else {
            connectButton.setText(R.string.comm_btn_conn_camera);
            cameraExplainView.setText(R.string.comm_exp_camera_offline);
            cameraExplainView.setTextColor(getResources().getColor(R.color.color_A0A6B0));
            findView(R.id.iv_camera_conn_exp_left).setBackgroundResource(R.drawable.round_camera_offline_gray);
            findView(R.id.tv_sdcard_error).setVisibility( View.GONE);
            findView(R.id.ll_battery_layout).setVisibility( View.GONE);
        }
    }

    private void updateBatteryView() {
        // Label and value visibility are reset on each call because the charging case changes
        // both. The percentage text is only written when isBatteryValueVisible allows it; a
        // capacity of 80 gives "80%".
        batteryLabel.setText(R.string.setting_table_name_battery);
        batteryValueView.setVisibility(View.VISIBLE);
        if (NetworkUtils.isBatteryValueVisible(currentDevice)) {
            batteryValueView.setText(currentDevice.status.batteryCapactiy +"%");
        }
        // Each listed status picks a gray level icon, except 5, which shows the green charging
        // icon with the charging label and hides the value, and 4, which shows the red icon.
        // Unlisted values leave the previous icon.
        switch (currentDevice.status.getBatteryStatus()) {
            case 0:
                batteryIcon.setImageResource(R.drawable.battery_full_gray);
                break;
            case 1:
                batteryIcon.setImageResource(R.drawable.battery_med_gray);
                break;
            case 2:
                batteryIcon.setImageResource(R.drawable.battery_low_gray);
                break;
            case 3:
                batteryIcon.setImageResource(R.drawable.battery_empty_gray);
                break;
            case 8:
                batteryIcon.setImageResource(R.drawable.battery_high_gray);
                break;
            case 5:
                batteryIcon.setImageResource(R.drawable.battery_charge_green);
                batteryLabel.setText(R.string.setting_table_name_battery_charging);
                batteryValueView.setVisibility(View.GONE);
                break;
            case 4:
                batteryIcon.setImageResource(R.drawable.battery_exhausted_red);
                break;
        }
    }
}
