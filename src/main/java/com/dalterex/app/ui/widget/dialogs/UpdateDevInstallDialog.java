/*
 * Runs a firmware install on a connected device from a full-width dialog pinned to the top of the
 * screen, then shows the outcome. onCreateView fills in the device and version details, pauses the
 * heartbeat through the static HeartbeatMgr.isPaused flag and starts the upload on a background
 * NamedTask; onDestroy clears that flag again. Upload callbacks are posted to the UI thread
 * through the activity, where progress is drawn. Once every byte is sent, an optional wait timer
 * reports a result if the device never reports one. Every outcome goes through finishUpgrade,
 * which marks the upgrade finished, cancels the timer and posts showUpgradeResult.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.DialogInterface;
import android.net.Uri;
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

import androidx.annotation.Nullable;

import util.Callback;
import b7.Logger;
import common.NamedTask;
import common.NamedTimer;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.camera.service.HeartbeatMgr;
import com.dalterex.app.core.modules.update.model.UpdateException;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.core.modules.update.service.UpdateUtils;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.io.File;
import java.text.MessageFormat;
import java.util.TimerTask;

import feedback.FeedbackNavigator;

import callback.UploadListener;

import utils.FileUtils;
import util.StringUtils;

/**
 * 设备端升级对话框：
 * 上传固件文件到设备端，需要根据设备发的消息来判断最终的安装结果。
 */
public class UpdateDevInstallDialog extends AbsDialogFragment {
    /**
     * Used to post work to the UI thread, to supply the fragment manager for showDialog and as the
     * context for the help screen; only the five-argument constructor sets it.
     */
    private BaseActivity activity;
    private Window window;
    private View rootView;

    /**
     * Receives onDone(device) when the user closes the dialog with the done button.
     */
    private Callback listener;

    private UpdateService updateService;
    // 需要升级的版本
    private Version version;
    // 升级的设备
    private Device device;

    private TextView versionFileInfoText;
    private ImageView devLogo;
    private TextView devModelText;
    private TextView verDescText;
    private TextView descTitleText;
    private TextView descHitText;
    private ViewGroup installProgressLayout;
    private TextView downProgressText;
    private ProgressBar progressBar;
    private TextView installWarnText;
    private ViewGroup waitProgressLayout;
    private ViewGroup sendDoneLayout;
    private TextView installFailHelpText;
    private TextView doneButton;
    private TextView sendRetText;
    // 是否已经显示升级结果
    private boolean resultShown = false;
    /**
     * Set in onDestroy; showUpgradeResult checks it so that a result posted after teardown touches
     * no views.
     */
    private boolean destroyed = false;
    /**
     * Created at most once, when the upload reaches its end with a positive install duration;
     * finishUpgrade and onDestroy cancel it and set it back to null.
     */
    private NamedTimer upgradeTimer;
    // Set once a result has been reported, so no wait timer starts afterwards.
    private volatile boolean upgradeFinished = false;

    private ViewGroup upgradeResultLayout;
    private ImageView upgradeResultIcon;
    private TextView upgradeResultText;

    /**
     * Empty constructor so the framework can recreate the fragment. It leaves every field unset,
     * so onCreateView closes such a dialog.
     */
    public UpdateDevInstallDialog() {
    }

    /**
     * Later code reads all five values: device and version in onCreateView and showDeviceInfo,
     * updateService in the upload task and listener on close.
     */
    public UpdateDevInstallDialog(BaseActivity activity, UpdateService updateService, Device device, Version version, Callback listener) {
        this.activity = activity;
        this.updateService = updateService;
        this.listener = listener;
        this.device = device;
        this.version = version;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置style
        setStyle(STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the framework (a rotation, or a restart after the process ended), the
        // dialog has no device or version to install: it closes.
        if (device == null) {
            dismissAllowingStateLoss();
            return null;
        }
        // Inflated without a parent; the window's position and width are set later, in onStart.
        rootView = inflater.inflate(R.layout.dialog_update_dev_install_layout, null);

        devLogo = rootView.findViewById(R.id.iv_dev_logo);
        devModelText = rootView.findViewById(R.id.tv_dev_model);
        verDescText = rootView.findViewById(R.id.tv_ver_des);
        descTitleText = rootView.findViewById(R.id.tv_des_title);
        descHitText = rootView.findViewById(R.id.des_hit);
        installProgressLayout = rootView.findViewById(R.id.install_progress_layout);
        versionFileInfoText = rootView.findViewById(R.id.version_file_info);
        downProgressText = rootView.findViewById(R.id.down_progress_des);
        sendRetText = rootView.findViewById(R.id.send_ret_text);

        installWarnText = rootView.findViewById(R.id.install_warn_tv);
        // At the start only the send-progress area shows. The result, the wait spinner and the
        // done area stay hidden until progress or a result reveals them.
        installProgressLayout.setVisibility(View.VISIBLE);
        sendRetText.setVisibility(View.GONE);

        progressBar = rootView.findViewById(R.id.progressBar);
        upgradeResultLayout = rootView.findViewById(R.id.upgrade_rst_layout);
        upgradeResultIcon = rootView.findViewById(R.id.upgrade_rst_iv);
        upgradeResultText = rootView.findViewById(R.id.upgrade_rst_tv);
        upgradeResultLayout.setVisibility(View.GONE);
        waitProgressLayout = rootView.findViewById(R.id.wait_progress);
        waitProgressLayout.setVisibility(View.GONE);
        sendDoneLayout = rootView.findViewById(R.id.send_done_layout);
        installFailHelpText = rootView.findViewById(R.id.intall_fail_help_tv);
        doneButton = rootView.findViewById(R.id.dev_install_done_btn);
        sendDoneLayout.setVisibility(View.GONE);

        // showDeviceInfo runs before startUpload because it sets the 0% progress text, the key
        // listener and the button handlers that the upload's progress and result paths rely on.
        showDeviceInfo();
        // 暂停心跳
        HeartbeatMgr.isPaused = true;
        // 执行升级
        startUpload();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting this first makes any later posted showUpgradeResult return without touching
        // views.
        destroyed = true;
        // 恢复心跳
        HeartbeatMgr.isPaused = false;

        // Cancelling here keeps a pending wait timeout from calling finishUpgrade after the dialog
        // is gone.
        if (upgradeTimer != null) {
            upgradeTimer.cancel();
            upgradeTimer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        //获取Window对象
        window = getDialog().getWindow();

        //设置dialog的背景
        window.setBackgroundDrawableResource(android.R.color.transparent);

        //设置Window的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置dialog的位置在顶部
        lp.gravity = Gravity.TOP;
        //设置dialog的宽度为屏幕宽度
        lp.width = getResources().getDisplayMetrics().widthPixels;//横向长度充满手机屏幕
        // Gravity.TOP together with the screen's pixel width makes the dialog span the full width
        // at the top of the screen, over a transparent window background.
        window.setAttributes(lp);

    }

    /**
     * 显示设备信息
     */
    private void showDeviceInfo() {
        // Starting false makes the key listener below swallow the back key until a result is
        // shown.
        resultShown = false;
        // 显示图标
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        // The logo is the device-cloud record's local picture when that file exists; otherwise it
        // is the default camera image.
        DeviceCloud deviceCloud = cameraService.devCloudDao.getByDeviceCloudUuid(device.devUuid);
        if (deviceCloud != null) {
            File picPath = deviceCloud.isLocalExist();
            if (picPath != null) {
                devLogo.setImageURI(Uri.fromFile(picPath));
            } else {
                devLogo.setImageResource(R.drawable.home_img_camera);
            }
        } else {
            devLogo.setImageResource(R.drawable.home_img_camera);
        }

        // Ibox or Ruicam mode, only show device name.
        if (DalterexSDK.appMode == AppMode.ibox || DalterexSDK.appMode == AppMode.ruicam) {
            verDescText.setVisibility(View.GONE);
            installWarnText.setVisibility(View.GONE);
            devModelText.setText(device.getDeviceName());
        } else { // other mode show model and name
            devModelText.setText(device.getModel() + '(' + device.getDeviceName() + ')');
        }

        String devDesc;
        String fileInfo;

        // Category 4 picks the edog strings, 5 picks the radar strings and any other value picks
        // the device strings. In ibox and ruicam mode, the block below switches back to the device
        // strings whatever the category is.
        if (4 == version.getCategory()) {
            devDesc = getString(R.string.update_edog_ver_size_info);
            fileInfo = getString(R.string.update_edog_verinfo);
        } else if (5 == version.getCategory()) {
            devDesc = getString(R.string.update_radar_ver_size_info);
            fileInfo = getString(R.string.update_radar_verinfo);
        } else {
            devDesc = getString(R.string.update_dev_ver_size_info);
            fileInfo = getString(R.string.update_dev_verinfo);
        }

        // Ibox or Ruicam mode, show camera version description.
        if (DalterexSDK.appMode == AppMode.ibox || DalterexSDK.appMode == AppMode.ruicam) {
            devDesc = getString(R.string.update_dev_ver_size_info);
            fileInfo = getString(R.string.update_dev_verinfo);
        }

        // The format arguments are the version string first and then the size as formatted by
        // FileUtils.formatSize.
        verDescText.setText(MessageFormat.format(devDesc, version.getVersion(), FileUtils.formatSize(version.getSize())));

        // 显示固件文件信息
        versionFileInfoText.setText(MessageFormat.format(fileInfo, version.getVersion()));
        setProgressPercent(0);

        String warnDesc = version.getShowUpgradeWarnDesc();
        if (!StringUtils.isEmpty(warnDesc)) {
            installWarnText.setText(warnDesc);
        } else {
            installWarnText.setText(getString(R.string.update_dev_title_warn));
        }
        // Until resultShown becomes true, any back key event is consumed, so the user cannot leave
        // during the upload. Afterwards it returns false and the dialog handles back as usual.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 已经显示升级结果，不处理
                if (resultShown) {
                    return false;
                }
                // 是否点击返回键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        doneButton.setOnClickListener(v -> onCloseClick(v));
        installFailHelpText.setOnClickListener(v->onHelpClick(v));
    }

    /**
     * 点击关闭按钮
     */
    private void onCloseClick(View closeButton) {
        // The dialog is dismissed before the listener is told, so the listener's reaction runs
        // with the dialog already closing.
        dismiss();
        listener.onDone(device);
    }

    private void onHelpClick(View helpView) {
        // Opens the feedback screen from the host activity so the user can get help after a failed
        // install.
        FeedbackNavigator.open(activity, 1);
    }

    /**
     * 执行上传
     */
    private void startUpload() {
        // For devType 2 with an unusable TF card and a matching sp value (compared ignoring case),
        // the install fails at once with errCode 5, the SD card branch of showUpgradeResult, and
        // no upload starts.
        if (!device.status.isTFCanWork() && device.devType == 2) {
            if ("LELIAN".equalsIgnoreCase(device.sp)) {
                finishUpgrade(false, false, 5);//sd card error.
                return;
            }
        }
        // updateDev runs off the UI thread and reports progress and the final result through
        // upgradeListener. A thrown UpdateException passes its errCode; any other exception passes
        // -1, which lands in the generic failure branch of showUpgradeResult.
        new NamedTask("UpdateDevInstallDialog_doUpload") {
            @Override
            public void vrun() {
                try {
                    // 执行升级
                    updateService.updateDev(device, version, upgradeListener);
                } catch (Exception ex) {
                    finishUpgrade(false, false, ex instanceof UpdateException ? ((UpdateException) ex).errCode : -1);
                    Logger.logException("UpdateDevInstallDialog", ex);
                }
            }
        }.start();
    }

    /**
     * 发送进度
     */
    private void postUploadProgress(long total, long current) {
        // The parameters arrive as (total, current) and are passed on swapped, as (current,
        // total), to match updateUploadProgress.
        activity.postToUi(() -> updateUploadProgress(current, total));
    }

    /**
     * 更新上传进度
     */
    private void updateUploadProgress(long current, long total) {
        // 更新UI
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            // Long arithmetic keeps current * 100 from overflowing for large files. For example,
            // current 512000 and total 2048000 give 51200000 / 2048000 = 25. A total of 0 yields
            // 100, and the branch below then treats the upload as complete.
            long percent = total > 0 ? (current * 100) / total : 100;
            // 全部发送完毕，等待设备升级
            if (current >= total) {
                setProgressPercent(100);
                progressBar.setVisibility(View.GONE);
                downProgressText.setVisibility(View.GONE);
                sendRetText.setVisibility(View.VISIBLE);
                sendRetText.setText(getString(R.string.update_dev_send_file_done));

                waitProgressLayout.setVisibility(View.VISIBLE);
                int duration = version.computeInstallDuration();
                // computeInstallDuration is used as the timer delay in milliseconds. The null
                // check stops a second timer when both the last onUploadSize and onFinish reach
                // this point. The upgradeFinished check stops a timer from starting after a result
                // is already in.
                if (duration > 0 && upgradeTimer == null && !upgradeFinished) {
                    upgradeTimer = new NamedTimer("wait_upgrade_timer");
                    upgradeTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // 显示升级结果
                            if (!upgradeFinished) {
                                // Runs on the timer's thread. It reports ok = true with sent =
                                // false, so showUpgradeResult shows the "file sent" text and
                                // restart hint rather than the success icon.
                                finishUpgrade(false, true, 0);
                            }
                        }
                    }, duration);
                }
            } else {
                setProgressPercent((int) percent);
            }
        }
    }

    private void setProgressPercent(int percent) {
        progressBar.setProgress(percent);
        // The label comes from update_dev_send_file_progress, followed by a space, the percent and
        // a percent sign; 25 becomes the label plus " 25%".
        downProgressText.setText(getString(R.string.update_dev_send_file_progress) + " " + percent + "%");
    }

    /**
     * Bridges updateDev's callbacks to this dialog. The total from onStart is kept in the
     * listener, so size reports that arrive before onStart compute against 0 and count as
     * complete.
     */
    private UploadListener upgradeListener = new UploadListener() {
        private long total = 0;

        @Override
        public void onUpError(Exception e) {
            Logger.logMessage("UpdateDevInstallDialog", e.getMessage());
            finishUpgrade(false, false, e instanceof UpdateException ? ((UpdateException) e).errCode : -1);
        }

        @Override
        public void onFinish(String dirPath, String fileName) {
            // Reports current equal to total, so the wait state is entered even if the last size
            // report never arrived.
            postUploadProgress(total, total);
        }

        @Override
        public void onStart(long total) {
            this.total = total;
        }

        @Override
        public void onUploadSize(long current) {
            postUploadProgress(total, current);
        }

        @Override
        public void onUpgradeFinish(boolean sent, boolean succeed) {
            // Forwards the device's own report; the error code is 0 because success or failure
            // comes only from the two flags here.
            finishUpgrade(sent, succeed, 0);
        }
    };

    /**
     * Can be called from the upload thread, the timer thread or the UI thread; upgradeFinished is
     * volatile so that the UI-side timer check sees the write. A success is shown after 1000 ms
     * and a failure at once.
     */
    private void finishUpgrade(boolean sent, boolean ok, int errCode) {
        upgradeFinished = true;
        if (upgradeTimer != null) {
            upgradeTimer.cancel();
            upgradeTimer = null;
        }
        // The arguments go to showUpgradeResult in the order (ok, sent), matching its (succeed,
        // sendedFile) parameters.
        activity.postToUiDelayed(() -> showUpgradeResult(ok, sent, errCode), ok ? 1000 : 0);
    }

    /**
     * 显示升级结果数据
     */
    private void showUpgradeResult(boolean succeed, boolean sendedFile, int errCode) {
        if (destroyed || activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // 更新UI
        resultShown = true;
        waitProgressLayout.setVisibility(View.GONE);
        sendDoneLayout.setVisibility(View.VISIBLE);
        if (succeed) {
            // 显示成功信息
            installFailHelpText.setVisibility(View.GONE);
            // When the file was sent, the progress area is replaced by the success icon and text.
            // Otherwise, as after a wait timeout, the progress area stays and shows the send-done
            // text with a restart hint; the manual-restart wording is used when
            // UpdateUtils.isDb1OldVersion matches the device.
            if (sendedFile) {
                installProgressLayout.setVisibility(View.GONE);
                upgradeResultLayout.setVisibility(View.VISIBLE);
                upgradeResultIcon.setImageDrawable(getResources().getDrawable(R.drawable.update_ic_success));
                upgradeResultText.setText(getString(R.string.update_dev_send_success));

            } else {
                sendRetText.setVisibility(View.VISIBLE);
                sendRetText.setText(getString(R.string.update_dev_send_file_done));
                descTitleText.setText(getString(R.string.title_upgrade_send_done));
                // 过时的iBox 显示需要手动重启一下
                if (UpdateUtils.isDb1OldVersion(device)) {
                    descHitText.setText(getString(R.string.update_dev_title_warn_done_manual));
                } else {
                    descHitText.setText(getString(R.string.update_dev_title_warn_done));
                }
            }

            // 更新设备当前版本。
            if (4 == version.getCategory()) {
                device.setEdogVersion(version.getVersion());
            } else if (5 == version.getCategory()) {
                device.setRadarVersion(version.getVersion());
            } else if (!TextUtils.isEmpty(device.getInnerVersion())) {
                device.setInnerVersion(version.getVersion());
            } else {
                device.setVersion(version.getVersion());
            }

            // 保存版本号
            CameraService cameraService = DalterexSDK.getModule(CameraService.class);
            cameraService.devDao.save(device);
            // 断开与设备的连接
            cameraService.deviceDisconnect(device);
        } else {
            // 显示失败信息
            installFailHelpText.setVisibility(View.VISIBLE);
            // Codes 4 and 5 replace the progress area with the failure icon and a message. Every
            // other code, including -1 from an unexpected exception, keeps the progress area and
            // shows the failure text in red.
            if (errCode == 4) {//upload failed
                installProgressLayout.setVisibility(View.GONE);
                upgradeResultLayout.setVisibility(View.VISIBLE);
                upgradeResultIcon.setImageDrawable(getResources().getDrawable(R.drawable.update_ic_failure));
                upgradeResultText.setText(getString(R.string.update_dev_send_failed));
            } else if (errCode == 5) {//device sd card error.
                installProgressLayout.setVisibility(View.GONE);
                upgradeResultLayout.setVisibility(View.VISIBLE);
                upgradeResultIcon.setImageDrawable(getResources().getDrawable(R.drawable.update_ic_failure));
                upgradeResultText.setText(getString(R.string.comm_lable_sdcard_error));
            } else {
                progressBar.setVisibility(View.GONE);
                downProgressText.setVisibility(View.GONE);
                sendRetText.setVisibility(View.VISIBLE);
                sendRetText.setText(getString(R.string.update_dev_send_failed));
                sendRetText.setTextColor(getResources().getColor(R.color.red_e81a1d));
                descHitText.setText(getString(R.string.update_dev_title_warn_failed));
            }
        }
    }

    public void showDialog() {
        // The activity's simple class name becomes the fragment tag.
        show(activity.getSupportFragmentManager(), activity.getClass().getSimpleName());
    }
}
