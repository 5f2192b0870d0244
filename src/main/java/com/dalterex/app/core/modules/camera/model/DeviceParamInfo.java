package com.dalterex.app.core.modules.camera.model;

import java.util.List;

/**
 * A camera's settings as last read from it. Each setting is an index into its Options (the values
 * the camera takes) and Labels (their display text); a switch is 1 on, 0 off. -1 is a value not
 * known yet, which hides the setting; 255 shows it disabled.
 */
public class DeviceParamInfo {
    public static final int CAR_WORK_MODE = 0;
    public static final int MOTO_WORK_MODE = 1;

    /** Cameras: their ids, which are online, their live-stream suffixes, and the one shown. */
    public int camNumIndex = -1;
    public int camNumHistoryIndex = -1;
    public String[] camNumOptions;
    public boolean[] camOnlineOptions;
    public String[] camPreviewParams;
    public boolean camNeedSwitchByPlugin;
    /** The raw stream and camera ids the camera last reported. */
    public String originAv;
    public String originCamId;

    /** Storage: free and used bytes of the card, and the card and internal storage to choose from. */
    public long sdFree;
    public long sdUsed;
    public List<DeviceSdCard> storageList;
    public String[] sdcardOptions;
    public String[] sdcardLabels;
    public boolean isHasEmmc;
    public boolean isCanCopy;

    /** The SIM card of cameras with a modem, and the local path of their mini-program QR code. */
    public String iccid;
    public String imei;
    public String xiaoCHXLocalPath;
    public boolean needRebootWifi;

    public float voltage;
    public int voltageIndex = -1;
    public String[] voltageOptions;
    public String[] voltageLabels;

    public RecordResolutionInfo videoGraphicQC;
    public List<RecordResolutionInfo> videoGraphicQCOptions;
    public String[] videoGraphicQCLabels;

    /** A duration in some cameras' replies, an index into the labels in others'. */
    public int timelapseRecDuration = -1;
    public String[] timelapseRecDurationOption;
    public String[] timelapseRecDurationLabels;

    public int wdrSwitch = -1;
    public String[] wdrSwitchOptions;

    public int adasItem = -1;
    public String[] adasItemLabels;
    public int antiFlicker = -1;
    public String[] antiFlickerOptions;
    public String[] antiFlickerLabels;
    public int autoPowerOffDuration = -1;
    public String[] autoPowerOffDurationOptions;
    public String[] autoPowerOffDurationLabels;
    public int autoScreenSaverDuration = -1;
    public String[] autoScreenSaverDurationOptions;
    public String[] autoScreenSaverDurationLabels;
    public int bitRate = -1;
    public String[] bitRateLabels;
    public int bsd = -1;
    public String[] bsdLabels;
    public int bsdVoiceMode = -1;
    public String[] bsdVoiceModeLabels;
    public int captureExposure = -1;
    public String[] captureExposureLabels;
    public int captureISO = -1;
    public String[] captureISOLabels;
    public int captureOSDItem = -1;
    public String[] captureOSDItemLabels;
    public int captureQuality = -1;
    public String[] captureQualityOptions;
    public String[] captureQualityLabels;
    public int captureResolution = -1;
    public String[] captureResolutionOptions;
    public String[] captureResolutionLabels;
    public int captureSharpness = -1;
    public String[] captureSharpnessLabels;
    public int captureWhiteBalance = -1;
    public String[] captureWhiteBalanceLabels;
    public int devWorkMode = -1;
    public String[] devWorkModeOptions;
    public String[] devWorkModeLabels;
    public int displayMode = -1;
    public String[] displayModeOptions;
    public String[] displayModeLabels;
    public int drivingFatigueDuration = -1;
    public String[] drivingFatigueDurationOptions;
    public String[] drivingFatigueDurationLabels;
    public int formateTimeDuration = -1;
    public String[] formateTimeDurationLabels;
    public int formateType = -1;
    public String[] formateTypeLabels;
    public int gSensor = -1;
    public String[] gSensorOptions;
    public String[] gSensorLabels;
    public int gestureSensor = -1;
    public String[] gestureSensorLabels;
    public int hourClock = -1;
    public String[] hourClockLabels;
    public int hudMode = -1;
    public String[] hudModeLabels;
    public int language = -1;
    public String[] languageOptions;
    public String[] languageLabels;
    public int micSensitivity = -1;
    public String[] micSensitivityOptions;
    public String[] micSensitivityLabels;
    public int motionDetect = -1;
    public String[] motionDetectOptions;
    public String[] motionDetectLabels;
    public int movieExposure = -1;
    public String[] movieExposureOptions;
    public String[] movieExposureLabels;
    public int parkMode = -1;
    public String[] parkModeOptions;
    public String[] parkModeLabels;
    public int parkingSensor = -1;
    public String[] parkingSensorOptions;
    public String[] parkingSensorLabels;
    public int recordFileDuration = -1;
    public String[] recordFileDurationOptions;
    public String[] recordFileDurationLabels;
    public int scene = -1;
    public String[] sceneOptions;
    public String[] sceneLabels;
    public int screenLight = -1;
    public String[] screenLightOptions;
    public String[] screenLightLabels;
    public int screenSaverMode = -1;
    public String[] screenSaverModeOptions;
    public String[] screenSaverModeLabels;
    public int slowMotionPlay = -1;
    public String[] slowMotionPlayLabels;
    public int speedUnit = -1;
    public String[] speedUnitOptions;
    public String[] speedUnitLabels;
    public int theme = -1;
    public String[] themeLabels;
    public int timeFormat = -1;
    public String[] timeFormatOptions;
    public String[] timeFormatLabels;
    public int timeZone = -1;
    public String[] timeZoneOptions;
    public String[] timeZoneLabels;
    public int timelapseRecFrameRate = -1;
    public String[] timelapseRecFrameRateOptions;
    public String[] timelapseRecFrameRateLabels;
    public int videoColor = -1;
    public String[] videoColorOptions;
    public String[] videoColorLabels;
    public int videoEncode = -1;
    public String[] videoEncodeOptions;
    public String[] videoEncodeLabels;
    public int videoFileFormat = -1;
    public String[] videoFileFormatLabels;
    public int videoOsdItem = -1;
    public String[] videoOsdItemOptions;
    public String[] videoOsdItemLabels;
    public int voiceSpeaker = -1;
    public String[] voiceSpeakerOptions;
    public String[] voiceSpeakerLabels;

    // switches
    public int adasSwitch = -1;
    public int allMirrorMode = -1;
    public int antiProtect = -1;
    public int autoRecord = -1;
    public int backCarSignalSwitch = -1;
    public int bsdVoiceSwitch = -1;
    public int captureAntiShakingSwitch = -1;
    public int captureSequenceSwitch = -1;
    public int delayRecSwitch = -1;
    public int displayLiveOSD = -1;
    public int dmsSwitch = -1;
    public int edogSwitch = -1;
    public int emotionTip = -1;
    public int emrRecLockSwitch = -1;
    public int externalRecSwitch = -1;
    public int fcwsSwitch = -1;
    public int formatAlert = -1;
    public int gpsReadyVoiceSwitch = -1;
    public int gpsSyncTime = -1;
    public int headLightAlert = -1;
    public int horizontalMirrorMode = -1;
    public int ldwsSwitch = -1;
    public int logoOSDSwitch = -1;
    public int motionCheck = -1;
    public int osdSpeed = -1;
    public int parkProtect = -1;
    public int phoneSyncDateSwitch = -1;
    public int powerOffVoiceSwitch = -1;
    public int powerSaveSwitch = -1;
    public int powerSupplyMode = -1;
    public int preRecSwitch = -1;
    public int rearFirstPreviewSwitch = -1;
    public int rearMirror = -1;
    public int snapshotVoiceGestureSwitch = -1;
    public int snapshotVoiceGsensorSwitch = -1;
    public int snapshotVoiceMonitorSwitch = -1;
    public int snapshotVoicePhoneSwitch = -1;
    public int speedSnapshotSwitch = -1;
    public int startupVoiceSwitch = -1;
    public int tiltSnapshootSwitch = -1;
    public int timelapseRecMode = -1;
    public int toneSwitch = -1;
    public int verticalMirrorMode = -1;
    public int vibrationRecSwitch = -1;
    public int videoOsd = -1;
    public int voiceCtrlSwitch = -1;
    public int voiceMicrophone = -1;
    public int voiceSpeakerSwitch = -1;

    /** One record resolution: its display name, position in the camera's list and raw value. */
    public static class RecordResolutionInfo {
        public String name;
        public int index;
        public String value;
    }

    /** The position of value among options, ignoring case; -1 when absent. */
    public static int indexOf(String[] options, String value) {
        if (options != null && value != null) {
            for (int i = 0; i < options.length; i++) {
                if (value.equalsIgnoreCase(options[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int indexOf(String[] options, int value) {
        return indexOf(options, String.valueOf(value));
    }

    /**
     * The numeric option range value falls in: the last option not above it (lower), or the first
     * not below it; -1 when there is none or a number does not parse.
     */
    public static int indexOfIntRang(String[] options, String value, boolean lower) {
        int found = -1;
        try {
            int v = Integer.parseInt(value.trim());
            for (int i = 0; i < options.length; i++) {
                int option = Integer.parseInt(options[i].trim());
                if (lower ? option <= v : option >= v) {
                    found = i;
                    if (!lower) {
                        break;
                    }
                }
            }
        } catch (RuntimeException e) {
            return -1;
        }
        return found;
    }

    /** The number of cameras: those online when known, else the camera ids, else the device's count. */
    public int getCamCount(Device device) {
        if (camOnlineOptions != null) {
            int count = 0;
            for (boolean online : camOnlineOptions) {
                if (online) {
                    count++;
                }
            }
            return count;
        }
        return camNumOptions != null ? camNumOptions.length : device.camCount;
    }

    /** The front camera (the first, or one not yet chosen) is the one shown. */
    public boolean isViewedFront() {
        return camNumIndex <= 0;
    }

    public boolean hasMultiStorage() {
        return storageList != null && storageList.size() > 1;
    }

    /** Forgets the internal storage: only the card is left. */
    public void cleanMultiStorage() {
        storageList = null;
        sdcardOptions = null;
        sdcardLabels = null;
        isCanCopy = false;
    }
}
