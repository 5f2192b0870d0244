/*
 * Sends device commands through ApiExecutor and keeps the Device model in line with each outcome.
 * The setters write the new value into device.params before executing, because the command is
 * built without a value argument. They put the old value back when the code is non-zero. Format
 * may lower the format type after an eMMC plugin check, and afterwards it refreshes base info and
 * SD presence and posts a camera event.
 */
package app.camera.router2;

import org.greenrobot.eventbus.EventBus;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.CmdResult;
import com.dalterex.libs.transport.model.ValueCmdResult;

import w2.ApiExecutor;

import platform.PlatformConfig;

import b7.Logger;

public class NvtDevApiSender extends AbsDevApiSender {
	public final String tag;

	public NvtDevApiSender() {
		tag = "NvtDevApiSender";
	}

	@Override
	public CmdResult setDeviceSdcardFormat(final Device deviceInfo, int formatType) {
		// The plugin check runs only for single-storage devices. Because && binds tighter than ||,
		// the type is forced to 0 when the status is 0, or when the status is 1 and the device has
		// eMMC.
		if(!deviceInfo.params.hasMultiStorage()){
			CmdResult cmdResult = ApiExecutor.execute(deviceInfo, AbsApi.Album_Emmc_copyto_sdcard_check_plugin);
			if(cmdResult.hasResponse()){
				long pluginStatus = NvtUtils.getValue((ValueCmdResult)cmdResult);
				Logger.w(tag, "Album_Emmc_copyto_sdcard_check_plugin, value:" + pluginStatus);
				if(pluginStatus == 0 || pluginStatus == 1 && deviceInfo.params.isHasEmmc){
					formatType = 0;
				}
			}
		}

		CmdResult result = ApiExecutor.executeWithParam(deviceInfo, AbsApi.Manage_Sdcard_Format, formatType);
		//忽略设备返回码，视为成功
		result.code = 0;
		if(result.isSuccess()){
			// sdUsed is cleared before the base-info and SD queries run again, so the model starts
			// from an empty card.
			deviceInfo.params.sdUsed = 0;
			getDeviceBaseinfo(deviceInfo);
			sdcardPresentQuery(deviceInfo);
			EventBus.getDefault().post(new CameraEBusMsg<>(263169, deviceInfo));
		}

		return result;
	}

	@Override
	public CmdResult setScreenLight(Device device, int value){
		// The old value is kept so that a failed send (any non-zero code) leaves the model
		// unchanged; the two setters below follow the same pattern.
		int oldValue = device.params.screenLight;
		device.params.screenLight = value;
		CmdResult result = ApiExecutor.execute(device, AbsApi.Config_Device_ScreenLight);
		if(result.code != 0){
			device.params.screenLight = oldValue;
		}
		return result;
	}

	@Override
	public CmdResult setIntoScreenSaverDuration(Device device, int value){
		int oldValue = device.params.autoScreenSaverDuration;
		device.params.autoScreenSaverDuration = value;
		CmdResult result = ApiExecutor.execute(device, AbsApi.Config_Device_ScreenSaverDuration);
		if(result.code != 0){
			device.params.autoScreenSaverDuration = oldValue;
		}
		return result;
	}

	@Override
	public CmdResult setAutoPowerOffDuration(Device device, int value) {
		int oldValue = device.params.autoPowerOffDuration;
		device.params.autoPowerOffDuration = value;
		CmdResult result = ApiExecutor.execute(device, AbsApi.Config_PowerOff_Delay);
		if(result.code != 0){
			device.params.autoPowerOffDuration = oldValue;
		}
		return result;
	}


	@Override
	public CmdResult setMediaPreviewStatus(Device device, boolean isForeground) {
		// When isNeoMe is false nothing is sent, and a fresh, unsent CmdResult is returned.
		CmdResult stopResult = new CmdResult();
		//只有新平台用
		if(PlatformConfig.isNeoMe){
			stopResult = ApiExecutor.executeWithParam(device, AbsApi.Media_Start_Live, isForeground?1:0);
		}
		return stopResult;
	}

	@Override
	public CmdResult setSelectSdCard(Device device, int direc) {
		CmdResult result = super.setSelectSdCard(device, direc);
		// Only value results are rewritten: their status value replaces code, so callers checking
		// code see the device's own status.
		if(result instanceof ValueCmdResult){
			result.code = (int)NvtUtils.getStatusValue((ValueCmdResult)result);
		}
		return result;
	}

	/** The camera takes a firmware file posted to its web root (as NormalUpdater's DB-1 URL shows). */
	@Override
	public CmdResult getUpdateUploadUrl(Device device) {
		// Only stores the URL on the device; the router's getUploadUrl later returns
		// updateUrlAction. The returned result is empty.
		device.updateUrlAction = "http://" + device.ipAddrStr + "/";
		return new CmdResult();
	}
}
