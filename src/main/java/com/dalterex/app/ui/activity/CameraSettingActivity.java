/*
 * Runs the settings screen for the camera that is currently connected. It builds one row per known
 * setting id, groups the rows, fills them from the device's parameter object and sends each change
 * back through the command sender. On create, initItems fixes row order and grouping through an
 * insertion-ordered map, and initViews turns that map into group and row views, each tagged with
 * its setting id. updateViews pairs each row with its value and label list through parallel
 * arrays. Clicks route by tag to option dialogs, confirm dialogs, sub-page fragments or
 * saveSettingValue, and a finished save triggers another updateViews. Rows from the SDK's shared
 * setting table are added and refreshed separately, and sub-pages replace the scrolling list
 * inside a fragment container until back navigation restores it.
 */
package com.dalterex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import toast.ToastHelper;

import b7.Logger;
import common.NamedTask;
import util.ThreadUtils;

import c7.BackgroundTask;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.DeviceSdCard;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.activity.fragment.QRCodeFragment;
import com.dalterex.app.ui.activity.fragment.SettingDeviceAccountFragment;
import com.dalterex.app.ui.activity.fragment.SettingEdogRadarFragment;
import com.dalterex.app.ui.activity.fragment.VoltageLevelFragment;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.activity.fragment.abs.BaseFragment;
import com.dalterex.app.ui.activity.fragment.custom.RuiCamEDogSettingFragment;
import com.dalterex.app.ui.utils.DensityUtils;
import com.dalterex.app.ui.utils.DialogUtils;
import com.dalterex.app.ui.widget.config.ConfigTableGroup;
import com.dalterex.app.ui.widget.config.ConfigTableView;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;

import app.detect.SettingItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.device.menu.EDogMenu;

import org.greenrobot.eventbus.ThreadMode;

import utils.FlagParser;
import util.StringUtils;

import config.AppConfigHolder;

import app.dialog.CommonDialog;
import app.dialog.WaitingDialog;

import y2.DeviceCapability;

import z5.LabelTranslator;
import z5.LocaleManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * An integer setting id identifies each row everywhere: it is the key in itemsById, the view tag,
 * the case in both click handling and saving, and the key for a group's child list.
 */
public class CameraSettingActivity extends AbsActionbarActivity {
	public static final String TAG = "CameraSettingActivity";

	/**
	 * Switch rows, in exactly the order of the switchContent array built in updateViews. The two
	 * arrays are matched by index, so a new switch needs its value at the same position there.
	 */
	public SettingRow[] switchItems;
	/**
	 * Option rows, in the same order as both the options and optionTextContainer arrays in
	 * updateViews. The three are matched by index, so an entry added in one place must be added at
	 * the same position in the others.
	 */
	public SettingRow[] optionItems;
	/**
	 * These rows are kept as fields because updateViews or setupSeekBars adjusts them
	 * individually, beyond the generic array pass.
	 */
	public SettingRow recordResolutionItem;
	public SettingRow micSensitivityItem;
	public SettingRow sensorSensitivityItem;
	public SettingRow powerSaveItem;

	/**
	 * Intent extras that make the screen open the wifi password page or the storage row right
	 * away. They also make leaving that page close the whole screen.
	 */
	public static final String KEY_MODIFY_PASSWORD = "key_modify_password";
	public static final String KEY_DEVICE_STORAGE = "key_device_storage";

	public SettingRow wifiNameItem;
	public SettingRow wifiPasswordItem;
	public SettingRow edogRadarItem;
	public SettingRow quickVideoItem;
	public SettingRow qrCodeItem;
	public SettingRow sdcardFormatItem;
	public SettingRow restoreFactoryItem;
	public SettingRow firmwareVersionItem;
	public SettingRow dataVersionItem;//edog data version
	public SettingRow radarVersionItem;
	public SettingRow languageItem;
	public SettingRow horMirrorItem;
	public SettingRow verFlipItem;
	public SettingRow parkingModeItem;
	public SettingRow wideDynamicItem;
	public SettingRow speakerVolumeItem;
	public SettingRow movieExposureItem;

	public SettingRow voltageItem;

	/**
	 * Insertion-ordered, so iterating it in initViews gives the display order. Each item row joins
	 * the last group row put before it, so a new id must be put after its group and before the
	 * next group.
	 */
	public final Map<Integer, SettingRow> itemsById = new LinkedHashMap<>();

	public DeviceCapability deviceCapability;

	/**
	 * Maps a group id to its item rows. initViews fills it and updateViews reads it to hide groups
	 * whose items are all hidden.
	 */
	public final Map<Integer, List<SettingRow>> childItemsByGroup = new HashMap<>();

	public TextView titleView;

	/**
	 * The fragment currently shown in the container. handleBack asks it whether it intercepts
	 * back, and clears it when the container closes.
	 */
	public AbsFragment currentFragment;

	public FrameLayout fragmentContainer;
	public ScrollView scrollView;
	public LinearLayout itemContainer;

	public CameraService cameraService;
	public Device device;

	public AbsDevApiSender cmdSender;
	/**
	 * Stays -1 until onCreate copies device.devType.
	 */
	public int deviceType = -1;
	/**
	 * Set from device.params on every updateViews call. setupSeekBars and the click handlers read
	 * it, so they rely on updateViews having run at least once.
	 */
	public DeviceParamInfo deviceParams;
	/**
	 * Holds only rows added by addExtraItem, which refreshTableLabels updates from the shared
	 * setting table.
	 */
	public final List<ConfigTableView> tableViews = new ArrayList<>();

	/**
	 * Starts true so the first onResume does not enter the device's setting UI, which
	 * LoadSettingsTask already does. onPause clears it so later resumes enter the setting UI
	 * again.
	 */
	public boolean isRunning = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_setting);

		// The status bar style depends on whether the status_bar_black string resource is
		// non-empty.
		setStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
		cameraService = DalterexSDK.getModule(CameraService.class);
		device = cameraService.curConnectedDevice;

		// Without a connected device there is nothing to read or write, so the screen closes
		// before any view or listener is set up. The rest of the class assumes device is set.
		if (device == null || !device.isConnected()) {
			Logger.w(TAG, "device is null or device is disconnected");
			finish();
			return;
		}

		deviceType = device.devType;
		// The capability object decides the visibility of several rows in updateViews.
		deviceCapability = AppConfigHolder.getInstance().capabilityProvider.getCapability(device);
		this.cmdSender = cameraService.cmdSender;

		// Order matters. initViews builds the rows, refreshAll sets deviceParams and fills the
		// rows, setupSeekBars reads deviceParams and the row views, and performIntentActions
		// clicks rows that must already have listeners.
		initViews();
		refreshAll();
		setupSeekBars();
		performIntentActions();

		// Registered last, so disconnect events arrive only once the screen is fully built. The
		// early finish above returns before this line.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		// Unregisters before the base teardown so no bus event reaches a screen being destroyed.
		// The locale listener attached in onResume is detached afterwards.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		LocaleManager.getInstance().detach(this);
	}

	/**
	 * Delivered on the main thread, so finish is called from the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceMsgReceive(CameraEBusMsg busMsg) {
		// device disconnected
		if (busMsg.msgId == 263426) {
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isRunning = false;
		// Only device type 2 is told to leave its setting UI when the screen goes to the
		// background. The call runs on a named task so the pause callback does not wait on the
		// device.
		if (device.devType == 2) {
			new NamedTask("out_setting_ui") {
				@Override
				public void vrun() {
					cameraService.deviceRouter.intoSettingUi(device, false);
				}
			}.start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LocaleManager.getInstance().attach(this);
		// Enters the device's setting UI again only after a pause, matching the exit sent in
		// onPause.
		if (!isRunning && device.devType == 2) {
			new NamedTask("into_setting_ui") {
				@Override
				public void vrun() {
					cameraService.deviceRouter.intoSettingUi(device, true);
				}
			}.start();
		}
	}

	/**
	 * Creates every predefined row and fixes order and grouping through the sequence of puts
	 * below. The control type argument picks the row style: 1 is a switch and 0 is an option row
	 * that opens a dialog. setupSeekBars later converts two option rows into sliders.
	 */
	public void initItems() {
		// The first row put must be a group, since initViews attaches each item to the last group
		// it has seen. This group has an empty title, so it gets no header.
		SettingRow videoGroup = new SettingRow(9005, SettingRow.SETTING_GROUP, "");

		String videoFile = getString(R.string.select_file_video_title);
		SettingRow videoFileGroup = new SettingRow(9000, SettingRow.SETTING_GROUP, videoFile);

		String imageFile = getString(R.string.select_file_image_title);
		SettingRow imageFileGroup = new SettingRow(9001, SettingRow.SETTING_GROUP, imageFile);

		String advanceTitle = getString(R.string.setting_table_name_advance_title);
		SettingRow advanceSetting =
				new SettingRow(9002, SettingRow.SETTING_GROUP, advanceTitle);

		String modeTitle = getString(R.string.setting_table_name_park_protect_title);
		SettingRow parkingModeGroup =
				new SettingRow(9003, SettingRow.SETTING_GROUP, modeTitle);

		String uniTitle = getString(R.string.mine_setting_head_universal);
		SettingRow uniSetting =
				new SettingRow(9004, SettingRow.SETTING_GROUP, uniTitle);

		String syncDateTitle = getString(R.string.setting_table_name_phone_sync_date);
		SettingRow syncDateItem = new SettingRow(43,
				SettingRow.SETTING_ITEM, 1, syncDateTitle, null);

		String snapTitle = getString(R.string.setting_table_name_speed_snapshot);
		SettingRow snapshotItem = new SettingRow(44, SettingRow.SETTING_ITEM,
				1, snapTitle, null);

		String microTitle = getString(R.string.setting_table_name_microphone);
		SettingRow microphone = new SettingRow(4,
				SettingRow.SETTING_ITEM, 1, microTitle, null);

		String speakerTitle = getString(R.string.setting_table_name_speaker);
		SettingRow speakerItem = new SettingRow(33,
				SettingRow.SETTING_ITEM, 1, speakerTitle, null);

		String voiceCtrlTitle = getString(R.string.setting_table_name_voice_ctrl);
		SettingRow voiceCtrlItem = new SettingRow(34,
				SettingRow.SETTING_ITEM, 1, voiceCtrlTitle, null);

		String widTitle = getString(R.string.setting_table_name_wide_dynamic);
		wideDynamicItem = new SettingRow(5,
				SettingRow.SETTING_ITEM, 1, widTitle, null);

		String antiProtectTitle = getString(R.string.setting_table_name_anti_protect);
		SettingRow antiProtectItem = new SettingRow(20,
				SettingRow.SETTING_ITEM, 1, antiProtectTitle, null);

		String autoRecordTitle = getString(R.string.setting_table_name_auto_record);
		SettingRow autoRecordItem = new SettingRow(7,
				SettingRow.SETTING_ITEM, 1, autoRecordTitle, null);

		String gpsTitle = getString(R.string.setting_table_name_gps_synctime);
		SettingRow gpsSynctimeItem = new SettingRow(36,
				SettingRow.SETTING_ITEM, 1, gpsTitle, null);

		String vwTitle = getString(R.string.setting_table_name_videowater);
		SettingRow videoWaterMarkItem = new SettingRow(10,
				SettingRow.SETTING_ITEM, 1, vwTitle, null);

		String speedVwTitle = getString(R.string.setting_table_name_speed_videowater);
		SettingRow speedWatermarkItem = new SettingRow(18,
				SettingRow.SETTING_ITEM, 1, speedVwTitle, null);

		String allMirrorTitle = getString(R.string.setting_table_name_all_mirror);
		String allMirrorHint = getString(R.string.setting_table_name_all_mirror_detail);
		SettingRow allMirrorItem = new SettingRow(13,
				SettingRow.SETTING_ITEM, 1, allMirrorTitle, allMirrorHint);

		String hmTitle = getString(R.string.setting_table_name_hor_mirror);
		horMirrorItem = new SettingRow(11,
				SettingRow.SETTING_ITEM, 1, hmTitle, null);

		String vfTitle = getString(R.string.setting_table_name_ver_flip);
		verFlipItem = new SettingRow(12,
				SettingRow.SETTING_ITEM, 1, vfTitle, null);

		String emotionTipTitle = getString(R.string.setting_table_name_emotiontip);
		SettingRow emotionTipItem = new SettingRow(31,
				SettingRow.SETTING_ITEM, 1, emotionTipTitle, null);

		String edogVoiceTitle = getString(R.string.setting_table_name_edog_voice);
		SettingRow edogVoiceItem = new SettingRow(32,
				SettingRow.SETTING_ITEM, 1, edogVoiceTitle, null);

		String gpsReadyVoiceTitle = getString(R.string.setting_table_name_gpsready_voice);
		SettingRow gpsReadyVoiceItem = new SettingRow(23,
				SettingRow.SETTING_ITEM, 1, gpsReadyVoiceTitle, null);

		String gestureSnapVoiceTitle = getString(R.string.setting_table_name_gesture_snap_voice);
		SettingRow gestureSnapVoiceItem = new SettingRow(27,
				SettingRow.SETTING_ITEM, 1, gestureSnapVoiceTitle, null);

		String gsensorSnapVoiceTitle = getString(R.string.setting_table_name_gsensor_snap_voice);
		SettingRow gsensorSnapVoiceItem = new SettingRow(28,
				SettingRow.SETTING_ITEM, 1, gsensorSnapVoiceTitle, null);

		String phoneSnapVoiceTitle = getString(R.string.setting_table_name_phone_snap_voice);
		SettingRow phoneSnapVoiceItem = new SettingRow(29,
				SettingRow.SETTING_ITEM, 1, phoneSnapVoiceTitle, null);

		String monitorVoiceTitle = getString(R.string.setting_table_name_monitor_voice);
		SettingRow monitorVoiceItem = new SettingRow(30,
				SettingRow.SETTING_ITEM, 1, monitorVoiceTitle, null);

		String rearMirrorTitle = getString(R.string.setting_table_name_rear_mirror);
		SettingRow rearMirrorItem = new SettingRow(40,
				SettingRow.SETTING_ITEM, 1, rearMirrorTitle, null);

		String motionCheckTitle = getString(R.string.setting_table_name_motion_check);
		SettingRow motionCheckItem = new SettingRow(6,
				SettingRow.SETTING_ITEM, 1, motionCheckTitle, null);

		String savepowerTitle = getString(R.string.setting_table_name_savepower);
		powerSaveItem = new SettingRow(17,
				SettingRow.SETTING_ITEM, 1, savepowerTitle, null);

		String tilTitle = getString(R.string.setting_table_name_tilt_snapshoot);
		SettingRow tiltSnapshootItem = new SettingRow(16,
				SettingRow.SETTING_ITEM, 1, tilTitle, null);


		String ldwsTitle = getString(R.string.setting_table_name_ldws);
		SettingRow ldwsItem = new SettingRow(25, SettingRow.SETTING_ITEM,
				1, ldwsTitle, null);

		String fcwsTitle = getString(R.string.setting_table_name_fcws);
		SettingRow fcwsItem = new SettingRow(26,
				SettingRow.SETTING_ITEM, 1, fcwsTitle, null);

		String adasTitle = getString(R.string.setting_table_name_adas);
		SettingRow adasItem = new SettingRow(35,
				SettingRow.SETTING_ITEM, 1, adasTitle, null);

		String dmsTitle = getString(R.string.setting_table_name_dms);
		SettingRow dmsItem = new SettingRow(37,
				SettingRow.SETTING_ITEM, 1, dmsTitle, null);

		String hlaTitle = getString(R.string.setting_table_name_headlight_alert);
		SettingRow hlaItem = new SettingRow(41,
				SettingRow.SETTING_ITEM, 1, hlaTitle, null);

		String toneTitle = getString(R.string.setting_table_name_tone);
		SettingRow toneItem = new SettingRow(15,
				SettingRow.SETTING_ITEM, 1, toneTitle, null);

		String voiceTitle = getString(R.string.setting_table_name_startup_voice);
		SettingRow voiceItem = new SettingRow(21,
				SettingRow.SETTING_ITEM, 1, voiceTitle, null);

		String poffTitle = getString(R.string.setting_table_name_poweroff_voice);
		SettingRow poffItem = new SettingRow(22,
				SettingRow.SETTING_ITEM, 1, poffTitle, null);

		String tfTitle = getString(R.string.setting_table_name_30_days_formatting_alert);
		SettingRow tfItem = new SettingRow(42,
				SettingRow.SETTING_ITEM, 1, tfTitle, null);

		String parkrotectTitle = getString(R.string.setting_table_name_park_protect);
		String parkProtectHint = getString(R.string.setting_table_name_park_protect_hit);
		SettingRow parkProtectItem = new SettingRow(19,
				SettingRow.SETTING_ITEM, 1, parkrotectTitle, parkProtectHint);

		String quickVideoTitle = getString(R.string.setting_table_name_qucikvideo);
		String quickVideoHint = getString(R.string.setting_table_name_qucikvideo_hit);
		quickVideoItem = new SettingRow(9,
				SettingRow.SETTING_ITEM, 1, quickVideoTitle, quickVideoHint);

		String rearPreviewTitle = getString(R.string.setting_table_name_rear_preview);
		String rearPreviewHint = getString(R.string.setting_table_name_rear_preview_hit);
		SettingRow rearPreviewItem = new SettingRow(45,
				SettingRow.SETTING_ITEM, 1, rearPreviewTitle, rearPreviewHint);

		String externalTitle = getString(R.string.setting_table_name_external_storage);
		SettingRow externalItem = new SettingRow(46,
				SettingRow.SETTING_ITEM, 1, externalTitle);

		String vibrationRecTitle = getString(R.string.setting_table_name_vibration_rec);
		String vibrationRecHint = getString(R.string.setting_table_name_vibration_rec_hit);
		SettingRow vibrationRecItem = new SettingRow(47,
				SettingRow.SETTING_ITEM, 1, vibrationRecTitle, vibrationRecHint);

		String emrRecLockTitle = getString(R.string.setting_table_name_emerrec_lock);
		SettingRow emrRecLockItem = new SettingRow(429,
				SettingRow.SETTING_ITEM, 1, emrRecLockTitle);

		String logoOSDTitle = getString(R.string.setting_table_name_logo_osd);
		SettingRow logoOSDItem = new SettingRow(430,
				SettingRow.SETTING_ITEM, 1, logoOSDTitle);

		String preRecTitle = getString(R.string.setting_table_name_pre_rec);
		SettingRow preRecItem = new SettingRow(431,
				SettingRow.SETTING_ITEM, 1, preRecTitle);

		String delayRecTitle = getString(R.string.setting_table_name_delay_rec);
		SettingRow delayRecItem = new SettingRow(432,
				SettingRow.SETTING_ITEM, 1, delayRecTitle);

		String bsdTitle = getString(R.string.setting_table_name_bsdvoice_switch);
		SettingRow bsdItem = new SettingRow(48, SettingRow.SETTING_ITEM,
				1, bsdTitle);

		String backCarSignalTitle = getString(R.string.setting_table_name_backcar_signal);
		SettingRow backCarSignalItem = new SettingRow(49, SettingRow.SETTING_ITEM,
				1, backCarSignalTitle);

		String micTitle = getString(R.string.setting_table_name_mic_sensitivity);
		micSensitivityItem = new SettingRow(215, SettingRow.SETTING_ITEM,
				0, micTitle, null);

		String volTitle = getString(R.string.setting_table_name_speaker_volume);
		// This constructor keeps the slider icon resources. The row still starts as an option row
		// with control type 0; setupSeekBars turns it into a slider when the device reports enough
		// levels.
		speakerVolumeItem = new SettingRow(209, SettingRow.SETTING_ITEM,
				0, volTitle, R.drawable.volume_min, R.drawable.volume_max);

		String resTitle = getString(R.string.setting_table_name_capture_res);
		SettingRow captureResItem = new SettingRow(220,
				SettingRow.SETTING_ITEM, 0, resTitle, null);

		String csTitle = getString(R.string.setting_table_name_capture_size);
		SettingRow captureSizeItem = new SettingRow(204,
				SettingRow.SETTING_ITEM, 0, csTitle, null);

		String resolutionTitle = getString(R.string.setting_table_name_record_resolution);
		recordResolutionItem = new SettingRow(201,
				SettingRow.SETTING_ITEM, 0, resolutionTitle, null);

		String duringTitle = getString(R.string.setting_table_name_rec_file_duration);
		String duringHint = getString(R.string.setting_table_name_rec_file_duration_hit);
		SettingRow recFileDuringItem = new SettingRow(205,
				SettingRow.SETTING_ITEM, 0, duringTitle, duringHint);

		String antiflickerTitle = getString(R.string.setting_table_name_anti_flicker);
		SettingRow antiFlickerItem = new SettingRow(208,
				SettingRow.SETTING_ITEM, 0, antiflickerTitle, null);

		String recordEncodeTitle = getString(R.string.setting_table_name_record_encode);
		SettingRow recordEncodeItem = new SettingRow(14,
				SettingRow.SETTING_ITEM, 0, recordEncodeTitle, null);

		String fileformatTitle = getString(R.string.setting_table_name_video_file_format);
		SettingRow videoFileFormatItem = new SettingRow(239,
				SettingRow.SETTING_ITEM, 0, fileformatTitle, null);

		String vexpTitle = getString(R.string.setting_table_name_video_exposure);
		movieExposureItem = new SettingRow(210,
				SettingRow.SETTING_ITEM, 0, vexpTitle,
				R.drawable.light_min, R.drawable.light_max);

		String vosdTitle = getString(R.string.setting_table_name_video_osd_item);
		SettingRow videoOsdItem = new SettingRow(222,
				SettingRow.SETTING_ITEM, 0, vosdTitle, null);

		String tvTXTTitle = getString(R.string.setting_table_name_tv_mode);
		SettingRow tvItem = new SettingRow(219,
				SettingRow.SETTING_ITEM, 0, tvTXTTitle, null);

		String powerOffTXTTitle = getString(R.string.setting_table_name_auto_power_off);
		SettingRow powerOffItem = new SettingRow(218,
				SettingRow.SETTING_ITEM, 0, powerOffTXTTitle, null);

		String capteTitle = getString(R.string.setting_table_name_capture_exposure);
		SettingRow captureExpItem = new SettingRow(232,
				SettingRow.SETTING_ITEM, 0, capteTitle, null);

		String capteSeqTitle = getString(R.string.setting_table_name_capture_sequence);
		SettingRow capteSequItem = new SettingRow(38,
				SettingRow.SETTING_ITEM, 0, capteSeqTitle, null);

		String antishakingTitle = getString(R.string.setting_table_name_capture_antishaking);
		SettingRow capteAntiItem = new SettingRow(39,
				SettingRow.SETTING_ITEM, 0, antishakingTitle, null);

		String capteisoTitle = getString(R.string.setting_table_name_capture_iso);
		SettingRow capteisoItem = new SettingRow(234,
				SettingRow.SETTING_ITEM, 0, capteisoTitle, null);

		String capteSharpnessTXTTitle = getString(R.string.setting_table_name_capture_sharpness);
		SettingRow capteSharpnessItem = new SettingRow(233,
				SettingRow.SETTING_ITEM, 0, capteSharpnessTXTTitle, null);

		String capteOSDTXTTitle = getString(R.string.setting_table_name_capture_osditem);
		SettingRow captureOsdItem = new SettingRow(235,
				SettingRow.SETTING_ITEM, 0, capteOSDTXTTitle, null);

		String capteWBTXTTitle = getString(R.string.setting_table_name_capture_whitebalance);
		SettingRow captureWhiteBalanceItem = new SettingRow(236,
				SettingRow.SETTING_ITEM, 0, capteWBTXTTitle, null);

		String motionTXTTitle = getString(R.string.setting_table_name_motion_check);
		SettingRow motionCheckcustomItem = new SettingRow(237,
				SettingRow.SETTING_ITEM, 0, motionTXTTitle, null);

		String workmodTXTTitle = getString(R.string.setting_table_name_workmode);
		SettingRow workModeItem = new SettingRow(214,
				SettingRow.SETTING_ITEM, 0, workmodTXTTitle, null);

		String adasMenuTXTTitle = getString(R.string.setting_table_name_adas);
		SettingRow adasMenuItem = new SettingRow(228,
				SettingRow.SETTING_ITEM, 0, adasMenuTXTTitle, null);

		String sensorTitle = getString(R.string.setting_table_name_sensor_sensitivity);
		String sensorHit = getString(R.string.setting_table_name_sensor_sensitivity_hit);
		sensorSensitivityItem = new SettingRow(202,
				SettingRow.SETTING_ITEM, 0, sensorTitle, sensorHit);

		String sensorGesture = getString(R.string.setting_table_name_gesture_sensitivity);
		SettingRow gestureItem = new SettingRow(223,
				SettingRow.SETTING_ITEM, 0, sensorGesture, null);

		String unitSpeed = getString(R.string.setting_table_name_unit_speed);
		SettingRow speedItem = new SettingRow(224,
				SettingRow.SETTING_ITEM, 0, unitSpeed, null);

		String fatigueTitle = getString(R.string.setting_table_name_driving_fatigue);
		SettingRow fatigueItem = new SettingRow(231,
				SettingRow.SETTING_ITEM, 0, fatigueTitle, null);

		String lightTitle = getString(R.string.setting_table_name_screen_light);
		String lightHint = getString(R.string.setting_table_name_screen_light_hint);
		SettingRow slItem = new SettingRow(216,
				SettingRow.SETTING_ITEM, 0, lightTitle, lightHint);

		String sIntoTitle = getString(R.string.setting_table_name_into_screen_saver);
		String sIntoHint = getString(R.string.setting_table_name_screen_light_hint);
		SettingRow saverItem = new SettingRow(217,
				SettingRow.SETTING_ITEM, 0, sIntoTitle, sIntoHint);

		String zoneTitle = getString(R.string.setting_table_name_timezone);
		SettingRow timeZoneItem = new SettingRow(238,
				SettingRow.SETTING_ITEM, 0, zoneTitle, null);

		String timeFormatTitle = getString(R.string.setting_table_name_timeformat);
		SettingRow timeFormatItem = new SettingRow(240,
				SettingRow.SETTING_ITEM, 0, timeFormatTitle, null);

		String themeTitle = getString(R.string.setting_table_name_dev_theme);
		SettingRow themeItem = new SettingRow(226,
				SettingRow.SETTING_ITEM, 0, themeTitle, null);

		String pModeTitle = getString(R.string.setting_table_name_parking_mode);
		String pModeHit = getString(R.string.setting_table_name_parking_mode_hit);
		parkingModeItem = new SettingRow(221,
				SettingRow.SETTING_ITEM, 0, pModeTitle, pModeHit);

		String pRevTitle = getString(R.string.setting_table_name_parking_security);
		String pRevHit = getString(R.string.setting_table_name_parking_security_hit);
		SettingRow pRevItem = new SettingRow(203,
				SettingRow.SETTING_ITEM, 0, pRevTitle, pRevHit);

		String quickTimeTitle = getString(R.string.setting_table_name_qucikvideo_duration);
		String quickTimeHint = getString(R.string.setting_table_name_qucikvideo_duration_hit);
		SettingRow quickReItem = new SettingRow(207,
				SettingRow.SETTING_ITEM, 0, quickTimeTitle, quickTimeHint);

		String quickFmTitle = getString(R.string.setting_table_name_qucikvideo_framerate);
		String quickFmHint = getString(R.string.setting_table_name_qucikvideo_framerate_hit);
		SettingRow quickFmItem = new SettingRow(211,
				SettingRow.SETTING_ITEM, 0, quickFmTitle, quickFmHint);

		String voltageTitle = getString(R.string.setting_table_name_voltage);
		String voltageHint = getString(R.string.modify_device_voltage_warnning);
		voltageItem = new SettingRow(229,
				SettingRow.SETTING_ITEM, 0, voltageTitle, voltageHint);

		String langTitle = getString(R.string.setting_table_name_language);
		languageItem = new SettingRow(230,
				SettingRow.SETTING_ITEM, 0, langTitle);

		String edogTitle = getString(R.string.setting_table_name_edog_radar);
		edogRadarItem = new SettingRow(301,
				SettingRow.SETTING_ITEM, 0, edogTitle);

		String frTitle = getString(R.string.setting_table_name_format_type);
		SettingRow frItem = new SettingRow(213,
				SettingRow.SETTING_ITEM, 0, frTitle);

		String ftdTitle = getString(R.string.setting_table_name_format_time_duration);
		SettingRow ftdItem = new SettingRow(225,
				SettingRow.SETTING_ITEM, 0, ftdTitle);

		String itemTxt = getString(R.string.setting_table_name_slowmotion_play);
		SettingRow slowMotionItem = new SettingRow(241,
				SettingRow.SETTING_ITEM, 0, itemTxt);

		itemTxt = getString(R.string.setting_table_name_screensaver);
		SettingRow screensaverItem = new SettingRow(242,
				SettingRow.SETTING_ITEM, 0, itemTxt);

		itemTxt = getString(R.string.setting_table_name_hourclock);
		SettingRow hourClockItem = new SettingRow(243,
				SettingRow.SETTING_ITEM, 0, itemTxt);

		itemTxt = getString(R.string.setting_table_name_bitrate);
		SettingRow bitRateItem = new SettingRow(244,
				SettingRow.SETTING_ITEM, 0, itemTxt);

		itemTxt = getString(R.string.setting_table_name_video_color);
		SettingRow videoColorItem = new SettingRow(245,
				SettingRow.SETTING_ITEM, 0, itemTxt);

		itemTxt = getString(R.string.setting_table_name_bsdItem);
		SettingRow bsdItemItem = new SettingRow(246,
				SettingRow.SETTING_ITEM, 0, itemTxt);

		itemTxt = getString(R.string.setting_table_name_bsdvoice_mode);
		SettingRow bsdVoiceModeItem = new SettingRow(247,
				SettingRow.SETTING_ITEM, 0, itemTxt);

		itemTxt = getString(R.string.setting_table_name_hud_mode);
		SettingRow hudModeItem = new SettingRow(248,
				SettingRow.SETTING_ITEM, 0, itemTxt);

		itemTxt = getString(R.string.camera_scene);
		SettingRow sceneItem = new SettingRow(249,
				SettingRow.SETTING_ITEM, 0, itemTxt);

		String uddTitle = getString(R.string.setting_table_name_qrcode);
		qrCodeItem = new SettingRow(8003,
				SettingRow.SETTING_ITEM, 0, uddTitle);

		String wifiNameTitle = getString(R.string.setting_table_name_wifi_name);
		wifiNameItem = new SettingRow(8000,
				SettingRow.SETTING_ITEM, 0, wifiNameTitle);

		String wifiPwdTitle = getString(R.string.setting_table_name_wifi_password);
		String wifiPwdHint = getString(R.string.setting_table_name_modify_wifipwd_detail);
		wifiPasswordItem = new SettingRow(8001,
				SettingRow.SETTING_ITEM, 0, wifiPwdTitle, wifiPwdHint);

		String fwTitle = getString(R.string.setting_table_name_firmware_version);
		firmwareVersionItem = new SettingRow(8002,
				SettingRow.SETTING_ITEM, 0, fwTitle);

		String dataVerionTitle = getString(R.string.label_data_version);
		dataVersionItem = new SettingRow(8004,
				SettingRow.SETTING_ITEM, 0, dataVerionTitle);

		String radarVerionTitle = getString(R.string.label_radar_version);
		radarVersionItem = new SettingRow(8005,
				SettingRow.SETTING_ITEM, 0, radarVerionTitle);

		String sdfTitle = getString(R.string.setting_table_name_sdcard_format);
		sdcardFormatItem = new SettingRow(101,
				SettingRow.SETTING_ITEM, 0, sdfTitle);

		String rTitle = getString(R.string.setting_table_name_restore_factory);
		restoreFactoryItem = new SettingRow(102,
				SettingRow.SETTING_ITEM, 0, rTitle);

		// Group 9005 is followed directly by group 9000, so the items put below belong to 9000
		// until the image group is put.
		itemsById.put(9005, videoGroup);
		itemsById.put(9000, videoFileGroup);

		itemsById.put(43, syncDateItem);
		itemsById.put(44, snapshotItem);
		itemsById.put(4, microphone);
		itemsById.put(215, micSensitivityItem);
		itemsById.put(209, speakerVolumeItem);
		itemsById.put(33, speakerItem);
		itemsById.put(34, voiceCtrlItem);
		itemsById.put(220, captureResItem);
		itemsById.put(204, captureSizeItem);
		itemsById.put(201, recordResolutionItem);
		itemsById.put(205, recFileDuringItem);
		itemsById.put(208, antiFlickerItem);
		itemsById.put(14, recordEncodeItem);
		itemsById.put(239, videoFileFormatItem);
		itemsById.put(210, movieExposureItem);

		itemsById.put(5, wideDynamicItem);
		itemsById.put(20, antiProtectItem);
		itemsById.put(7, autoRecordItem);
		itemsById.put(36, gpsSynctimeItem);
		itemsById.put(10, videoWaterMarkItem);
		itemsById.put(430, logoOSDItem);
		itemsById.put(222, videoOsdItem);
		itemsById.put(18, speedWatermarkItem);
		itemsById.put(13, allMirrorItem);
		itemsById.put(11, horMirrorItem);
		itemsById.put(40, rearMirrorItem);
		itemsById.put(12, verFlipItem);
		itemsById.put(31, emotionTipItem);

		itemsById.put(23, gpsReadyVoiceItem);
		itemsById.put(27, gestureSnapVoiceItem);
		itemsById.put(28, gsensorSnapVoiceItem);
		itemsById.put(29, phoneSnapVoiceItem);
		itemsById.put(30, monitorVoiceItem);

		itemsById.put(218, powerOffItem);
		itemsById.put(45, rearPreviewItem);
		itemsById.put(241, slowMotionItem);
		itemsById.put(46, externalItem);
		itemsById.put(238, timeZoneItem);
		itemsById.put(245, videoColorItem);
		itemsById.put(249, sceneItem);
		itemsById.put(202, sensorSensitivityItem);

		itemsById.put(216, slItem);
		itemsById.put(217, saverItem);
		itemsById.put(242, screensaverItem);

		itemsById.put(9001, imageFileGroup);
		itemsById.put(232, captureExpItem);
		itemsById.put(38, capteSequItem);
		itemsById.put(39, capteAntiItem);
		itemsById.put(233, capteSharpnessItem);
		itemsById.put(234, capteisoItem);
		itemsById.put(235, captureOsdItem);
		itemsById.put(236, captureWhiteBalanceItem);
		itemsById.put(9002, advanceSetting);

		itemsById.put(429, emrRecLockItem);
		itemsById.put(431, preRecItem);
		itemsById.put(432, delayRecItem);

		itemsById.put(244, bitRateItem);
		itemsById.put(219, tvItem);
		// For setting styles other than 0 the motion check switch is placed here, inside the
		// advance group. For style 0 it is put further down, after the parking group, so it
		// appears exactly once either way.
		if (DalterexSDK.appMode.settingStyle != 0) {
			itemsById.put(6, motionCheckItem);
		}
		itemsById.put(214, workModeItem);
		itemsById.put(17, powerSaveItem);
		itemsById.put(16, tiltSnapshootItem);
		itemsById.put(25, ldwsItem);
		itemsById.put(26, fcwsItem);
		itemsById.put(35, adasItem);
		itemsById.put(37, dmsItem);
		itemsById.put(228, adasMenuItem);
		itemsById.put(223, gestureItem);
		itemsById.put(224, speedItem);
		itemsById.put(231, fatigueItem);
		itemsById.put(41, hlaItem);

		itemsById.put(15, toneItem);
		itemsById.put(21, voiceItem);
		itemsById.put(22, poffItem);
		itemsById.put(42, tfItem);

		itemsById.put(32, edogVoiceItem);
		itemsById.put(8003, qrCodeItem);
		itemsById.put(243, hourClockItem);
		itemsById.put(240, timeFormatItem);
		itemsById.put(226, themeItem);
		itemsById.put(48, bsdItem);
		itemsById.put(49, backCarSignalItem);
		itemsById.put(246, bsdItemItem);
		itemsById.put(247, bsdVoiceModeItem);
		itemsById.put(248, hudModeItem);
		itemsById.put(230, languageItem);

		itemsById.put(9003, parkingModeGroup);
		// For this app mode the park protect switch is listed above the parking mode option; in
		// other modes the order is reversed. Only the insertion order differs.
		if (DalterexSDK.appMode == AppMode.peztio) {
			itemsById.put(19, parkProtectItem);
			itemsById.put(221, parkingModeItem);
		} else {
			itemsById.put(221, parkingModeItem);
			itemsById.put(19, parkProtectItem);
		}
		itemsById.put(47, vibrationRecItem);
		itemsById.put(203, pRevItem);

		itemsById.put(9, quickVideoItem);
		itemsById.put(207, quickReItem);
		itemsById.put(211, quickFmItem);

		if (DalterexSDK.appMode.settingStyle == 0)
			itemsById.put(6, motionCheckItem);
		itemsById.put(237, motionCheckcustomItem);
		itemsById.put(229, voltageItem);

		// For this app mode, device type 4 or model A1 loses the parking group row. The items put
		// after it then fall into the advance group, because initViews attaches items to the last
		// group it has seen.
		String itemName = device.getModel();
		if (DalterexSDK.appMode == AppMode.peztio) {
			if (device.devType == 4 || "A1".equalsIgnoreCase(itemName)) {
				itemsById.remove(9003);
			}
			// Model Q2 gets its own park protect hint text instead of the generic one.
			if ("Q2".equalsIgnoreCase(itemName)) {
				parkProtectItem.hint = getString(R.string.setting_table_name_park_protect_hit_q2);
			}
		}
		itemsById.put(9004, uniSetting);
		itemsById.put(8000, wifiNameItem);
		itemsById.put(8001, wifiPasswordItem);
		itemsById.put(301, edogRadarItem);

		itemsById.put(213, frItem);
		itemsById.put(225, ftdItem);
		itemsById.put(8002, firmwareVersionItem);
		itemsById.put(8004, dataVersionItem);
		itemsById.put(8005, radarVersionItem);
		itemsById.put(101, sdcardFormatItem);
		itemsById.put(102, restoreFactoryItem);

		// Each entry must sit at the same index as its value in switchContent inside updateViews.
		switchItems = new SettingRow[]{emotionTipItem, dmsItem, gpsSynctimeItem, voiceCtrlItem,
				speakerItem, edogVoiceItem, tiltSnapshootItem, antiProtectItem, parkProtectItem,
				speedWatermarkItem, powerSaveItem, adasItem, fcwsItem, ldwsItem, monitorVoiceItem,
				phoneSnapVoiceItem, gsensorSnapVoiceItem, gestureSnapVoiceItem, gpsReadyVoiceItem,
				poffItem, voiceItem, toneItem, microphone, quickVideoItem, videoWaterMarkItem,
				horMirrorItem, allMirrorItem, verFlipItem, wideDynamicItem, motionCheckItem,
				autoRecordItem, capteSequItem, capteAntiItem, rearMirrorItem, hlaItem, tfItem,
				syncDateItem, snapshotItem, rearPreviewItem, externalItem, vibrationRecItem,
				emrRecLockItem, logoOSDItem, preRecItem, delayRecItem, bsdItem, backCarSignalItem};

		// Each entry must sit at the same index as its value in options and its labels in
		// optionTextContainer inside updateViews.
		optionItems = new SettingRow[]{
				quickReItem, micSensitivityItem, quickFmItem, captureSizeItem, captureResItem,
				recFileDuringItem, speakerVolumeItem, movieExposureItem, recordEncodeItem,
				sensorSensitivityItem, pRevItem, antiFlickerItem, slItem, saverItem, powerOffItem,
				tvItem, parkingModeItem, videoOsdItem, gestureItem, speedItem, themeItem,
				adasMenuItem, voltageItem, workModeItem, frItem, ftdItem, captureExpItem,
				capteSharpnessItem, capteisoItem, captureOsdItem, captureWhiteBalanceItem,
				languageItem, timeZoneItem, fatigueItem, motionCheckcustomItem, videoFileFormatItem,
				timeFormatItem, slowMotionItem, screensaverItem, hourClockItem, bitRateItem,
				videoColorItem, bsdItemItem, bsdVoiceModeItem, hudModeItem, sceneItem
		};
	}

	/**
	 * Turns itemsById into views under itemContainer. Each group row becomes a ConfigTableGroup,
	 * and each item row becomes a ConfigTableView added to the current group and tagged with its
	 * id. Visible setting-table entries are appended afterwards by addExtraItem.
	 */
	public final void initViews() {
		initItems();
		titleView = (TextView) findViewById(R.id.tv_title_ver);

		fragmentContainer = (FrameLayout) findViewById(R.id.setting_fragment_container);
		scrollView = (ScrollView) findViewById(R.id.setting_scroll_view);
		itemContainer = (LinearLayout) findViewById(R.id.setting_item_container);

		ViewGroup groupView = null;
		SettingRow currentGroup = null;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Group headers are 40dp high, with the text at the bottom, 12dp left padding and 5dp
		// bottom padding.
		LinearLayout.LayoutParams headParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 40.0F));

		int padding = DensityUtils.dp2px(this, 12.0F);
		int bottom = DensityUtils.dp2px(this, 5.0F);
		Drawable nextDrawable = ContextCompat.getDrawable(this, R.drawable.common_btn_next);
		// A copy of the shared setting table is taken so its entries can be added after all
		// predefined groups exist. It stays null when the table is missing or empty.
		Map<Integer, SettingItem> tmpSettings = null;
		if (DalterexSDK.settingTable != null) {
			if (DalterexSDK.settingTable.settings.size() > 0) {
				tmpSettings = new LinkedHashMap<>(DalterexSDK.settingTable.settings);
			}
		}
		for (SettingRow item : itemsById.values()) {
			if (item.rowType == SettingRow.SETTING_GROUP) {
				//分组
				groupView = new ConfigTableGroup(this);
				itemContainer.addView(groupView, params);
				if (!TextUtils.isEmpty(item.title)) {
					TextView nameHead = new TextView(this);
					nameHead.setText(item.title);
					nameHead.setTextColor(ContextCompat.getColor(this, R.color.color_font_normal_hit));
					nameHead.setBackgroundColor(ContextCompat.getColor(this, R.color.color_table_head_bg));
					nameHead.setPadding(padding, 0, 0, bottom);
					nameHead.setGravity(Gravity.BOTTOM);
					groupView.addView(nameHead, headParam);
				}
				item.groupView = groupView;
				currentGroup = item;
			} else if (item.rowType == SettingRow.SETTING_ITEM) {
				//分组项
				List<SettingRow> children = childItemsByGroup.get(currentGroup.pos);
				if (null == children) {
					children = new ArrayList<>();
					childItemsByGroup.put(currentGroup.pos, children);
				}
				children.add(item);

				ConfigTableView tableView = new ConfigTableView(this);
				tableView.setName(item.title);
				tableView.setHint(item.hint);
				tableView.setBackgroundResource(R.drawable.row_selector_bg_radius0);
				tableView.setType(item.controlType);
				LinearLayout.LayoutParams tableParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Control type selects the interaction. Type 0 opens dialogs through
				// itemClickListener and shows the next arrow, 1 toggles through
				// switchClickListener, and 4 gets a 56dp row with slider icons.
				if (item.controlType == 0) {
					tableView.setOnClickListener(itemClickListener);
					tableView.setNextIcon(nextDrawable);
				} else if (item.controlType == 1) {
					tableView.setOnClickListener(switchClickListener);
				} else if (item.controlType == 4) {
					tableParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 56.0F));
					tableView.setSeekBarLeftIcon(item.leftIconRes);
					tableView.setSeekBarRightIcon(item.rightIconRes);
				}
				item.view = tableView;
				// The tag carries the setting id; every click listener reads it back as an
				// Integer.
				tableView.setTag(item.pos);
				groupView.addView(tableView, tableParam);
			}
		}
		if (null != tmpSettings) {
			if (tmpSettings.size() > 0) {
				for (Map.Entry<Integer, SettingItem> entry : tmpSettings.entrySet()) {
					SettingItem settingItem = entry.getValue();
					// Hidden table entries get no row at all.
					if (!settingItem.isVisible()) continue;
					// An entry is placed in the group named by its index. groupView is set only on
					// group rows, so an index naming an item row or an unknown id falls back to
					// the advance group. For example, index 9001 goes under the image group, while
					// 201 or 555 goes under the advance group.
					SettingRow sr = itemsById.get(settingItem.index);
					ConfigTableGroup group = (ConfigTableGroup) ((sr != null) ? sr.groupView : null);
					if (group == null) {
						SettingRow advanceRow = itemsById.get(9002);
						// The advance group 9002 is put unconditionally in initItems, so this
						// lookup finds it.
						Objects.requireNonNull(advanceRow);
						group = (ConfigTableGroup) advanceRow.groupView;
					}
					// The map key, not settingItem.index, becomes the new row's tag and therefore
					// its setting id.
					addExtraItem(entry.getKey(), settingItem, group, nextDrawable);
				}
			}
		}

		// bottom spacing
		View bottomSpace = new View(this);
		// groupView is the last group created, so the 20dp spacer ends up at the bottom of the
		// list.
		groupView.addView(bottomSpace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 20.0F)));
	}

	/**
	 * Dynamically add some items which not predefined in {@link #itemsById}.
	 *
	 * @param id setting item id
	 * @param settingItem setting item
	 * @param group group view to add new item
	 */
	public final void addExtraItem(int id, SettingItem settingItem, ConfigTableGroup group, Drawable nextDrawable) {
		ConfigTableView tableView = new ConfigTableView(this);
		// min and max hold string resource ids for the title and hint when they are not -1. When
		// they are -1, the onLabel and offLabel texts are shown as they are.
		tableView.setName(settingItem.min != -1 ? getString(settingItem.min) : settingItem.onLabel);
		tableView.setHint(settingItem.max != -1 ? getString(settingItem.max) : settingItem.offLabel);
		tableView.setBackgroundResource(R.drawable.row_selector_bg_radius0);
		int displayType = settingItem.getDisplayType();
		tableView.setType(displayType);
		LinearLayout.LayoutParams tableParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Display type 0 is an option row that opens the generic dialog. currentValue 255 disables
		// it, -1 leaves the text empty, and any other value indexes values for the label;
		// currentValue 2, for example, shows the translated values[2].
		if (displayType == 0) {
			tableView.setOnClickListener(itemClickListener);
			tableView.setNextIcon(nextDrawable);
			if (settingItem.currentValue == 255) {
				tableView.setTableViewDisable(true, 0);
			} else if (settingItem.currentValue != -1) {
				tableView.setText(LabelTranslator.translate(settingItem.values[settingItem.currentValue], device.devType));
			}
		} else if (displayType == 6) {
			tableView.setOnClickListener(edogClickListener);
			tableView.setNextIcon(nextDrawable);
		} else if (displayType == 1) {
			int val = settingItem.currentValue;
			if (val == 255) {
				tableView.setTableViewDisable(true, 0);
			} else {
				tableView.setChecked(val == 1);
			}
			tableView.setOnClickListener(switchClickListener);
		}
		tableView.setTag(id);
		// These rows have no SettingRow, so updateViews never touches them; only
		// refreshTableLabels updates them.
		tableViews.add(tableView);

		group.addView(tableView, tableParam);
	}

	/**
	 * Refreshes label texts in the setting router, then shows the values already cached in
	 * device.params. It then starts LoadSettingsTask, which queries the device and repeats both
	 * view updates when it finishes.
	 */
	public final void refreshAll() {
		cameraService.deviceRouter.settingRouter.updateLabels(device);
		updateViews();
		refreshTableLabels();
		new LoadSettingsTask(this).execute();
	}

	/**
	 * Turns the speaker volume and movie exposure rows into 84dp sliders when the device supplies
	 * option lists; otherwise they stay dialog rows. Each option is worth 10 progress units:
	 * progress 37 shows label 3, and releasing the thumb saves option 3 and snaps it to 30.
	 */
	public final void setupSeekBars() {
		int motionHeight = DensityUtils.dp2px(this, 84.0F);
		if (speakerVolumeItem.view != null) {
			boolean modified = false;
			if (device != null) {
				String[] speakerItems = deviceParams.voiceSpeakerOptions;
				// The speaker slider needs more than two options and a non-empty first entry.
				// Three options give a 0 to 20 range, which updateViews sets.
				if (speakerItems != null && speakerItems.length > 2) {
					String firstLabel = speakerItems[0];
					if (StringUtils.isNotEmpty(firstLabel)) {
						ConfigTableView speakerVolumeView = speakerVolumeItem.view;
						// Removes the dialog listener so tapping the row does not also open the
						// option list.
						speakerVolumeView.setOnClickListener(null);
						ViewGroup.LayoutParams lp = speakerVolumeView.getLayoutParams();
						lp.height = motionHeight;
						speakerVolumeView.setLayoutParams(lp);
						speakerVolumeView.setType(4);
						speakerVolumeView.setSeekBarLeftIcon(speakerVolumeItem.leftIconRes);
						speakerVolumeView.setSeekBarRightIcon(speakerVolumeItem.rightIconRes);
						speakerVolumeView.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								// The label follows the thumb while dragging, translated for this
								// device type; the value is sent only on release.
								speakerVolumeView.setText(LabelTranslator.translate(deviceParams.voiceSpeakerLabels[progress / 10], deviceType));
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								// Integer division turns the progress into an option index. That
								// index is sent, and the thumb is then rounded down to that
								// option's step.
								saveSettingValue(209, seekBar.getProgress() / 10);
								seekBar.setProgress(seekBar.getProgress() / 10 * 10);
							}
						});
						modified = true;
					}
				}
			}
			// Without a slider, the row opens the option dialog on tap.
			if (!modified) {
				speakerVolumeItem.view.setOnClickListener(itemClickListener);
			}
		}

		// The exposure slider is skipped when the row has no view or when device.sp matches the
		// listed string; in those cases the row keeps the dialog.
		if (movieExposureItem.view != null && !"JIUDI".equalsIgnoreCase(device.sp)) {
			boolean modified = false;
			if (device != null) {
				String[] movieItems = deviceParams.movieExposureOptions;
				// Any non-empty exposure option list is enough here, unlike the stricter speaker
				// condition.
				if (movieItems != null && movieItems.length > 0) {
					ConfigTableView movieExposureView = movieExposureItem.view;
					movieExposureView.setOnClickListener(null);
					ViewGroup.LayoutParams lp = movieExposureView.getLayoutParams();
					lp.height = motionHeight;
					movieExposureView.setLayoutParams(lp);
					movieExposureView.setType(4);
					movieExposureView.setSeekBarLeftIcon(movieExposureItem.leftIconRes);
					movieExposureView.setSeekBarRightIcon(movieExposureItem.rightIconRes);
					movieExposureView.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// Exposure labels are shown untranslated while dragging.
							movieExposureView.setText(deviceParams.movieExposureLabels[progress / 10]);
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							saveSettingValue(210, seekBar.getProgress() / 10);
							seekBar.setProgress(seekBar.getProgress() / 10 * 10);
						}
					});
					modified = true;
				}
			}
			if (!modified) {
				movieExposureItem.view.setOnClickListener(itemClickListener);
			}
		}
	}

	/**
	 * click listener of the e-dog setting item
	 */
	public final View.OnClickListener edogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = ((Integer) v.getTag());
			// Looks up the table entry by the row's tag. Only the entry with the listed title
			// opens its page, and only when the device's command map has an e-dog sender; the cast
			// expects cmdMap to be an EDogMenu.
			SettingItem item = DalterexSDK.settingTable.settings.get(position);
			if (item != null) {
				if (item.title.equals("setting.ruicam.edgo")) {
					EDogMenu cmdMap = (EDogMenu) device.cmdMap;
					if (cmdMap.eDogSender != null) {
						currentFragment = new RuiCamEDogSettingFragment().setup(CameraSettingActivity.this, device);
						attachFragment(currentFragment);
					}
				}
			}
		}
	};

	/**
	 * click listener of setting items
	 */
	public final View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			SettingItem item =
					(DalterexSDK.settingTable != null) ? DalterexSDK.settingTable.settings.get(position) : null;
			// Table-driven settings are checked first. Any id with a loaded table value uses the
			// generic dialog, even if a predefined case below has the same id.
			if (item != null && item.currentValue != -1) {
				showOptionDialog(position, item.currentValue, item.values);
				return;
			}
			switch (position) {
				case 14:
					showOptionDialog(14,
							deviceParams.videoEncode, deviceParams.videoEncodeLabels);
					break;
				case 101:
					showConfirmAction(101);
					break;
				case 102:
					showConfirmAction(102);
					break;
				case 201: {
					String[] items = deviceParams.videoGraphicQCLabels;
					int selected = 0;
					// Converts the stored resolution index into a position in the options list.
					// With option indexes 3, 5 and 7 and a current index of 7, selected becomes 2;
					// if no option matches, selected ends equal to the list size.
					for (DeviceParamInfo.RecordResolutionInfo info : deviceParams.videoGraphicQCOptions) {
						if (info.index == deviceParams.videoGraphicQC.index) {
							break;
						} else {
							selected++;
						}
					}
					showOptionDialog(201, selected, items);
					break;
				}
				case 202:
					showOptionDialog(202,
							deviceParams.gSensor, deviceParams.gSensorLabels);
					break;
				case 203:
					showOptionDialog(203,
							deviceParams.parkingSensor, deviceParams.parkingSensorLabels);
					break;
				case 204:
					showOptionDialog(204, deviceParams.captureQuality, deviceParams.captureQualityLabels);
					break;
				case 205:
					showOptionDialog(205,
							deviceParams.recordFileDuration, deviceParams.recordFileDurationLabels);
					break;
				case 207:
					showOptionDialog(207,
							deviceParams.timelapseRecDuration,
							deviceParams.timelapseRecDurationLabels);
					break;
				case 208:
					showOptionDialog(208,
							deviceParams.antiFlicker, deviceParams.antiFlickerLabels);
					break;
				case 209:
					showOptionDialog(209,
							deviceParams.voiceSpeaker, deviceParams.voiceSpeakerLabels);
					break;
				case 210:
					showOptionDialog(210,
							deviceParams.movieExposure, deviceParams.movieExposureLabels);
					break;
				case 211:
					showOptionDialog(211,
							deviceParams.timelapseRecFrameRate,
							deviceParams.timelapseRecFrameRateLabels);
					break;
				case 213:
					showOptionDialog(213,
							deviceParams.formateType, deviceParams.formateTypeLabels);
					break;
				case 214:
					showOptionDialog(214,
							deviceParams.devWorkMode, deviceParams.devWorkModeLabels);
					break;
				case 215:
					showOptionDialog(215,
							deviceParams.micSensitivity, deviceParams.micSensitivityLabels);
					break;
				case 216:
					showOptionDialog(216, deviceParams.screenLight,
							deviceParams.screenLightLabels);
					break;
				case 217:
					showOptionDialog(217,
							deviceParams.autoScreenSaverDuration,
							deviceParams.autoScreenSaverDurationLabels);
					break;
				case 218:
					showOptionDialog(218, deviceParams.autoPowerOffDuration,
							deviceParams.autoPowerOffDurationLabels);
					break;
				case 219:
					showOptionDialog(219, deviceParams.displayMode, deviceParams.displayModeLabels);
					break;
				case 220:
					showOptionDialog(220,
							deviceParams.captureResolution, deviceParams.captureResolutionLabels);
					break;
				case 221:
					// Parking mode needs external power. powerSupplyMode 0 shows the quick video
					// error toast and opens no dialog.
					if (deviceParams.powerSupplyMode == 0) {
						showToast(R.string.setting_table_name_qucikvideo_err);
						Logger.log(TAG, "powerSupplyMode is:" + deviceParams.powerSupplyMode);
						break;
					}
					// Outside the two listed app modes a warning confirm comes first, and
					// onConfirmClicked then opens the same option dialog.
					if (DalterexSDK.appMode != AppMode.peztio && DalterexSDK.appMode != AppMode.navycrest) {
						showConfirmAction(221);
					} else {
						showOptionDialog(221,
								deviceParams.parkMode, deviceParams.parkModeLabels);
					}
					break;
				case 222:
					showOptionDialog(222, deviceParams.videoOsdItem,
							deviceParams.videoOsdItemLabels);
					break;
				case 223:
					showOptionDialog(223, deviceParams.gestureSensor,
							deviceParams.gestureSensorLabels);
					break;
				case 224:
					showOptionDialog(224, deviceParams.speedUnit,
							deviceParams.speedUnitLabels);
					break;
				case 225:
					showOptionDialog(225,
							deviceParams.formateTimeDuration, deviceParams.formateTimeDurationLabels);
					break;
				case 226:
					showOptionDialog(226, deviceParams.theme, deviceParams.themeLabels);
					break;
				case 228: {
					String[] adasItemLabels = deviceParams.adasItemLabels;
					showOptionDialog(228, deviceParams.adasItem, adasItemLabels);
					break;
				}
				case 229: {
					// With a non-zero voltage reading and labels, the voltage sub-page opens;
					// otherwise the voltage level is picked from a dialog.
					if (isVoltageSupported(deviceParams)) {
						currentFragment = new VoltageLevelFragment().setup(CameraSettingActivity.this, cameraService, device);
						attachFragment(currentFragment);
						setToolbarTitle(getString(R.string.setting_table_name_voltage));
					} else {
						String[] voltageLabels = deviceParams.voltageLabels;
						showOptionDialog(229, deviceParams.voltageIndex, voltageLabels);
					}
					break;
				}
				case 230:
					showOptionDialog(230, deviceParams.language, deviceParams.languageLabels);
					break;
				case 231:
					showOptionDialog(231,
							deviceParams.drivingFatigueDuration, deviceParams.drivingFatigueDurationLabels);
					break;
				case 232:
					showOptionDialog(232,
							deviceParams.captureExposure, deviceParams.captureExposureLabels);
					break;
				case 233:
					showOptionDialog(233,
							deviceParams.captureSharpness, deviceParams.captureSharpnessLabels);
					break;
				case 234:
					showOptionDialog(234,
							deviceParams.captureISO, deviceParams.captureISOLabels);
					break;
				case 235:
					showOptionDialog(235,
							deviceParams.captureOSDItem, deviceParams.captureOSDItemLabels);
					break;
				case 236:
					showOptionDialog(236,
							deviceParams.captureWhiteBalance, deviceParams.captureWhiteBalanceLabels);
					break;
				case 237:
					showOptionDialog(237,
							deviceParams.motionDetect, deviceParams.motionDetectLabels);
					break;
				case 238:
					showOptionDialog(238,
							deviceParams.timeZone, deviceParams.timeZoneLabels);
					break;
				case 239:
					showOptionDialog(239, deviceParams.videoFileFormat,
							deviceParams.videoFileFormatLabels);
					break;
				case 240:
					showOptionDialog(240, deviceParams.timeFormat, deviceParams.timeFormatLabels);
					break;
				case 241:
					showOptionDialog(position, deviceParams.slowMotionPlay, deviceParams.slowMotionPlayLabels);
					break;
				case 242:
					showOptionDialog(position, deviceParams.screenSaverMode, deviceParams.screenSaverModeLabels);
					break;
				case 243:
					showOptionDialog(position, deviceParams.hourClock, deviceParams.hourClockLabels);
					break;
				case 244:
					showOptionDialog(position, deviceParams.bitRate, deviceParams.bitRateLabels);
					break;
				case 245:
					showOptionDialog(position, deviceParams.videoColor, deviceParams.videoColorLabels);
					break;
				case 246:
					showOptionDialog(position, deviceParams.bsd, deviceParams.bsdLabels);
					break;
				case 247:
					showOptionDialog(position, deviceParams.bsdVoiceMode, deviceParams.bsdVoiceModeLabels);
					break;
				case 248:
					showOptionDialog(position, deviceParams.hudMode, deviceParams.hudModeLabels);
					break;
				case 249:
					showOptionDialog(position, deviceParams.scene, deviceParams.sceneLabels);
					break;
				case 301: {
					currentFragment = new SettingEdogRadarFragment()
							.setup(CameraSettingActivity.this, cameraService, device, deviceCapability, cmdSender);
					attachFragment(currentFragment);
					setToolbarTitle(getString(R.string.setting_table_name_edog_radar));
					break;
				}
				case 8000: {
					currentFragment = new SettingDeviceAccountFragment()
							.setup(CameraSettingActivity.this, cameraService, device, SettingDeviceAccountFragment.SETTING_NAME);
					attachFragment(currentFragment);
					setToolbarTitle(getString(R.string.device_setting_wifi_name));
					break;
				}
				case 8001: {
					currentFragment = new SettingDeviceAccountFragment()
							.setup(CameraSettingActivity.this, cameraService, device, SettingDeviceAccountFragment.SETTING_PASSWORD);
					attachFragment(currentFragment);
					setToolbarTitle(getString(R.string.device_setting_wifi_password));
					break;
				}
				case 8002: {
					// Tapping the firmware row copies the full version string to the clipboard.
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setPrimaryClip(ClipData.newPlainText("text", device.version));
					showTextToast(getString(R.string.comm_msg_copy_success));
					break;
				}
				case 8003: {
					currentFragment = new QRCodeFragment().withArgs(CameraSettingActivity.this, device);
					attachFragment(currentFragment);
					setToolbarTitle(getString(R.string.setting_table_name_qrcode));
					break;
				}
				default:
					break;
			}
		}
	};
	/**
	 * Sends 1 when the view reports checked at click time, and 0 otherwise. For predefined
	 * switches, saveSettingValue reads isChecked again in its background step instead of using
	 * this value.
	 */
	public final View.OnClickListener switchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			saveSettingValue(position, ((ConfigTableView) v).isChecked() ? 1 : 0);
		}
	};

	public void setToolbarTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Show a confirm dialog box or options dialog.<br>
	 * This is a kind of warning dialog.
	 * {@link #onConfirmClicked(CommonDialog, int, int, View)} is called when the user
	 * click confirm button in the dialog.
	 *
	 * @param settingId setting item id
	 */
	@SuppressLint("StringFormatInvalid")
	public final void showConfirmAction(int settingId) {
		// For multiple storages, cards with status 2 are not counted. With more than one counted
		// card the user first picks a card under the pseudo id 227 with nothing preselected. With
		// one counted card targetIndex is that card's own index, and with none it stays 0.
		if (settingId == 101) {
			if (device.params.hasMultiStorage()) {
				int available = 0;
				int targetIndex = 0;
				for (int i = 0; i < device.params.storageList.size(); i++) {
					int status = device.params.storageList.get(i).getStatus(device);
					if (status != 2) {
						available++;
						// The card's index is a string and is parsed here, so a non-numeric index
						// throws and leaves the handler.
						targetIndex = Integer.parseInt(device.params.storageList.get(i).index);
					}
				}
				// With card statuses 2, 0, 2 only the middle card counts, so the confirm goes
				// straight to that card's index.
				if (available > 1) {
					// The picker lists every label in sdcardLabels, including cards whose status
					// is 2.
					String[] tmp = new String[device.params.sdcardLabels.length];
					for (int i = 0; i < device.params.sdcardLabels.length; i++) {
						tmp[i] = LabelTranslator.translate(device.params.sdcardLabels[i], deviceType);
					}
					// let the user pick the card to format
					showOptionDialog(227, -1, tmp);
				} else {
					String msg =
							String.format(getString(R.string.storage_con_dev_sdcard_format_confirm), "");
					showConfirmDialog(101, msg, targetIndex);
				}
			} else {
				String msg =
						String.format(getString(R.string.storage_con_dev_sdcard_format_confirm), "");
				// Single-storage devices always format target 1.
				showConfirmDialog(101, msg, 1);
			}
		} else if (settingId == 102) {
			String msg = getString(R.string.reset_system_cfg_confirm);
			// -1 passes no target; only formatting uses the value.
			showConfirmDialog(102, msg, -1);
		} else if (settingId == 221) {
			String msg = getString(R.string.setting_table_name_parking_mode_warn);
			showConfirmDialog(221, msg, -1);
		}
	}

	/**
	 * Show a option dialog.
	 *
	 * @param settingId setting item id
	 * @param selected currently selected value index
	 * @param labels item labels
	 */
	public final void showOptionDialog(int settingId, int selected, final String... labels) {
		List<String> dataList = new ArrayList<>(labels.length);
		// Labels are translated with the service's static devType; the language list (230) is
		// shown exactly as the device sends it.
		if (settingId != 230) {
			for (int i = 0; i < labels.length; i++) {
				dataList.add(LabelTranslator.translate(labels[i], CameraService.devType));
			}
		} else {
			// language labels are not translated
			dataList = Arrays.asList(labels);
		}
		BottomSelectDialog dialog =
				new BottomSelectDialog(this, (sheetDialog, items, which) ->
				onOptionSelected(settingId, sheetDialog, items, which), selected, dataList);
		dialog.show(this);
	}

	private void onOptionSelected(int settingId, BottomSelectDialog dialog,
								   List<String> items, int which) {
		// The dialog is dismissed first, so it closes while the save is still running.
		dialog.dismiss();
		saveSettingValue(settingId, which);
	}

	/**
	 * Send the selected value of a setting item to the device and refresh the views.
	 *
	 * @param settingId setting item id
	 * @param value selected value
	 */
	public final void saveSettingValue(int settingId, int value) {
		// -1 passes this check; only values below -1 are dropped without sending anything.
		if (value < -1) {
			return;
		}
		// The id is handed to the task as its argument, while value is captured by the inner
		// class.
		new BackgroundTask<Integer, Integer>(settingId) {
			public int requestId = -1;

			@Override
			public Integer doInBackground(Integer id) {
				requestId = id;
				SettingItem item =
						(DalterexSDK.settingTable != null) ? DalterexSDK.settingTable.settings.get(id) : null;
				// Table-driven ids send the raw value through the generic item action.
				if (item != null && item.currentValue != -1) {
					return cmdSender.setSimpleItemAction(id, device, value).code;
				}
				int intValue = id;
				switch (intValue) {
					case 4:
						// Switch cases ignore value and read the row's checked state directly; id
						// 4, for example, sends the microphone view's state. These reads happen
						// when the background step runs.
						return cmdSender.setVoiceMicrophoneSetting(device, itemsById.get(4).view.isChecked()).code;
					case 5:
						return cmdSender.setVideoWideDynamic(device, itemsById.get(5).view.isChecked()).code;
					case 6:
						return cmdSender.setVideoMotionCheck(device, itemsById.get(6).view.isChecked()).code;
					case 7:
						return cmdSender.setVideoAutoRecord(device, itemsById.get(7).view.isChecked()).code;
					case 9:
						// quick video is not available without external power
						if (device.params.powerSupplyMode == 0) {
							// -2 is a local code that onPostExecute maps to the quick video error
							// toast instead of the generic failure toast.
							return -2;
						}
						return cmdSender.setTimelapseRecMode(device, itemsById.get(9).view.isChecked()).code;
					case 10:
						return cmdSender.setVideoWatermark(device, itemsById.get(10).view.isChecked()).code;
					case 11:
						return cmdSender.setVideoHorMirror(device, itemsById.get(11).view.isChecked()).code;
					case 12:
						return cmdSender.setVideoVerFlip(device, itemsById.get(12).view.isChecked()).code;
					case 13:
						return cmdSender.setVideoAllMirror(device, itemsById.get(13).view.isChecked()).code;
					case 14:
						return cmdSender.setVideoEncode(device, value).code;
					case 15:
						return cmdSender.setVTone(device, itemsById.get(15).view.isChecked()).code;
					case 16:
						return cmdSender.setTiltSnapshoot(device, itemsById.get(16).view.isChecked()).code;
					case 17:
						return cmdSender.setPowerSave(device, itemsById.get(17).view.isChecked()).code;
					case 18:
						return cmdSender.setRecOsdSpeed(device, itemsById.get(18).view.isChecked()).code;
					case 19:
						return cmdSender.setParkProtect(device, itemsById.get(19).view.isChecked()).code;
					case 20:
						return cmdSender.setAntiProtect(device, itemsById.get(20).view.isChecked()).code;
					case 21:
						return cmdSender.setStartUpVoice(device, itemsById.get(21).view.isChecked()).code;
					case 22:
						return cmdSender.setPowerOffVoice(device, itemsById.get(22).view.isChecked()).code;
					case 23:
					case 27:
					case 28:
					case 29:
					case 30:
					case 36:
						// Several switch ids share one generic switch command that receives the id
						// itself.
						return cmdSender.setNormalSwitchAction(id, device, itemsById.get(id).view.isChecked()).code;
					case 24:
						return cmdSender.setSnapshotAssociateVideo(device, itemsById.get(24).view.isChecked()).code;
					case 25:
						return cmdSender.setLDWS(device, itemsById.get(25).view.isChecked()).code;
					case 26:
						return cmdSender.setFCWS(device, itemsById.get(26).view.isChecked()).code;
					case 31:
						return cmdSender.setEmotionTip(device, itemsById.get(31).view.isChecked()).code;
					case 32:
						return cmdSender.setEDogVoice(device, itemsById.get(32).view.isChecked()).code;
					case 33:
						return cmdSender.setVoiceSpeakerSwitch(device, itemsById.get(33).view.isChecked()).code;
					case 34:
						return cmdSender.setVoiceCtrlSwitch(device, itemsById.get(34).view.isChecked()).code;
					case 35:
						return cmdSender.setAdas(device, itemsById.get(35).view.isChecked()).code;
					case 38:
					case 39:
					case 43:
					case 44:
					case 45:
					case 46:
					case 47:
					case 48:
					case 49:
						return cmdSender.setNormalSwitchAction(id, device, itemsById.get(id).view.isChecked()).code;
					case 40:
						// Rear mirror sends value rather than the checked state, unlike the other
						// switch ids.
						return cmdSender.setRearMirror(device, value).code;
					case 41:
						return cmdSender.setHeadLightAlert(device, itemsById.get(41).view.isChecked()).code;
					case 42:
						return cmdSender.setFormattingAlert(device, itemsById.get(42).view.isChecked()).code;
					case 201:
						return cmdSender.setVideoQuality(device, value).code;
					case 202:
						return cmdSender.setSnapshotSensor(device, value).code;
					case 203:
						return cmdSender.setParkingSensorLevel(device, value).code;
					case 204:
						return cmdSender.setSnapshotImageQuality(device, value).code;
					case 205:
						return cmdSender.setVideoRecordFileDuration(device, value).code;
					case 207:
						return cmdSender.setTimelapseRecDuration(device, value).code;
					case 208:
						return cmdSender.setAntiFlicker(device, value).code;
					case 209:
						return cmdSender.setVoiceSpeakerLevel(device, value).code;
					case 210:
						return cmdSender.setMovieExposure(device, value).code;
					case 211:
						return cmdSender.setTimelapseRecFrameRate(device, value).code;
					case 213:
						return cmdSender.setFormatType(device, value).code;
					case 214:
						return cmdSender.setDevWorkMode(device, value).code;
					case 215:
						return cmdSender.setMicRecordSentivity(device, value).code;
					case 216:
						return cmdSender.setScreenLight(device, value).code;
					case 217:
						return cmdSender.setIntoScreenSaverDuration(device, value).code;
					case 218:
						return cmdSender.setAutoPowerOffDuration(device, value).code;
					case 219:
						return cmdSender.setTvMode(device, value).code;
					case 220:
						return cmdSender.setSnapshotImageRes(device, value).code;
					case 221:
						return cmdSender.setParkingModel(device, value).code;
					case 222:
						return cmdSender.setVideoWaterOsdItem(device, value).code;
					case 223:
						return cmdSender.setSnapshotGesture(device, value).code;
					case 224:
						return cmdSender.setUnitSpeed(device, value).code;
					case 225:
						return cmdSender.setFormatTimeDuration(device, value).code;
					case 226:
						return cmdSender.setDevTheme(device, value).code;
					case 227:
						// selecting the card to format
						if ("M9".equalsIgnoreCase(device.model) && "FISANG".equalsIgnoreCase(device.brand)) {
							// For one model and brand pair the chosen card is sent to the device.
							// All other devices return 0 without sending anything and go straight
							// to the confirm step.
							return cmdSender.setSelectSdCard(device, value).code;
						}
						return 0;
					case 228:
						return cmdSender.setAdasItem(device, value).code;
					case 229:
						return cmdSender.setParkingVoltageLevelSaving(device, value).code;
					case 230:
						return cmdSender.setDevLanguage(device, value).code;
					case 231:
						return cmdSender.setDrivingFatigueDuration(device, value).code;
					case 238:
						return cmdSender.setDevTimeZone(device, value).code;
					case 239:
						return cmdSender.setVideoFileFormat(device, value).code;
					case 240:
						return cmdSender.setDevTimeFormat(device, value).code;
					case 429:
					case 430:
					case 431:
					case 432:
						return cmdSender.setNormalSwitchAction(id, device, itemsById.get(id).view.isChecked()).code;
					default:
						// Ids with no case, such as 232 to 237 or 241 to 249, use the generic item
						// action with value.
						return cmdSender.setNormalItemAction(id, device, value).code;
				}
			}

			@Override
			public void onPostExecute(Integer result) {
				// Nothing touches views once the screen is destroyed.
				if (CameraSettingActivity.this.isPageDestroyed()) {
					return;
				}
				// Any non-zero code counts as a failure. A failure for resolution 201 is reported
				// as unsupported rather than as a save failure.
				if (result != 0) {
					if (requestId == 201) {
						showToast(R.string.comm_dev_unsupport);
					} else if (requestId == 9 && result == -2) {
						showToast(R.string.setting_table_name_qucikvideo_err);
					} else {
						showToast(R.string.comm_msg_save_failed);
					}
				} else if (requestId == 227) {
					DeviceSdCard card = device.params.storageList.get(value);
					showConfirmDialog(101,
							String.format(getString(R.string.storage_con_dev_sdcard_format_confirm), card.name),
							Integer.parseInt(card.index));
				}
				// Views are refreshed after both success and failure, so rows fall back to
				// device.params after a rejected change.
				if (isFinishing()) {
					return;
				}
				CameraSettingActivity.this.updateViews();
				refreshTableLabels();
			}
		}.execute();
	}

	/**
	 * Show a confirm dialog
	 *
	 * @param settingId setting item id
	 * @param msg message text in dialog
	 * @param value value passed to the confirm action
	 */
	public final void showConfirmDialog(int settingId, String msg, int value) {
		// A single-storage format is refused with a toast when the card is unplugged;
		// multi-storage devices go ahead.
		if (settingId == 101 && device.status.isTFUnPlugin() && !deviceParams.hasMultiStorage()) {
			showToast(R.string.storage_con_dev_sdcard_format_unplugin);
			return;
		}
		final CommonDialog dialog = DialogUtils.createConfirmDialog(this, msg, "showConfirmDialog");
		dialog.setNegativeText(getString(R.string.comm_btn_cancel));
		dialog.setPositiveText(getString(R.string.comm_btn_confirm));
		// value is carried to the confirm handler; for 101 it is the card index to format.
		dialog.setPositiveListener(v -> onConfirmClicked(dialog, settingId, value, v));
		dialog.show(this);
	}

	/**
	 * Confirm button of confirm dialog clicked
	 *
	 * @param dialog confirm dialog
	 * @param settingId setting item id
	 * @param targetIndex target sd card index,only valid when format sd card
	 * @param v the confirm button view.
	 */
	private void onConfirmClicked(CommonDialog dialog, int settingId, int targetIndex, View v) {
		dialog.dismiss();
		if (settingId == 101) {
			formatSdcard(targetIndex);
		} else if (settingId == 102) {
			restoreFactorySettings();
		} else if (settingId == 221) {
			// Confirming the parking warning leads to the same option dialog that the listed app
			// modes open directly.
			String[] items = deviceParams.parkModeLabels;
			showOptionDialog(221, deviceParams.parkMode, items);
		}
	}

	/**
	 * A return of -1 keeps the parking mode row hidden in updateViews. For the two listed app
	 * modes with API type 3 and powerSupplyMode 0, option 0 is shown whatever mode is stored; a
	 * stored 2, for example, appears as option 0.
	 */
	public final int resolveParkMode() {
		if (this.deviceParams.parkMode == -1) {
			return -1;
		}
		if ((DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gocam) &&
				device.devApiType == 3 && this.deviceParams.powerSupplyMode == 0) {
			return 0;
		}
		return this.deviceParams.parkMode;
	}

	/**
	 * Returns -1 to hide the parking sensor row when it cannot apply. For the two listed app
	 * modes, API type 2 hides it while park protect is 0, and API type 3 with a known model hides
	 * it unless power mode and park mode are both 1.
	 */
	public final int resolveParkingSensor() {
		if (deviceParams.parkingSensor == -1) {
			return -1;
		}
		if (DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gocam) {
			if (device.devApiType == 2) {
				if (deviceParams.parkProtect == 0) {
					return -1;
				}
			} else if ((device.devApiType == 3) && !StringUtils.isEmpty(device.getModel())) {
				if (deviceParams.powerSupplyMode != 1 || deviceParams.parkMode != 1) {
					return -1;
				}
			}
		}
		return deviceParams.parkingSensor;
	}

	/**
	 * Feeds the rear mirror switch, where -1 hides the row. A device reporting one camera hides
	 * the switch even when rearMirror is 1.
	 */
	public final int resolveRearMirror() {
		if (deviceParams.rearMirror == -1) {
			return -1;
		}
		// rear mirror only applies with more than one camera
		int camNum = device.params.getCamCount(device);
		if (camNum <= 1) {
			return -1;
		} else {
			return deviceParams.rearMirror;
		}
	}

	/**
	 * Feeds the quick video duration option. For the two listed app modes with a known model, it
	 * hides the row (-1) without external power, with park mode 0, or with park mode 1 when there
	 * are at least four park mode options.
	 */
	public final int resolveQuickVideoDuration() {
		if (DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gocam) {
			String model = device.getModel();
			if (!StringUtils.isEmpty(model)) {
				if (model.equalsIgnoreCase("P100PRO") || model.equalsIgnoreCase("S100pro") || model.equalsIgnoreCase("S60")
						|| (model.equalsIgnoreCase("F666") && FlagParser.compareVersion(this.device.version, "F666_V1.00.18") >= 0)) {
					// The parking mode row is renamed for the listed models and firmware, as a
					// side effect of every updateViews call.
					parkingModeItem.view.setName(getString(R.string.setting_table_name_parking_rec_mode));
				}
				if (deviceParams.powerSupplyMode == 0) {
					return -1;
				}
				if (deviceParams.parkMode == 0) {
					return -1;
				}
				if (deviceParams.parkModeOptions != null && deviceParams.parkModeOptions.length >= 4 && deviceParams.parkMode == 1) {
					return -1;
				}
			}
		}
		return deviceParams.timelapseRecDuration;
	}

	/**
	 * Update ui from {@link #deviceParams}
	 */
	public final void updateViews() {
		// device.params is read again on each call, so changes made by the load or save tasks show
		// here.
		deviceParams = device.params;
		Logger.w(TAG, "updateViews mInfo");
		ConfigTableView recordResolution = recordResolutionItem.view;
		if (recordResolution != null) {
			if (deviceParams.videoGraphicQC != null && deviceParams.videoGraphicQCOptions != null &&
					!deviceParams.videoGraphicQCOptions.isEmpty()) {
				String[] qualityItem = deviceParams.videoGraphicQCLabels;
				int itemIndex = deviceParams.videoGraphicQC.index;
				// A negative stored index is treated as 0 before the lookup.
				if (itemIndex < 0) {
					itemIndex = 0;
				}
				int idx = 0;
				// Maps the stored index to a list position, as the click handler does. If nothing
				// matches, the stored index itself is used and clamped to the last label; index 9
				// with four labels shows label 3.
				for (DeviceParamInfo.RecordResolutionInfo i : deviceParams.videoGraphicQCOptions) {
					if (i.index == itemIndex) {
						itemIndex = idx;
						break;
					}
					idx++;
				}
				recordResolution.setText(qualityItem[itemIndex >= qualityItem.length ? qualityItem.length - 1 : itemIndex]);
				recordResolution.setVisibility(View.VISIBLE);
			} else {
				recordResolution.setVisibility(View.GONE);
			}
		}

		// Values in switchItems order. -1 hides the row, 255 disables it, and 1 checks it; any
		// other value shows an enabled, unchecked row.
		int[] switchContent =
				new int[]{deviceParams.emotionTip, deviceParams.dmsSwitch,
						deviceParams.gpsSyncTime, deviceParams.voiceCtrlSwitch,
						deviceParams.voiceSpeakerSwitch, deviceParams.edogSwitch,
						deviceParams.tiltSnapshootSwitch, deviceParams.antiProtect,
						deviceParams.parkProtect, deviceParams.osdSpeed,
						deviceParams.powerSaveSwitch, deviceParams.adasSwitch,
						deviceParams.fcwsSwitch, deviceParams.ldwsSwitch,
						deviceParams.snapshotVoiceMonitorSwitch, deviceParams.snapshotVoicePhoneSwitch,
						deviceParams.snapshotVoiceGsensorSwitch, deviceParams.snapshotVoiceGestureSwitch,
						deviceParams.gpsReadyVoiceSwitch, deviceParams.powerOffVoiceSwitch,
						deviceParams.startupVoiceSwitch, deviceParams.toneSwitch,
						deviceParams.voiceMicrophone, deviceParams.timelapseRecMode,
						deviceParams.videoOsd, deviceParams.horizontalMirrorMode,
						deviceParams.allMirrorMode, deviceParams.verticalMirrorMode,
						deviceParams.wdrSwitch, deviceParams.motionCheck,
						deviceParams.autoRecord, deviceParams.captureSequenceSwitch,
						deviceParams.captureAntiShakingSwitch, resolveRearMirror(),
						deviceParams.headLightAlert, deviceParams.formatAlert,
						deviceParams.phoneSyncDateSwitch, deviceParams.speedSnapshotSwitch, deviceParams.rearFirstPreviewSwitch, deviceParams.externalRecSwitch,
						deviceParams.vibrationRecSwitch, deviceParams.emrRecLockSwitch,
						deviceParams.logoOSDSwitch, deviceParams.preRecSwitch, deviceParams.delayRecSwitch,
						deviceParams.bsdVoiceSwitch, deviceParams.backCarSignalSwitch
				};
		for (int i = 0; i < switchItems.length; i++) {
			ConfigTableView tmpView = switchItems[i].view;
			if (tmpView != null) {
				tmpView.setChecked(switchContent[i] == 1);
				switchItems[i].view.setVisibility(switchContent[i] == -1 ? View.GONE : View.VISIBLE);
				if (switchContent[i] == 255) {
					ConfigTableView disabledView = switchItems[i].view;
					disabledView.setTableViewDisable(true, disabledView.type);
				} else {
					ConfigTableView enabledView = switchItems[i].view;
					enabledView.setTableViewDisable(false, enabledView.type);
				}
			}
		}
		// Wide dynamic visibility is decided by capability after the loop, overriding the -1 rule
		// for that row.
		wideDynamicItem.view.setVisibility(deviceCapability.supportsWideDynamic() ? View.VISIBLE : View.GONE);
		//Option content list
		int[] options =
				new int[]{resolveQuickVideoDuration(), deviceParams.micSensitivity,
						deviceParams.timelapseRecFrameRate, deviceParams.captureQuality,
						deviceParams.captureResolution, deviceParams.recordFileDuration,
						deviceParams.voiceSpeaker, deviceParams.movieExposure,
						deviceParams.videoEncode, deviceParams.gSensor,
						resolveParkingSensor(), deviceParams.antiFlicker,
						deviceParams.screenLight, deviceParams.autoScreenSaverDuration,
						deviceParams.autoPowerOffDuration, deviceParams.displayMode,
						resolveParkMode(), deviceParams.videoOsdItem,
						deviceParams.gestureSensor, deviceParams.speedUnit,
						deviceParams.theme, deviceParams.adasItem,
						deviceParams.voltageIndex, deviceParams.devWorkMode,
						deviceParams.formateType, deviceParams.formateTimeDuration,
						deviceParams.captureExposure, deviceParams.captureSharpness,
						deviceParams.captureISO, deviceParams.captureOSDItem, deviceParams.captureWhiteBalance,
						deviceParams.language, deviceParams.timeZone, deviceParams.drivingFatigueDuration,
						deviceParams.motionDetect, deviceParams.videoFileFormat, deviceParams.timeFormat,
						deviceParams.slowMotionPlay, deviceParams.screenSaverMode, deviceParams.hourClock,
						deviceParams.bitRate, deviceParams.videoColor, deviceParams.bsd, deviceParams.bsdVoiceMode,
						deviceParams.hudMode, deviceParams.scene};
		// Label lists in the same order as options; options[i] selects a label from
		// optionTextContainer[i].
		String[][] optionTextContainer = {
				deviceParams.timelapseRecDurationLabels,
				deviceParams.micSensitivityLabels,
				deviceParams.timelapseRecFrameRateLabels,
				deviceParams.captureQualityLabels,
				deviceParams.captureResolutionLabels,
				deviceParams.recordFileDurationLabels,
				deviceParams.voiceSpeakerLabels,
				deviceParams.movieExposureLabels ,
				deviceParams.videoEncodeLabels,
				deviceParams.gSensorLabels,
				deviceParams.parkingSensorLabels,
				deviceParams.antiFlickerLabels,
				deviceParams.screenLightLabels,
				deviceParams.autoScreenSaverDurationLabels,
				deviceParams.autoPowerOffDurationLabels,
				deviceParams.displayModeLabels,
				deviceParams.parkModeLabels,
				deviceParams.videoOsdItemLabels,
				deviceParams.gestureSensorLabels,
				deviceParams.speedUnitLabels,
				deviceParams.themeLabels,
				deviceParams.adasItemLabels,
				deviceParams.voltageLabels,
				deviceParams.devWorkModeLabels,
				deviceParams.formateTypeLabels,
				deviceParams.formateTimeDurationLabels,
				deviceParams.captureExposureLabels,
				deviceParams.captureSharpnessLabels ,
				deviceParams.captureISOLabels ,
				deviceParams.captureOSDItemLabels,
				deviceParams.captureWhiteBalanceLabels,
				deviceParams.languageLabels,
				deviceParams.timeZoneLabels,
				deviceParams.drivingFatigueDurationLabels,
				deviceParams.motionDetectLabels,
				deviceParams.videoFileFormatLabels,
				deviceParams.timeFormatLabels,
				deviceParams.slowMotionPlayLabels,
				deviceParams.screenSaverModeLabels,
				deviceParams.hourClockLabels,
				deviceParams.bitRateLabels,
				deviceParams.videoColorLabels,
				deviceParams.bsdLabels,
				deviceParams.bsdVoiceModeLabels,
				deviceParams.hudModeLabels,
				deviceParams.sceneLabels,
		};
		// Rows with no view are skipped. A value of -1 or a missing or empty label list hides the
		// row, and 255 shows it disabled with its old text. Any other value is clamped into range
		// and its translated label is shown; value 6 with four labels shows labels[3].
		for (int i = 0; i < options.length; i++) {
			if (optionItems[i].view == null) {
				continue;
			}
			if (options[i] == -1 || optionTextContainer[i] == null || optionTextContainer[i].length == 0) {
				optionItems[i].view.setVisibility(View.GONE);
				continue;
			}
			optionItems[i].view.setVisibility(View.VISIBLE);
			String[] labels = optionTextContainer[i];
			int content = options[i];
			if (content == 255) {
				ConfigTableView disabledView = optionItems[i].view;
				disabledView.setTableViewDisable(true, disabledView.type);
				continue;
			}
			ConfigTableView enabledView = optionItems[i].view;
			enabledView.setTableViewDisable(false, enabledView.type);
			if (content >= labels.length) {
				content = labels.length - 1;
			}
			if (content < 0) {
				content = 0;
			}
			optionItems[i].view.setText(LabelTranslator.translate(labels[content], deviceType));
		}
		//mic disable
		if (micSensitivityItem.view != null) {
			// Mic sensitivity is greyed out while the microphone is off, overriding the enabled
			// state set in the loop.
			ConfigTableView micView = micSensitivityItem.view;
			micView.setTableViewDisable(deviceParams.voiceMicrophone == 0 || deviceParams.micSensitivity == 255, micView.type);
		}

		if (sensorSensitivityItem.view != null) {
			// Sensor sensitivity is disabled in MOTO_WORK_MODE when tilt snapshot is off, and also
			// whenever gSensor is 255.
			boolean disable = (deviceParams.tiltSnapshootSwitch == 0
					&& deviceParams.devWorkMode == DeviceParamInfo.MOTO_WORK_MODE)
					|| deviceParams.gSensor == 255;
			ConfigTableView sensorView = sensorSensitivityItem.view;
			sensorView.setTableViewDisable(disable, sensorView.type);
		}
		if (powerSaveItem.view != null) {
			// Power save is disabled in CAR_WORK_MODE or when its switch value is 255.
			boolean disable = deviceParams.devWorkMode == DeviceParamInfo.CAR_WORK_MODE || deviceParams.powerSaveSwitch == 255;
			ConfigTableView powerSaveView = powerSaveItem.view;
			powerSaveView.setTableViewDisable(disable, powerSaveView.type);
		}

		// The language text is set again, untranslated, when the index is in range, replacing the
		// translated label from the loop.
		if (languageItem.view != null && languageItem.view.getVisibility() == View.VISIBLE
				&& deviceParams.language != 255 && deviceParams.language >= 0
				&& deviceParams.language < deviceParams.languageLabels.length) {
			languageItem.view.setText(deviceParams.languageLabels[deviceParams.language]);
		}

		// A supported voltage row shows the reading with a V suffix, for example 12.2V. It is made
		// visible even if the option loop hid it.
		if (voltageItem.view != null && isVoltageSupported(deviceParams)) {
			float voltage = deviceParams.voltage;
			voltageItem.view.setText(voltage == 0.0F ? "" : voltage + "V");
			voltageItem.view.setVisibility(View.VISIBLE);
		}

		// For the two listed app modes the quick video switch is always hidden, and the mirror and
		// flip switches are hidden with fewer than two cameras.
		if (DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gocam) {
			if (quickVideoItem.view != null) {
				quickVideoItem.view.setVisibility(View.GONE);
			}
			int camNum = device.params.getCamCount(device);
			if (camNum < 2) {
				horMirrorItem.view.setVisibility(View.GONE);
				verFlipItem.view.setVisibility(View.GONE);
			}
		}

		// hide groups without any visible item
		for (Integer groupId : childItemsByGroup.keySet()) {
			// This runs after all the visibility changes above so each group reflects the final
			// state. A group whose rows are all hidden disappears together with its header.
			boolean hasItem = false;
			for (SettingRow row : childItemsByGroup.get(groupId)) {
				if (row.view.getVisibility() == View.VISIBLE) {
					hasItem = true;
					break;
				}
			}
			itemsById.get(groupId).groupView.setVisibility(hasItem ? View.VISIBLE : View.GONE);
		}
		if (wifiNameItem.view != null) {
			String ssid = device.ssid;
			// The SSID is passed through FlagParser.ellipsize with a limit of 25 before display.
			wifiNameItem.view.setText(FlagParser.ellipsize(ssid, 25));
			wifiNameItem.view.setVisibility(deviceCapability.supportsWifiName() && DalterexSDK.appMode != AppMode.ibox ? View.VISIBLE : View.GONE);
			// Some app modes show the wifi name as display-only.
			if (DalterexSDK.appMode == AppMode.honourrobot || DalterexSDK.appMode == AppMode.pasens) {
				wifiNameItem.view.setTableViewOnlyShow(true);
			}
			if (DalterexSDK.appMode == AppMode.carpotato || DalterexSDK.appMode == AppMode.luzhitong) {
				wifiNameItem.view.setTableViewOnlyShow(true);
			}
		}

		if (wifiPasswordItem.view != null) {
			wifiPasswordItem.view.setVisibility(deviceCapability.supportsWifiPassword() && DalterexSDK.appMode != AppMode.ibox ? View.VISIBLE : View.GONE);
		}


		if (edogRadarItem.view != null) {
			edogRadarItem.view.setVisibility(deviceCapability.supportsEdogRadar() ? View.VISIBLE : View.GONE);
		}

		// The QR code row appears only when both iccid and imei are non-empty.
		boolean hasCardInfo = !StringUtils.isEmpty(device.params.iccid) && !StringUtils.isEmpty(device.params.imei);
		qrCodeItem.view.setVisibility(hasCardInfo ? View.VISIBLE : View.GONE);

		if (sdcardFormatItem.view != null) {
			sdcardFormatItem.view.setVisibility(deviceCapability.supportsSdcardFormat() ? View.VISIBLE : View.GONE);
			NumberFormat df2 = NumberFormat.getInstance();
			df2.setMaximumFractionDigits(2); // 设置最大小数位
			// Multi-storage devices list one line per card as name:free/total. Sizes are bytes
			// divided by 1024 three times, so 32212254720 bytes gives 30.
			if (deviceParams.hasMultiStorage()) {
				List<DeviceSdCard> sdCardList = device.params.storageList;
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < sdCardList.size(); i++) {
					DeviceSdCard sdCard = sdCardList.get(i);
					if (i > 0) {
						builder.append("\n");
					}
					builder.append(sdCard.name).append(":");
					double total = (double) sdCard.sdCapacity * 1.0 / 1024.00 / 1024.00 / 1024.00;
					double free = (double) sdCard.sdFree * 1.0 / 1024.00 / 1024.00 / 1024.00;
					String tout;
					if (sdCard.getStatus(device) == 0) {
						// When one figure is zero or less, the raw double is shown with -- in
						// place of the other. When both are positive they are formatted to at most
						// two decimals, so 12.3456 free of 29.7 shows 12.35GB/29.7GB.
						if (total <= 0.00 || free <= 0.00) {
							tout = (total <= 0.00) ? free + "GB/--" :
									((free <= 0.00) ? "--/" + total + "GB" : "");
						} else {
							tout = df2.format(free) + "GB" + "/" + df2.format(total) + "GB";
						}
					} else if (sdCard.getStatus(device) == 12) {
						tout = getString(R.string.comm_lable_sdcard_exp_simple);
					} else {
						tout = getString(R.string.comm_lable_sdcard_exp_simple);
					}
					builder.append(tout);
				}
			    sdcardFormatItem.view.setText(builder.toString());
			} else if (!device.status.isStorageCanWork()) {
				//工作状态不正常
				if (device.status.isTFExpNeedFormat()) {
					sdcardFormatItem.view.setText(getString(R.string.comm_lable_sdcard_exp_simple));
				} else {
					sdcardFormatItem.view.setText(getString(R.string.comm_lable_sdcard_exp_simple));
				}
			} else { //工作状态正常
				// The single-storage total comes from device.sdCapacity and the free space from
				// deviceParams.sdFree. When both are zero, the text is left empty.
				double total = (double) device.sdCapacity * 1.0 / 1024.00 / 1024.00 / 1024.00;
				double free = (double) deviceParams.sdFree * 1.0 / 1024.00 / 1024.00 / 1024.00;
				if (total == 0 && free == 0) {
					sdcardFormatItem.view.setText("");
				} else {
					String tout = String.format(getString(R.string.comm_lable_sdcard_space_all), "--", "--");
					// When only one figure is positive, -- replaces the other. When both are
					// positive, free and total are shown through the space format string.
					if (total <= 0.00 || free <= 0.00) {
						tout = (total <= 0.00) ?
								String.format(getString(R.string.comm_lable_sdcard_space_all), df2.format(free) + "GB", "--") :
								((free <= 0.00) ?
										String.format(getString(R.string.comm_lable_sdcard_space_all), "--", df2.format(total) + "GB") :
										tout);
					} else {
						tout = String.format(getString(R.string.comm_lable_sdcard_space_all), df2.format(free) + "GB", df2.format(total) + "GB");
					}
					sdcardFormatItem.view.setText(tout);
				}
			}
		}
		if (firmwareVersionItem.view != null) {
			// The firmware row shows only with the capability and a non-empty version, and is
			// display-only. 25 characters is the cut-off between text and hint.
			firmwareVersionItem.view.setVisibility(deviceCapability.supportsFirmwareVersion() && !StringUtils.isEmpty(device.version) ? View.VISIBLE : View.GONE);
			firmwareVersionItem.view.setTableViewOnlyShow(true);
			if (!StringUtils.isEmpty(device.version)) {
				// long versions are shown as hint
				if (device.version.length() <= 25) {
					firmwareVersionItem.view.setText(device.version);
				} else {
					firmwareVersionItem.view.setHint(device.version);
				}
			}
		}
		if (dataVersionItem.view != null) {
			// Data and radar versions follow the same 25-character rule, but they need only a
			// non-empty string, with no capability check.
			dataVersionItem.view.setVisibility(!StringUtils.isEmpty(device.edogVersion) ? View.VISIBLE : View.GONE);
			dataVersionItem.view.setTableViewOnlyShow(true);
			if (!StringUtils.isEmpty(device.edogVersion)) {
				if (device.edogVersion.length() <= 25) {
					dataVersionItem.view.setText(device.edogVersion);
				} else {
					dataVersionItem.view.setHint(device.edogVersion);
				}
			}
		}
		if (radarVersionItem.view != null) {
			radarVersionItem.view.setVisibility(!StringUtils.isEmpty(device.radarVersion) ? View.VISIBLE : View.GONE);
			radarVersionItem.view.setTableViewOnlyShow(true);
			if (!StringUtils.isEmpty(device.radarVersion)) {
				if (device.radarVersion.length() <= 25) {
					radarVersionItem.view.setText(device.radarVersion);
				} else {
					radarVersionItem.view.setHint(device.radarVersion);
				}
			}
		}
		if (restoreFactoryItem.view != null) {
			restoreFactoryItem.view.setVisibility(deviceCapability.supportsRestoreFactory() ? View.VISIBLE : View.GONE);
		}

		// The slider range is 10 units per option: five speaker options give a maximum of 40, and
		// voiceSpeaker 2 places the thumb at 20. Without options the range stays 100.
		int maxProgress = 100;
		if (speakerVolumeItem.view != null) {
			if (deviceParams.voiceSpeakerOptions != null) {
				maxProgress = 10 * (deviceParams.voiceSpeakerOptions.length - 1);
			}
			speakerVolumeItem.view.seekBar.setMax(maxProgress);
			speakerVolumeItem.view.seekBar.setProgress(deviceParams.voiceSpeaker * 10);
		}

		if (movieExposureItem.view != null) {
			// Without exposure options, the exposure slider reuses whatever range the speaker
			// block left in maxProgress, which is 100 if it was untouched.
			movieExposureItem.view.seekBar.setMax(deviceParams.movieExposureOptions == null
					? maxProgress : 10 * (deviceParams.movieExposureOptions.length - 1));
			movieExposureItem.view.seekBar.setProgress(deviceParams.movieExposure * 10);
		}
	}

	/**
	 * Voltage counts as supported only with a non-zero reading and at least one label.
	 */
	public final boolean isVoltageSupported(DeviceParamInfo mInfo) {
		return mInfo.voltage != 0.0F && null != mInfo.voltageLabels && mInfo.voltageLabels.length > 0;
	}

	/**
	 * Shows a sub-page without a fragment tag.
	 */
	public final void attachFragment(AbsFragment fragment) {
		replaceFragment(fragment, null);
	}

	/**
	 * Each sub-page is pushed onto the back stack, and commitAllowingStateLoss lets the commit go
	 * through even after the state is saved. The list slides out and the container slides in only
	 * when the container was hidden, so stacking a second page does not animate again.
	 */
	public final void replaceFragment(AbsFragment fragment, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(fragmentContainer.getId(), fragment, tag);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		if (fragmentContainer.getVisibility() != View.VISIBLE) {
			fragmentContainer.setAnimation(AnimationUtils.loadAnimation(this, getFragmentEnterAnim()));
			fragmentContainer.setVisibility(View.VISIBLE);
			scrollView.setAnimation(AnimationUtils.loadAnimation(this, getContentExitAnim()));
			scrollView.setVisibility(View.GONE);
		}
	}

	/**
	 * Handle back action of this activity.
	 *
	 * @param force force back.It won't call
	 * {@link BaseFragment#interceptBack()} to check if we
	 * can back.
	 */
	public final void handleBack(boolean force) {
		try {
			if (fragmentContainer.getVisibility() == View.VISIBLE) {
				// Rows are refreshed before leaving a sub-page, so changes made on it show in the
				// list.
				updateViews();

				FragmentManager fragmentManager = getSupportFragmentManager();
				int backStack = fragmentManager.getBackStackEntryCount();
				// try intercept this back action
				BaseFragment fragment = currentFragment;
				if (fragment != null && !force && fragment.interceptBack()) {
					// Let the fragment to handle back action
					return;
				}
				// With more than one page stacked, only the top page is popped and the container
				// stays. On the last page the list comes back, and BackStackListener receives the
				// fragment manager and container to finish the exit animation.
				if (backStack > 1) {
					fragmentManager.popBackStack();
				} else {
					currentFragment = null;
					scrollView.setAnimation(AnimationUtils.loadAnimation(this, getContentEnterAnim()));
					scrollView.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(this, getFragmentExitAnim());
					animation.setAnimationListener(new AbsFragment.BackStackListener(fragmentManager, fragmentContainer));
					fragmentContainer.setAnimation(animation);
					setToolbarTitle(getString(R.string.setting_table_title_camera));
					// When the screen was opened straight into the password page or the storage
					// row, leaving that page leaves the whole screen.
					if (getIntent().getBooleanExtra(KEY_MODIFY_PASSWORD, false)
							|| getIntent().getBooleanExtra(KEY_DEVICE_STORAGE, false)) {
						reloadAndExit();
					}
				}
			} else {
				// Back from the list itself exits through reloadAndExit.
				reloadAndExit();
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
			// Any exception during back handling is logged and the screen still exits.
			reloadAndExit();
		}
	}

	/**
	 * Shows a wait dialog with a timeout of 5, then, in the background step, leaves the device's
	 * setting UI and returns the service to preview. Afterwards it dismisses the dialog and
	 * finishes; the returned code is not checked.
	 */
	public final void reloadAndExit() {
		waitingDialog = WaitingDialog.create(this, getString(R.string.comm_wait_simple), Boolean.TRUE);
		waitingDialog.showWithTimeout(this, 5);
		new BackgroundTask<Object, Integer>() {
			@Override
			public Integer doInBackground(Object params) {
				int code = cameraService.deviceRouter.intoSettingUi(device, false).code;
				cameraService.backToPreviewUI();
				return code;
			}

			@Override
			public void onPostExecute(Integer resultCode) {
				CameraSettingActivity.this.waitingDialog.dismiss();
				if (CameraSettingActivity.this.isPageDestroyed()) {
					return;
				}
				finish();
			}
		}.execute();
	}

	@Override
	public void onFragmentClose(BaseFragment fragment) {
		// Closing a fragment goes through the same back path as the back key.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onReloadRequested() {
		reloadAndExit();
	}

	public void goBack() {
		handleBack(false);
	}

	/**
	 * performClick runs the rows' listeners as a user tap would, so this must follow initViews and
	 * setupSeekBars.
	 */
	public final void performIntentActions() {
		if (getIntent().getBooleanExtra(KEY_MODIFY_PASSWORD, false)) {
			wifiPasswordItem.view.performClick();
		}
		if (getIntent().getBooleanExtra(KEY_DEVICE_STORAGE, false)) {
			sdcardFormatItem.view.performClick();
		}
	}

	/**
	 * The wait timeout depends on device type: 70 for type 10, 25 for type 8 and 20 otherwise. The
	 * given index is passed to the device unchanged.
	 */
	public final void formatSdcard(int sdIndex) {
		final WaitingDialog progressDialog = WaitingDialog.create(this,
				getString(R.string.storage_con_dev_sdcard_formating), Boolean.TRUE);
		progressDialog.enableProgress();
		int devType = device.devType;
		if (devType == 10) {
			progressDialog.showWithTimeout(this, 70);
		} else {
			progressDialog.showWithTimeout(this, (devType == 8) ? 25 : 20);
		}
		new BackgroundTask<Object, Integer>() {

			@Override
			public Integer doInBackground(Object arg0) {
				return cmdSender.setDeviceSdcardFormat(device, sdIndex).code;
			}

			@Override
			public void onPostExecute(Integer rs) {
				progressDialog.dismiss();
				if (CameraSettingActivity.this.isPageDestroyed()) return;
				// Views refresh only on success; the toast reports either outcome.
				if (rs == 0) {
					CameraSettingActivity.this.updateViews();
				}
				showToast(rs != 0 ? R.string.storage_msg_dev_sdcard_format_fail
						: R.string.storage_msg_dev_sdcard_format_success);
			}
		}.execute();
	}

	public final void restoreFactorySettings() {
		final WaitingDialog progressDialog = WaitingDialog.create(this,
				getString(R.string.comm_loading_simple), Boolean.TRUE);
		progressDialog.show(this);
		new BackgroundTask<Object, Integer>() {

			@Override
			public Integer doInBackground(Object arg0) {
				int code = cameraService.deviceRouter.restoreFactorySettings(device).code;
				// After a successful restore, the background step waits 5 seconds before reporting
				// back.
				if (code == 0) {
					ThreadUtils.sleep(5000L);
				}
				return code;
			}

			@Override
			public void onPostExecute(Integer rs) {
				progressDialog.dismiss();
				if (CameraSettingActivity.this.isPageDestroyed()) return;
				if (rs == 0) {
					showToast(R.string.reset_system_cfg_success);
					// For API types other than 2, 4, 9 and 10, and when the wifi does not need a
					// restart, settings are reloaded in place. Otherwise the device is
					// disconnected.
					if (device.devApiType != 4
							&& device.devApiType != 2
							&& device.devApiType != 9
							&& device.devApiType != 10
							&& !device.params.needRebootWifi) {
						// reload settings from the device
						new LoadSettingsTask(CameraSettingActivity.this).execute();
					} else {
						// reconnect so the restored wifi settings take effect
						cameraService.deviceDisconnect(device);
					}
				} else if (rs == 4120) {
					// Code 4120 is also handled by disconnecting, without the success toast.
					cameraService.deviceDisconnect(device);
				} else {
					showToast(R.string.reset_system_cfg_failed);
				}
			}
		}.execute();
	}

	/**
	 * Load all setting values from device.
	 */
	public final class LoadSettingsTask extends BackgroundTask<CameraSettingActivity, Boolean> {

		/**
		 * Shown in onPreExecute and dismissed in onPostExecute if it is still showing.
		 */
		public WaitingDialog loadingDialog;
		/**
		 * That indicate recorder was stopped automatically
		 */
		public boolean recordStopped = false;

		public LoadSettingsTask(CameraSettingActivity activity) {
			super(activity);
		}

		@Override
		public void onPreExecute() {
			loadingDialog = WaitingDialog.create((Context) getTarget(),
					CameraSettingActivity.this.getString(R.string.comm_loading_simple), Boolean.TRUE);
			loadingDialog.show((BaseActivity) getTarget());
			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(CameraSettingActivity activity) {
			// The recording state is sampled before entering the setting UI. If recording was on
			// before and off afterwards, recordStopped is set so a toast can report it.
			final boolean isPreStart = activity.device.recordInfo.isStarted;
			activity.cameraService.deviceRouter.intoSettingUi(activity.device, true);
			if (isPreStart && !activity.device.recordInfo.isStarted) {
				recordStopped = true;
			}
			// The storage presence query runs before the setting items are loaded.
			activity.cameraService.cmdSender.sdcardPresentQuery(activity.device);
			activity.cameraService.deviceRouter.settingRouter.loadingSettingItems(activity.device);
			// Always reports success once the queries return.
			return Boolean.TRUE;
		}

		@Override
		public void onPostExecute(Boolean success) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// The dialog is dismissed before the destroyed check, so it never outlives the screen.
			if (CameraSettingActivity.this.isPageDestroyed()) {
				return;
			}
			if (success) {
				if (recordStopped) {
					ToastHelper.show(R.string.comm_msg_rec_off_success);
				}
				((CameraSettingActivity) getTarget()).updateViews();
				((CameraSettingActivity) getTarget()).refreshTableLabels();
			} else {
				Logger.w(TAG, "query device param failed");
				// keep ui status consistent with device status by closing this activity
				((CameraSettingActivity) getTarget()).finish();
			}
		}
	}

	/**
	 * Updates only the rows added by addExtraItem, from the shared table. A value of 255 disables
	 * a row, type 0 rows show the translated values[currentValue], and type 1 rows are checked for
	 * 1; rows without a table entry are left as they are.
	 */
	public final void refreshTableLabels() {
		if (tableViews.isEmpty()) {
			return;
		}
		// tableViews is filled only when initViews found a non-empty setting table, so reaching
		// this line implies that table was present then.
		final Map<Integer, SettingItem> settings = DalterexSDK.settingTable.settings;
		if (settings == null) {
			return;
		}
		for (ConfigTableView view : tableViews) {
			final SettingItem item = settings.get((Integer) view.getTag());
			if (item == null) {
				continue;
			}
			if (item.currentValue == 255) {
				view.setTableViewDisable(true, view.type);
				continue;
			}
			view.setTableViewDisable(false, view.type);
			// A currentValue of -1 leaves the type 0 text unchanged.
			if (view.type == 0 && item.currentValue != -1) {
				view.setText(LabelTranslator.translate(item.values[item.currentValue], device.devType));
			} else if (view.type == 1) {
				view.setChecked(item.currentValue == 1);
			}
		}
	}

	/**
	 * <p>The setting item.
	 */
	public class SettingRow {
		/**
		 * Values for rowType: group rows carry groupView, and item rows carry view.
		 */
		public static final int SETTING_GROUP = 1;
		public static final int SETTING_ITEM = 2;

		/**
		 * Set by initViews for item rows, and stays null for rows that are never put into
		 * itemsById.
		 */
		public ConfigTableView view;
		public View groupView;
		public int leftIconRes;
		public int rightIconRes;
		/**
		 * The setting id, which is also used as the view tag and as the key for a group's child
		 * list.
		 */
		public int pos;
		public int rowType;
		// 0: option, 1: switch, 4: seek bar
		public int controlType;
		public String title;
		public String hint;

		/**
		 * The three-argument and four-argument forms leave controlType at 0.
		 */
		public SettingRow(int pos, int rowType, String title) {
			this(pos, rowType, title, null);
		}

		public SettingRow(int pos, int rowType, String title, String hint) {
			this.pos = pos;
			this.rowType = rowType;
			this.title = title;
			this.hint = hint;
		}

		public SettingRow(int pos, int rowType, int controlTpe, String title, String hint) {
			this.pos = pos;
			this.rowType = rowType;
			this.controlType = controlTpe;
			this.title = title;
			this.hint = hint;
		}

		public SettingRow(int pos, int rowType, int controlTpe, String title) {
			this(pos, rowType, controlTpe, title, null);
		}

		/**
		 * Adds the slider icon resources used when setupSeekBars turns the row into a slider.
		 */
		public SettingRow(int pos, int rowType, int controlType, String title, int leftIconRes, int rightIconRes) {
			this(pos, rowType, controlType, title, null);
			this.leftIconRes = leftIconRes;
			this.rightIconRes = rightIconRes;
		}
	}
}
