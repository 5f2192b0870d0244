/*
 * Maps an ICatch camera's properties onto the shared DeviceParamInfo of a Device. The constructor
 * fills a table of property IDs through the overridable initIds, where -1 marks a setting as
 * absent, and isSupported gates every setting on that table. populateOptions reads each setting's
 * supported values and builds an options array of raw device values as strings and a labels array
 * of display text. loadParams then reads the current values, storing an index into those options
 * for some settings and the raw value for others. Subclasses change the ID table or replace either
 * pass, and afterLoad is a hook run at the end of loadParams.
 */
package device.capability;

import android.content.Context;

import icatch.ICatchPropertyApi;

import b7.Logger;
import util.ThreadUtils;

import com.dalterex.app.core.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.TransportResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.devicesupport.ICatchMediaUtils;
import app.devicesupport.ICatchMgr;
import util.StringUtils;
import config.AppConfigHolder;

public class ICatchBaseCapability {
	public final String capabilityName = "ICatchBaseCapability";
	public static final int ID_QUERY_PRODUCT_INFO = 0xD800 ;
    public String deviceUuid;
    
	/**
	 * Each ID defaults to -1, which isSupported treats as unsupported. The base initIds never
	 * assigns antiFlickerId, verticalMirrorModeId, captureResolutionId or captureQualityId, so
	 * their blocks run only if a subclass sets them.
	 */
	public int wdrSwitchId = -1;
	public int timelapseRecFrameRateId = -1;// 间隔录制
	public int timelapseRecDurationId = -1;// 间隔录制
	public int movieExposureId = -1;// movie exposure value
    public int captureModeId = -1;
    public int videoOsdItemId = -1;// video osd such as date and time
    public int recordFileDurationId = -1;// record file duration
    public int autoRecordId = -1;// auto record
    public int gSensorId = -1;// G-Sensor
    public int parkProtectId = -1;//停车录制
    public int startupVoiceSwitchId = -1;// 开机声音
    public int autoPowerOffDurationId = -1;// auto power off duration
    public int autoScreenSaverDurationId = -1;// auto screen saver duration
    public int antiFlickerId = -1;// anti flicker 
    public int languageId = -1;// language
    public int speedUnitId = -1;// speed unit
    public int verticalMirrorModeId = -1;// vertical mirror mode
    public int captureResolutionId = -1;// capture resolution
    public int voiceMicrophoneId = -1;
    public int captureQualityId = -1;// capture quality
    public int camNumId = -1;//camera num
    public int extraSwitchId = -1;
    public int extraOptionId = -1;
    public int extraOption2Id = -1; 
    public int extraId = -1;
    
    /**
     * initIds runs from the constructor, so a subclass override executes before that subclass's
     * own field initializers; overrides should only write the ID fields declared here.
     */
    public ICatchBaseCapability(Device device) {
    	deviceUuid = device.devUuid ;
        initIds();
    }
    
    /**
	 * 初始化ID
	 */
	public void initIds() {
		// Base ID table; a subclass either calls super.initIds and changes single entries, or
		// replaces the whole table.
		wdrSwitchId = 0x0000D7AF;
		recordFileDurationId = 0x0000D725;
		autoPowerOffDurationId = 0x0000D721;
		autoScreenSaverDurationId = 0x0000D720;
		timelapseRecFrameRateId = 0x00011112;
		timelapseRecDurationId = 0x00011113;
		movieExposureId = 0x00005010;
		captureModeId = 0x0000D7B0;
		videoOsdItemId = 0x0000D607;
		autoRecordId = 0x00011116;
		gSensorId = 0x0000D7B2;
		parkProtectId = 0x0000D7B3;
		startupVoiceSwitchId = 0x00011119;
		languageId = 0x0000D7B5;
		speedUnitId = 0x0001111B;
		voiceMicrophoneId = 0x0000D7B1;
		camNumId = 0x0000D7C0;
		extraSwitchId = 0x0000D7B8;
		extraOptionId = 0x0000D7C2;
		extraOption2Id = 0x0000D7C3;
		
	}
	
	/**
	 * With isRangeKey false, only the -1 check applies and the device is not asked, which fits
	 * settings read through dedicated calls such as getSupportedDateStamps. With true,
	 * supportsProperty must also confirm the property. Example: gSensorId 0xD7B2 with true passes
	 * only if supportsProperty(0xD7B2) is true, and -1 always fails and logs a warning.
	 */
	public boolean isSupported(ICatchPropertyApi propertyApi, int id,boolean isRangeKey) {
		if ((id != -1) && (isRangeKey ? propertyApi.supportsProperty(id) : true)) {
			return true;
		}
		Logger.w(capabilityName, "unsupport id:" + id);
		return false;
	}

	/**
	 * Each block writes the options and labels for one setting only when the device returns a
	 * non-null, non-empty list; otherwise both keep their earlier values. loadParams resolves
	 * current values against these options, so this pass is expected to run before it.
	 */
	public void populateOptions(Device device) {
		DeviceParamInfo paramInfo = device.params;
		Context context = AppConfigHolder.getInstance().appContext ;
		ICatchPropertyApi propertyApi = ICatchMgr.getInstance().propertyApi ;
		
		// 0xD605 is passed with isRangeKey false, so this block never asks supportsProperty and
		// runs whenever the device returns video sizes.
		if(isSupported(propertyApi, 0x0000D605,false)){//0xD605
			List<String> vgqs = propertyApi.getSupportedVideoSizes();
			if ((vgqs != null) && (vgqs.size() > 0)) {
				List<DeviceParamInfo.RecordResolutionInfo> infos = new ArrayList<DeviceParamInfo.RecordResolutionInfo>();
				List<String> vgqList = new ArrayList<String>();
				for (int i = 0; i < vgqs.size(); i++) {
					String vgqStr = vgqs.get(i);
					String name = ICatchMediaUtils.getVideoResolutionName(vgqStr) ;
					// Sizes without a display name are dropped, but info.index keeps the position
					// in the device list. For sizes [a, b, c] where only b has no name, the
					// options hold indexes 0 and 2 and the labels have two entries.
					if(!StringUtils.isEmpty(name)){
						DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
						info.index = i;
						info.name = name;
						info.value = vgqStr;
						vgqList.add(info.name);
						infos.add(info);
					}
				}
				paramInfo.videoGraphicQCOptions = infos ;
				paramInfo.videoGraphicQCLabels = vgqList.toArray(new String[vgqList.size()]);
			}
		}
		/************************ file duration ************************************/
		if(isSupported(propertyApi, recordFileDurationId,true)){
			List<Integer> recordFileDurationList = propertyApi.getSupportedPropertyValues(recordFileDurationId);
			if ((recordFileDurationList != null) && (recordFileDurationList.size() > 0)) {
				paramInfo.recordFileDurationOptions = ICatchMediaUtils.toStringArray(recordFileDurationList);
				paramInfo.recordFileDurationLabels = new String[recordFileDurationList.size()];
				for (int i = 0; i < recordFileDurationList.size(); i++) {
					// Values are divided by 60 for a minute label, and integer division truncates:
					// 180 gives "3MIN", 90 gives "1MIN" and 30 gives "0MIN".
					int dur = recordFileDurationList.get(i) / 60;
					paramInfo.recordFileDurationLabels[i] = dur + "MIN";
				}
			}
		}
		
		/************************ 间隔录制帧率 ************************************/
		if(isSupported(propertyApi, timelapseRecFrameRateId,true)){
			List<Integer> timelapseRecFrameRateList = propertyApi.getSupportedPropertyValues(timelapseRecFrameRateId);
			if ((timelapseRecFrameRateList != null) && (timelapseRecFrameRateList.size() > 0)) {
				paramInfo.timelapseRecFrameRateOptions = ICatchMediaUtils.toStringArray(timelapseRecFrameRateList);
				paramInfo.timelapseRecFrameRateLabels = new String[timelapseRecFrameRateList.size()];
				for (int i = 0; i < timelapseRecFrameRateList.size(); i++) {
					// 0 is shown as "OFF"; any other value gets a "SEC" suffix, so 5 gives "5SEC".
					if(timelapseRecFrameRateList.get(i) == 0){
						paramInfo.timelapseRecFrameRateLabels[i] = "OFF";
					}else{
						paramInfo.timelapseRecFrameRateLabels[i] = timelapseRecFrameRateList.get(i) + "SEC";
					}
				}
			}
		}
		
		/************************ 间隔录制录制时长 ************************************/
		if(isSupported(propertyApi, timelapseRecDurationId,true)){
			if(propertyApi.supportsProperty(timelapseRecDurationId)){
				List<Integer> timelapseRecDurationList = propertyApi.getSupportedPropertyValues(timelapseRecDurationId);
				if ((timelapseRecDurationList != null) && (timelapseRecDurationList.size() > 0)) {
					paramInfo.timelapseRecDurationOption = ICatchMediaUtils.toStringArray(timelapseRecDurationList);
					paramInfo.timelapseRecDurationLabels = new String[timelapseRecDurationList.size()];
					for (int i = 0; i < timelapseRecDurationList.size(); i++) {
						if(timelapseRecDurationList.get(i) == 0){
							paramInfo.timelapseRecDurationLabels[i] = "OFF";
						}else{
							// Non-zero values get an "H" suffix, so 2 gives "2H".
							paramInfo.timelapseRecDurationLabels[i] = timelapseRecDurationList.get(i) + "H";
						}
					}
				}
			}
		}
		
		
		/************************ movie exposure value ************************************/
		if(isSupported(propertyApi, movieExposureId,true)){//0x00005010
			List<Integer> movieExposureList = propertyApi.getSupportedPropertyValues(movieExposureId);
			if ((movieExposureList != null) && (movieExposureList.size() > 0)) {
				paramInfo.movieExposureOptions = ICatchMediaUtils.toStringArray(movieExposureList);
				paramInfo.movieExposureLabels = new String[movieExposureList.size()];
				boolean hasOutOfRange = false;
				for (int i = 0; i < movieExposureList.size(); i++) {
					int value = movieExposureList.get(i);
					// Positive values get an explicit "+", so 3 gives "+3"; 0 and negative values
					// use String.valueOf unchanged.
					if (value > 0) {
						paramInfo.movieExposureLabels[i] ="+"+value;
					} else {
						paramInfo.movieExposureLabels[i] = String.valueOf(value);
						if (value < -100) {
							hasOutOfRange = true;
						}
					}
				}
				// When any value is below -100 and the device lists exactly 13 values, the
				// computed labels are replaced by this fixed 13-step scale. The options keep the
				// raw device values, so position i still pairs raw value i with the i-th fixed
				// label.
				if (hasOutOfRange && movieExposureList.size() == 13) {
					paramInfo.movieExposureLabels = new String[] { "-20", "-16", "-13", "-10", "-7", "-3", "0", "3",
							"7", "10", "13", "16", "20" };
				}
			}
			
		}
		
		/************************ G-Sensor ************************************/
		if(isSupported(propertyApi, gSensorId,true)){
			List<Integer> gSensorList = propertyApi.getSupportedPropertyValues(gSensorId);
			if ((gSensorList != null) && (gSensorList.size() > 0)) {
				paramInfo.gSensorOptions = ICatchMediaUtils.toStringArray(gSensorList);
				// The labels come from a resource array whose length is not checked against
				// gSensorOptions, so they line up only if the resource lists entries in the
				// device's order.
				paramInfo.gSensorLabels = context.getResources().getStringArray(R.array.icatch_gsensor_labels);
			}
		}
		/************************ auto power off duration ************************************/
		if(isSupported(propertyApi, autoPowerOffDurationId,true)){
			List<Integer> autoPowerOffDurationList = propertyApi.getSupportedPropertyValues(autoPowerOffDurationId);
			if ((autoPowerOffDurationList != null) && (autoPowerOffDurationList.size() > 0)) {
				paramInfo.autoPowerOffDurationOptions = ICatchMediaUtils.toStringArray(autoPowerOffDurationList);
				paramInfo.autoPowerOffDurationLabels = new String[autoPowerOffDurationList.size()];
				for (int i = 0; i < autoPowerOffDurationList.size(); i++) {
					int duration = autoPowerOffDurationList.get(i);
					// 0 means "OFF"; other values get a "SEC" suffix, so 60 gives "60SEC".
					if (duration == 0) {
						paramInfo.autoPowerOffDurationLabels[i] = "OFF";
					} else {
						paramInfo.autoPowerOffDurationLabels[i] = duration + "SEC";
					}
				}
			}
		}
		/************************ auto screen saver duration ************************************/
		if(isSupported(propertyApi, autoScreenSaverDurationId,true)){
			List<Integer> autoScreenSaverDurationList = propertyApi.getSupportedPropertyValues(autoScreenSaverDurationId);
			if ((autoScreenSaverDurationList != null) && (autoScreenSaverDurationList.size() > 0)) {
				paramInfo.autoScreenSaverDurationOptions = ICatchMediaUtils.toStringArray(autoScreenSaverDurationList);
				paramInfo.autoScreenSaverDurationLabels = new String[autoScreenSaverDurationList.size()];
				for (int i = 0; i < autoScreenSaverDurationList.size(); i++) {
					int duration = autoScreenSaverDurationList.get(i);
					if (duration == 0) {
						paramInfo.autoScreenSaverDurationLabels[i] = "OFF";
					} else {
						paramInfo.autoScreenSaverDurationLabels[i] = duration + "SEC";
					}
				}
			}
		}
		/************************ anti flicker ************************************/
		if(isSupported(propertyApi,antiFlickerId,false)){
			List<Integer> antiFlickerList = propertyApi.getSupportedLightFrequencies();
			if ((antiFlickerList != null) && (antiFlickerList.size() > 0)) {
				paramInfo.antiFlickerOptions = ICatchMediaUtils.toStringArray(antiFlickerList);
				paramInfo.antiFlickerLabels = new String[antiFlickerList.size()];
				for (int i = 0; i < antiFlickerList.size(); i++) {
					int flicker = antiFlickerList.get(i);
					// Only 0 maps to "50HZ"; every other value is labelled "60HZ".
					if (flicker == 0) {
						paramInfo.antiFlickerLabels[i] = "50HZ";
					} else {
						paramInfo.antiFlickerLabels[i] = "60HZ";
					}
				}
			}
		}
		
		 /************************ 显示日期时间 ************************************/
		 if(isSupported(propertyApi,videoOsdItemId,false)){
			 List<Integer> videoOsdList = propertyApi.getSupportedDateStamps();
			 if ((videoOsdList != null) && (videoOsdList.size() > 0)) {
				 paramInfo.videoOsdItemOptions = ICatchMediaUtils.toStringArray(videoOsdList);
				 // Labels are chosen by count alone: exactly two stamps give Date and OFF, and any
				 // other count, including one or four, gets the three-entry set. The Pioneer
				 // profile orders these labels differently.
				 if (videoOsdList.size() == 2) {
					 paramInfo.videoOsdItemLabels = new String[] { "Date", "OFF" };
				 } else {
					 paramInfo.videoOsdItemLabels = new String[] { "Date", "Time and Logo", "OFF" };
				 }
			 }
		 }
		 
		 /************************ language ************************************/
		 if(isSupported(propertyApi,languageId,true)){
			 List<Integer> languageList = propertyApi.getSupportedPropertyValues(languageId);
			 if ((languageList != null) && (languageList.size() > 0)) {
				 paramInfo.languageOptions = ICatchMediaUtils.toStringArray(languageList);
				 paramInfo.languageLabels = context.getResources().getStringArray(R.array.icatch_language_labels);
			 }
		 }
		 
		 /************************ speed unit (km/h, mph) ************************************/
		 if(isSupported(propertyApi,speedUnitId,true)){
			 // Speed units arrive as strings and serve as both options and labels, so loadParams
			 // can look the current string up directly.
			 List<String> speedUnitList = propertyApi.getSupportedStringPropertyValues(speedUnitId);
			 if ((speedUnitList != null) && (speedUnitList.size() > 0)) {
				 paramInfo.speedUnitLabels = speedUnitList.toArray(new String[speedUnitList.size()]);
				 paramInfo.speedUnitOptions = speedUnitList.toArray(new String[speedUnitList.size()]);
			 }
		 }
		 
		 /************************ capture resolution ************************************/
		 if(isSupported(propertyApi,captureResolutionId,false)){
			 List<String> captureResolutionList =propertyApi.getSupportedImageSizes();
			 if ((captureResolutionList != null) && (captureResolutionList.size() > 0)) {
				 // Options keep the raw size strings, while labels come from formatImageSizes.
				 paramInfo.captureResolutionOptions = captureResolutionList.toArray(new String[captureResolutionList.size()]);
				 List<String> captureResolutionLabels = ICatchMediaUtils.formatImageSizes(captureResolutionList);
				 paramInfo.captureResolutionLabels = captureResolutionLabels.toArray(new String[captureResolutionLabels.size()]);
			 }
		 }
		
		 /************************ capture quality ************************************/
		 if(isSupported(propertyApi,captureQualityId,true)){
			 List<Integer> captureQualityList = propertyApi.getSupportedPropertyValues(captureQualityId);
			 if ((captureQualityList != null) && (captureQualityList.size() > 0)) {
				 paramInfo.captureQualityOptions = ICatchMediaUtils.toStringArray(captureQualityList);
				 // The quality labels come from a resource array, not from the device's values.
				 paramInfo.captureQualityLabels = context.getResources().getStringArray(R.array.icatch_img_quality);
			 }
		 }
		 
	}
	
	
	/**
	 * synchronized, so two loads on the same instance run one after the other, and each starts
	 * with a 500 ms sleep on the calling thread. Every path returns a new empty TransportResult.
	 * When the property API is not yet available, no parameter is touched.
	 */
	public synchronized TransportResult loadParams(Device device) {
		ThreadUtils.sleep(500L) ;
		
		ICatchPropertyApi propertyApi = ICatchMgr.getInstance().propertyApi ;
		if(propertyApi == null){
			return new TransportResult();
		}
		DeviceParamInfo paramInfo = device.params;
		
		/************************ video graphic quality ************************************/
		if (isSupported(propertyApi,0x0000D605, true)) {
			String vgqStr = propertyApi.getCurrentStringPropertyValue(0x0000D605);
			for (DeviceParamInfo.RecordResolutionInfo info : paramInfo.videoGraphicQCOptions) {
				if (info.value.equalsIgnoreCase(vgqStr)) {
					paramInfo.videoGraphicQC = info;
					break;
				}
			}
		}
		
		
		/************************ video file duration ************************************/
		if (isSupported(propertyApi,recordFileDurationId, true)) {
			// Settings read through DeviceParamInfo.indexOf store a position in the options built
			// by populateOptions. Settings assigned straight from getCurrentPropertyValue, such as
			// wdrSwitch below, store the raw device value.
			paramInfo.recordFileDuration = DeviceParamInfo.indexOf(paramInfo.recordFileDurationOptions,
					propertyApi.getCurrentPropertyValue(recordFileDurationId));
		}
		
		/************************WDR************************************/
		if(isSupported(propertyApi,wdrSwitchId, true)){
			paramInfo.wdrSwitch = propertyApi.getCurrentPropertyValue(wdrSwitchId) ;
		}
		
		/************************间隔录制帧率************************************/
		if(isSupported(propertyApi,timelapseRecFrameRateId, true)){
			// Stored raw rather than as an index, even though populateOptions builds options for
			// this setting.
			paramInfo.timelapseRecFrameRate = propertyApi.getCurrentPropertyValue(timelapseRecFrameRateId) ;
		}
		
		/************************间隔录制录制时长************************************/
		if(isSupported(propertyApi,timelapseRecDurationId, true)){
			paramInfo.timelapseRecDuration = DeviceParamInfo.indexOf(paramInfo.timelapseRecDurationOption,
					propertyApi.getCurrentPropertyValue(timelapseRecDurationId));
		}
		
		
		
		
		/************************ movie exposure value ************************************/
		if (isSupported(propertyApi,movieExposureId, true)) {
			int exposure = propertyApi.getCurrentPropertyValue(movieExposureId);
			paramInfo.movieExposure = DeviceParamInfo.indexOf(paramInfo.movieExposureOptions, exposure);
		}
		
		
		if(isSupported(propertyApi,voiceMicrophoneId, true)){
			paramInfo.voiceMicrophone = propertyApi.getCurrentPropertyValue(voiceMicrophoneId) ;
		}
		
		/************************ auto record ************************************/
		if (isSupported(propertyApi,autoRecordId, true)) {
			paramInfo.autoRecord = propertyApi.getCurrentPropertyValue(autoRecordId);
		}
		
		
		/************************ video osd item ************************************/
		if (isSupported(propertyApi,videoOsdItemId, false)) {
			// Without options from populateOptions, the raw stamp goes to videoOsd instead of an
			// index into videoOsdItem.
			if (paramInfo.videoOsdItemOptions != null) {
				int videoOsd = propertyApi.getCurrentDateStamp();
				paramInfo.videoOsdItem = DeviceParamInfo.indexOf(paramInfo.videoOsdItemOptions, videoOsd);
			} else {
				paramInfo.videoOsd = propertyApi.getCurrentDateStamp();
			}
		}
		
		/************************ g-sensor ************************************/
		if (isSupported(propertyApi,gSensorId, true)) {
			paramInfo.gSensor = DeviceParamInfo.indexOf(paramInfo.gSensorOptions, propertyApi.getCurrentPropertyValue(gSensorId));
		}
		
		/************************ park protect ************************************/
		if (isSupported(propertyApi,parkProtectId, true)) {
			paramInfo.parkProtect = propertyApi.getCurrentPropertyValue(parkProtectId);
		}
		
		
		
		/************************ auto power off duration ************************************/
		if (isSupported(propertyApi,autoPowerOffDurationId, true)) {
			paramInfo.autoPowerOffDuration = DeviceParamInfo.indexOf(paramInfo.autoPowerOffDurationOptions,
					propertyApi.getCurrentPropertyValue(autoPowerOffDurationId));
		}
		/************************ auto screen saver duration ************************************/
		if (isSupported(propertyApi,autoScreenSaverDurationId, true)) {
			// Raw value, unlike autoPowerOffDuration above, which stores an index.
			paramInfo.autoScreenSaverDuration = propertyApi.getCurrentPropertyValue(autoScreenSaverDurationId);
		}
		/************************ anti flicker ************************************/
		if (isSupported(propertyApi,antiFlickerId, false)) {
			// The current light frequency is stored raw; this block runs only for a subclass that
			// sets antiFlickerId.
			paramInfo.antiFlicker = propertyApi.getCurrentLightFrequency();
		}
		/************************ 开机声音************************************/
		if(isSupported(propertyApi,startupVoiceSwitchId, true)){
			paramInfo.startupVoiceSwitch = propertyApi.getCurrentPropertyValue(startupVoiceSwitchId) ;
		}
		if (isSupported(propertyApi,languageId, true)) {
			int languageMode = propertyApi.getCurrentPropertyValue(languageId);
			paramInfo.language = DeviceParamInfo.indexOf(paramInfo.languageOptions,
					languageMode);
		}
		
		
		/***************************速度单位*****************************************************/
		if(isSupported(propertyApi,speedUnitId, true)){
			// The options are strings, so the current string value is found with equals on a list
			// view. The result is -1 when the options are missing or the value is not among them.
			paramInfo.speedUnit = paramInfo.speedUnitOptions == null ? -1 : Arrays.asList(paramInfo.speedUnitOptions)
					.indexOf(propertyApi.getCurrentStringPropertyValue(speedUnitId));
			if(paramInfo.speedUnit >= 0 ){
				String speedStr = paramInfo.speedUnitLabels[paramInfo.speedUnit];
				// The matching label becomes the app-wide speed unit and is saved through
				// configDao only when it differs case-insensitively from the stored one, so
				// repeated loads do not rewrite the config.
				if(!StringUtils.isEmpty(speedStr) && !speedStr.equalsIgnoreCase(DalterexSDK.configMgr.config.getSpeedUnit())){
					DalterexSDK.configMgr.config.setSpeedUnit(speedStr);
					ConfigMgr configMgr = DalterexSDK.configMgr;
					configMgr.configDao.save(configMgr.config);
				}
			}
		}
		
		/************************ vertical mirror mode ************************************/
		if (isSupported(propertyApi,verticalMirrorModeId, false)) {
			// verticalMirrorModeId is -1 in the base table, so this runs only for a subclass that
			// sets it.
			paramInfo.verticalMirrorMode = propertyApi.getVerticalMirrorMode();
		}
		
		/************************ capture quality ************************************/
		if (isSupported(propertyApi,captureQualityId, true)) {
			paramInfo.captureQuality = propertyApi.getCurrentPropertyValue(captureQualityId);
		}
		
		if(isSupported(propertyApi,camNumId, true)){
			int camNum = propertyApi.getCurrentPropertyValue(camNumId) ;
			// Only a count of exactly 1 changes anything: it sets index 0 and the fixed options
			// "0" and "1". Any other count leaves camNumIndex and camNumOptions as they were.
			if(camNum == 1){
				paramInfo.camNumIndex = 0 ;
				paramInfo.camNumOptions = new String[]{"0","1"} ;
			}
		}
        
        // Subclass hook, run after all reads and before the result is returned.
        afterLoad(device);
        
        return new TransportResult() ;
	}
	
	/**
	 * Overwrites the white balance labels with four localized strings (auto, cloudy, daylight,
	 * fluorescent); no option values are set here.
	 */
	public void populateWhiteBalanceLabels(Device device) {
		DeviceParamInfo paramInfo = device.params;
		Context context = AppConfigHolder.getInstance().appContext ;
		paramInfo.captureWhiteBalanceLabels = new String[] {
				context.getString(R.string.wb_auto),
				context.getString(R.string.wb_cloudy),
				context.getString(R.string.wb_daylight),
				context.getString(R.string.wb_fluorescent), };
	}
	
	/**
     * 参数加载结束后执行
     */
	public void afterLoad(Device device) {
	}
}
