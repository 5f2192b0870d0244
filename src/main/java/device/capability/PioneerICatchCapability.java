/*
 * Capability profile that keeps the base ID table except for a different speed unit property, and
 * replaces both loading passes. populateOptions queries most settings directly, with fixed IDs and
 * without support checks. It labels video sizes with frame rates, renames them for one model and
 * supplier pair, and falls back to default speed units when the device lists none. loadParams
 * reads a smaller set of current values without the base class's delay or lock, then runs the
 * empty afterLoad hook.
 */
package device.capability;

import android.content.Context;

import icatch.ICatchPropertyApi;

import b7.Logger;

import com.dalterex.app.core.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.TransportResult;

import java.util.ArrayList;
import java.util.List;

import app.devicesupport.ICatchMediaUtils;
import app.devicesupport.ICatchMgr;
import util.StringUtils;
import config.AppConfigHolder;

/**
 * 能力集差异处理
 */
public class PioneerICatchCapability extends ICatchBaseCapability {
    public final String capabilityTag = "PioneerICatchCapability";

    public PioneerICatchCapability(Device device) {
    	super(device);
    }

	@Override
	public void initIds() {
		// The base table is kept and only speedUnitId changes, so every other base ID remains
		// available to isSupported.
		super.initIds();
		speedUnitId = 0x0000D7B9 ;
	}

    @Override
    public void populateOptions(Device device) {
	    DeviceParamInfo params = device.params;
	    Context context = AppConfigHolder.getInstance().appContext ;
	    ICatchPropertyApi propertyApi = ICatchMgr.getInstance().propertyApi ;
	    // The base populateOptions is not called, so any setting not filled below, such as
	    // exposure or language, keeps whatever value it already held.
	    List<String> vgqs = propertyApi.getSupportedVideoSizes();
	    
	    if ((vgqs != null) && (vgqs.size() > 0)) {
			List<DeviceParamInfo.RecordResolutionInfo> infos = new ArrayList<DeviceParamInfo.RecordResolutionInfo>();
			List<String> vgqList = new ArrayList<String>();
			for (int i = 0; i < vgqs.size(); i++) {
				String vgqStr = vgqs.get(i);
				// Names come from getVideoSizeWithFps rather than getVideoResolutionName. Unnamed
				// sizes are dropped, while info.index keeps the device position.
				String name = ICatchMediaUtils.getVideoSizeWithFps(vgqStr) ;
				if (!StringUtils.isEmpty(name)) {
					DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
					info.index = i;
					info.name = name;
					info.value = vgqStr;
					vgqList.add(info.name);
					infos.add(info);
				}
			}
			params.videoGraphicQCOptions = infos;
			// For models TR1 and TR1PRO with supplier GKUVISION, only the labels are rewritten;
			// the options keep the device strings, so loadParams still matches on the raw value.
			if (("TR1PRO".equalsIgnoreCase(device.model) || "TR1".equalsIgnoreCase(device.model))
					&& "GKUVISION".equalsIgnoreCase(device.sp)) {
				List<String> replaceVgqList = new ArrayList<String>();
				for(String temp : vgqList){
					// A label is split on single whitespace characters and replaced according to
					// the first character of its last token. A name ending in the token "3"
					// becomes "2K+1080P", while a single-token name or an unlisted character keeps
					// the original label.
					String[] datas = temp.split("\\s") ;
					if(datas.length > 1){
						char sizeChar = datas[datas.length - 1].trim().charAt(0) ;
						if(sizeChar == '0'){//4K+2K
							replaceVgqList.add("4K+2K") ;
						}else if(sizeChar == '1'){//4K+1080P
							replaceVgqList.add("4K+1080P") ;
						}else if(sizeChar == '2'){//2K+2K
							replaceVgqList.add("2K+2K") ;
						}else if(sizeChar == '3'){//2K+1080P
							replaceVgqList.add("2K+1080P") ;
						}else if(sizeChar == '4'){//1080P+1080P
							replaceVgqList.add("1080P+1080P") ;
						}else if(sizeChar == '5'){//4K+1080P+1080P
							replaceVgqList.add("4K+1080P+1080P") ;
						}else if(sizeChar == '6'){//2K+1080P+1080P
							replaceVgqList.add("2K+1080P+1080P") ;
						}else if(sizeChar == '7'){//1080P+1080P+1080P
							replaceVgqList.add("1080P+1080P+1080P") ;
						}else{
							replaceVgqList.add(temp) ;
						}
					}else{
						replaceVgqList.add(temp) ;
					}
				}
				
				params.videoGraphicQCLabels = replaceVgqList.toArray(new String[replaceVgqList.size()]) ;
			} else {
				params.videoGraphicQCLabels = vgqList.toArray(new String[vgqList.size()]);
			}
	    }
	    /************************ file duration ************************************/
	    List<Integer> recordFileDurationList = propertyApi.getSupportedPropertyValues(0x0000D725);
	    if ((recordFileDurationList != null) && (recordFileDurationList.size() > 0)) {
		    params.recordFileDurationOptions = ICatchMediaUtils.toStringArray(recordFileDurationList);
		    params.recordFileDurationLabels = new String[recordFileDurationList.size()];
		    for (int i = 0; i < recordFileDurationList.size(); i++) {
			    int dur = recordFileDurationList.get(i) / 60;
			    params.recordFileDurationLabels[i] = dur + "MIN";
		    }
	    }
	    
		 /************************ G-Sensor ************************************/
		 List<Integer> gSensorList = propertyApi.getSupportedPropertyValues(gSensorId);
		 if ((gSensorList != null) && (gSensorList.size() > 0)) {
			 params.gSensorOptions = ICatchMediaUtils.toStringArray(gSensorList) ;
			 params.gSensorLabels = context.getResources().getStringArray(R.array.icatch_gsensor_labels);
		 }

	    /************************ auto power off duration ************************************/
	    List<Integer> autoPowerOffDurationList = propertyApi.getSupportedPropertyValues(0x0000D721);
	    if ((autoPowerOffDurationList != null) && (autoPowerOffDurationList.size() > 0)) {
		    params.autoPowerOffDurationOptions = ICatchMediaUtils.toStringArray(autoPowerOffDurationList);
		    params.autoPowerOffDurationLabels = new String[autoPowerOffDurationList.size()];
		    for (int i = 0; i < autoPowerOffDurationList.size(); i++) {
			    int duration = autoPowerOffDurationList.get(i);
			    if (duration == 0) {
				    params.autoPowerOffDurationLabels[i] = "OFF";
			    } else {
				    params.autoPowerOffDurationLabels[i] = duration + "SEC";
			    }
		    }
	    }
	    /************************ auto screen saver duration ************************************/
	    List<Integer> autoScreenSaverDurationList = propertyApi.getSupportedPropertyValues(0x0000D720);
	    if ((autoScreenSaverDurationList != null) && (autoScreenSaverDurationList.size() > 0)) {
		    params.autoScreenSaverDurationOptions = ICatchMediaUtils.toStringArray(autoScreenSaverDurationList);
		    params.autoScreenSaverDurationLabels = new String[autoScreenSaverDurationList.size()];
		    for (int i = 0; i < autoScreenSaverDurationList.size(); i++) {
			    int duration = autoScreenSaverDurationList.get(i);
			    if (duration == 0) {
				    params.autoScreenSaverDurationLabels[i] = "OFF";
			    } else {
				    params.autoScreenSaverDurationLabels[i] = duration + "SEC";
			    }
		    }
	    }
		 /************************ 显示日期时间 ************************************/
		 List<Integer> videoOsdList = propertyApi.getSupportedDateStamps();
		 if ((videoOsdList != null) && (videoOsdList.size() > 0)) {
			 params.videoOsdItemOptions = ICatchMediaUtils.toStringArray(videoOsdList);
			 // Same count rule as the base class, but "OFF" comes first, so index 0 means off
			 // here.
			 if (videoOsdList.size() == 2) {
				 params.videoOsdItemLabels = new String[] { "OFF", "Date" };
			 } else {
				 params.videoOsdItemLabels = new String[] { "OFF", "Date", "Time and Logo" };
			 }
		 }
		 
	     /************************ speed unit (km/h, mph) ************************************/
		 if(isSupported(propertyApi,speedUnitId,true)){
			 List<String> speedUnitList = propertyApi.getSupportedStringPropertyValues(speedUnitId);
			 if ((speedUnitList != null) && (speedUnitList.size() > 0)) {
				 params.speedUnitLabels = speedUnitList.toArray(new String[speedUnitList.size()]);
				 params.speedUnitOptions = speedUnitList.toArray(new String[speedUnitList.size()]);
			 }else{//默认值
				 params.speedUnitLabels = new String[]{"KM/H", "MPH"} ;
				 params.speedUnitOptions = new String[]{"1", "2"} ;
			 }
		 }

		 /************************ camNum ************************************/
		 if(isSupported(propertyApi,camNumId,true)){
			 List<Integer> camNumList = propertyApi.getSupportedPropertyValues(camNumId);
			 if ((camNumList != null) && (camNumList.size() > 0)) {
				 // The options are the device's camera counts as strings, and loadParams stores
				 // the index of the current count in them.
				 params.camNumOptions = ICatchMediaUtils.toStringArray(camNumList) ;
			 }
		 }
	}

	/**
	 * Overrides without synchronized and without the 500 ms sleep; every path returns a new empty
	 * TransportResult.
	 */
	@Override
	public TransportResult loadParams(Device device) {
		ICatchPropertyApi propertyApi = ICatchMgr.getInstance().propertyApi ;
		if(propertyApi == null){
			return new TransportResult();
		}
		DeviceParamInfo paramInfo = device.params;
		
		/********************** video graphic quality ********************************/
		String vgqStr =  propertyApi.getCurrentStringPropertyValue(0x0000D605);
		// The current size string is read without a support check and matched case-insensitively;
		// when nothing matches, videoGraphicQC keeps its previous value.
		for(DeviceParamInfo.RecordResolutionInfo info : paramInfo.videoGraphicQCOptions){
			if(info.value.equalsIgnoreCase(vgqStr)){
				paramInfo.videoGraphicQC = info ;
				break ;
			}
		}
		
		/************************ video file duration ************************************/
		paramInfo.recordFileDuration = DeviceParamInfo.indexOf(paramInfo.recordFileDurationOptions, propertyApi.getCurrentPropertyValue(0x0000D725));
		
		// Stored as the raw device value, not as an index.
		paramInfo.voiceMicrophone = propertyApi.getCurrentPropertyValue(voiceMicrophoneId) ;
		
		/************************ video osd item ************************************/
		if (paramInfo.videoOsdItemOptions != null) {
			paramInfo.videoOsdItem = DeviceParamInfo.indexOf(paramInfo.videoOsdItemOptions, propertyApi.getCurrentDateStamp());
		} else {
			paramInfo.videoOsd = propertyApi.getCurrentDateStamp();
		}
		
		/************************ g-sensor ************************************/
		paramInfo.gSensor = DeviceParamInfo.indexOf(paramInfo.gSensorOptions, propertyApi.getCurrentPropertyValue(gSensorId));
		
		
		/*****************************速度单位*****************************************************/
		if(isSupported(propertyApi,speedUnitId, true)){
			// The current value is looked up first in its integer form and, if that gives no
			// index, in its string form. This lets both the fallback options "1" and "2" and
			// device-listed unit strings produce an index.
			paramInfo.speedUnit = DeviceParamInfo.indexOf(paramInfo.speedUnitOptions,
					propertyApi.getCurrentPropertyValue(speedUnitId));
			if(paramInfo.speedUnit < 0){
				paramInfo.speedUnit = DeviceParamInfo.indexOf(paramInfo.speedUnitOptions,
						propertyApi.getCurrentStringPropertyValue(speedUnitId));
			}
			// The labels null check guards the array access. A changed unit is logged, stored in
			// the app config and saved, as in the base class.
			if(paramInfo.speedUnit >= 0 && paramInfo.speedUnitLabels != null){
				String speedUnit = paramInfo.speedUnitLabels[paramInfo.speedUnit];
				if(!StringUtils.isEmpty(speedUnit) && !speedUnit.equalsIgnoreCase(DalterexSDK.configMgr.config.getSpeedUnit())){
					Logger.w(capabilityTag, "set speed unit:" + speedUnit) ;
					DalterexSDK.configMgr.config.setSpeedUnit(speedUnit);
					ConfigMgr configMgr = DalterexSDK.configMgr;
					configMgr.configDao.save(configMgr.config);
				}
			}
		}
		/**************************camNum*****************************************************/
        if(isSupported(propertyApi, camNumId, false)){
            String[] camNumStr = paramInfo.camNumOptions;
            if(camNumStr != null) {
                paramInfo.camNumIndex = DeviceParamInfo.indexOf(paramInfo.camNumOptions, propertyApi.getCurrentPropertyValue(camNumId));
            }
        }


		// Hook run last; it is empty in this class.
		afterLoad(device) ;
		
		return new TransportResult();
	}

    /**
     * Leaves the white balance labels untouched instead of filling the base class's four localized
     * ones.
     */
    @Override
    public void populateWhiteBalanceLabels(Device device) {
    }
	
    @Override
    public void afterLoad(Device device) {
    }
}
