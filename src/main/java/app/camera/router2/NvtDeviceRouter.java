/*
 * Drives a camera over its command API. connectDev fetches the supported commands, logs on, runs
 * the base-info sequence and sets the work mode. onConnected then loads storage, settings and
 * record status, and sets up the preview URL. Media calls build file URLs from remoteUrl or from
 * fixed path fragments and download over the device's file transport; a video is downloaded
 * through a temp file after its GPS track. Some commands patch a CgiCommand url template in
 * device.cmdMap and restore it after sending, so overlapping calls on one device would see the
 * patched url.
 */
package app.camera.router2;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;

import b7.Logger;
import util.ThreadUtils;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.CmdResult;
import com.dalterex.libs.transport.model.HttpConnConfig;
import com.dalterex.libs.transport.model.ValueCmdResult;

import app.menu.CgiCommand;

import w2.ApiExecutor;

import m7.TransportException;

import filelist.FileListParser;

import download.DownloadListener;

import app.detect.DeviceUtils;
import app.detect.SocConfig;
import app.detect.SocUtils;

import util.StringUtils;

import platform.PlatformConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NvtDeviceRouter extends AbsDeviceRouter {

	public NvtDeviceRouter(Context context) {
		super(context);
		// Replaces the inherited setting router with this one; loadDeviceSettings uses it to load
		// settings asynchronously.
		settingRouter = new NvtDeviceSettingRouter(context);
	}

	/**
	 * Marks the device connected and stamps its access time, posts the camera event, loads
	 * settings and saves the last login by BSSID. It then posts the same event again so
	 * subscribers see the loaded state. Always returns 0.
	 */
	public final int onConnected(Device device){
		device.lastAccessDate = System.currentTimeMillis();
		device.status.isConnected = true;
		EventBus.getDefault().post(new CameraEBusMsg<>(4214801, device));

		loadDeviceSettings(device);

		devDao.updateLastLoginByBssid(device);

		EventBus.getDefault().post(new CameraEBusMsg<>(4214801, device));

		return 0;

	}

	public final void refreshDeviceInfo(Device device, boolean isDeviceInfoOffer){
		// If base info already succeeded in loadDeviceSettings it is not fetched again; the upload
		// URL is refreshed every time.
		if(!isDeviceInfoOffer){
			cmdSender.getDeviceBaseinfo(device);
		}
		cmdSender.getUpdateUploadUrl(device);
	}

	public final void loadDeviceSettings(Device device){
		// An index of -1 makes switchCamera's first step (-1+1) % n = 0, which selects the first
		// option.
		device.params.camNumIndex = -1;
		ApiExecutor.execute(device, AbsApi.Manage_Sdcard_List);
		//第一次查询失败，再查一次
		if(cmdSender.sdcardPresentQuery(device).code != 0){
			cmdSender.sdcardPresentQuery(device);
		}
		// This success flag is passed to refreshDeviceInfo so base info is not requested twice.
		boolean isDeviceInfoOffer = cmdSender.getDeviceBaseinfo(device).code == 0;
		ApiExecutor.execute(device, AbsApi.Media_Play_GetCameraNum);
		settingRouter.asynLoadingSetting(device);
		devDao.save(device);
		cmdSender.gpsPresentQuery(device);
		cmdSender.getMediaRecordStatus(device);
		// Recording is started automatically only when it is not already running, sdcardState is 0
		// and platformType is not 1 (the value SettingsFactory sets for the isNeoMe command set).
		if(!device.recordInfo.isStarted && device.status.sdcardState == 0 && DalterexSDK.appMode.platformType != 1){
			cmdSender.setMediaRecordStatus(device, true);
		}
		queryPreviewUrl(device);
		refreshDeviceInfo(device, isDeviceInfoOffer);
	}

	@Override
	public int connectDev(Device device, int groupId, boolean makeFailAlertDialog){
		// loginLevel and uCode are set before any command is sent.
		device.loginLevel = groupId;
		device.uCode = 0;

		//登录之前，获取具体配置参数
		ApiExecutor.execute(device, AbsApi.Basic_Device_GetSupportCmd);
		
		CmdResult loginResult = cmdSender.logon(device);
		// rv is the logon code; the later steps do not change it, so a failed base-info or
		// work-mode step still returns the logon result.
		int rv = loginResult.code;

		initDevceBaseInfo(device);

		String strSp = device.getSp();
		// Work mode 1 is set unless the SP equals one specific value, compared without case; an
		// empty SP always leads to the mode being set.
		boolean isNeedSetWorkMode = !StringUtils.isEmpty(strSp)
			&& "YOUQING".equalsIgnoreCase(strSp)?false:true;
		if(isNeedSetWorkMode){
			setMediaWorkMode(device, 1);
		}

		return rv;
	}

	
	public CmdResult takeSnapshotByLive(Device device, int channel) {
		final boolean isStorageCanWork = device.status.isStorageCanWork();
		boolean isBackCamera = channel != 0;
		CmdResult result;

		// Fails locally with code -1, without contacting the device, when storage can't work or
		// the channel is anything other than 0.
		if(!isStorageCanWork || isBackCamera){
			result = new CmdResult();
			result.code = -1;
		}else{
			result = ApiExecutor.executeWithParam(device, AbsApi.Media_Snapshot_TakePhotoByLive, null);
		}

		return result;
	}

	@Override
	public void downloadImage(Device device, final RemoteFile item, final DownloadListener callBackListener) throws TransportException {
		String url;
		// An empty remoteUrl falls back to the image path fragment plus the file name, giving a
		// path on the device.
		if(StringUtils.isEmpty(item.remoteUrl)){
			url = SocConfig.NVT_IMG_PATH_FRAGMENT + item.name;
		}else{
			url = item.remoteUrl;
		}
		
		File destFile = new File(item.getDownloadDestPath());
		device.getTransportLayer(Device.FILE_TP)
				.download(url, destFile, callBackListener, true);

		// With no listener there is no callback, so the local file is registered with the album
		// service here and downStatus is set to 4.
		if(null == callBackListener){
			item.localFile = DalterexSDK.getModule(AlbumService.class).localResService.newFileDownload(item);
			item.downStatus = 4;
		}
		
		//删除文件
		if(SocUtils.isDeleteAfterDownload(device)){
			deleteRemoteFile(device, item);
		}
			
	}

	@Override
	public boolean downloadTrack(Device device, final RemoteVideo remoteVideo, VTrack track) {
		boolean result = false;
		//目标不存在，才去下载轨迹
		if(track.exist()){
			result = true;
		}else{
			if(!DeviceUtils.isFeatureSupported(device)){
				//不支持，不下载
			}else if(!DeviceUtils.isGpsSupported(device) && !DeviceUtils.isNotMotocamMode(device)){
				//不支持，不下载
			}else{
				try{
					if(DeviceUtils.isNotMotocamMode(device)){
						String remoteGpsUrl = SocConfig.VII_TRACK_TXT_PATH_FRAGMENT + track.name;
						File destFile = new File(track.localUrl);
						// A gpsPath on the video overrides the default path built from the track
						// name.
						if(StringUtils.isNotEmpty(remoteVideo.gpsPath)){
							remoteGpsUrl = remoteVideo.gpsPath;
							Logger.w("NvtDeviceRouter", "remote gps path:" + remoteGpsUrl);
						}
						device.getTransportLayer(Device.FILE_TP)
								.download(remoteGpsUrl, destFile, null, true);
					}

				}catch(Exception e){
					Logger.exception("NvtDeviceRouter", e);
				}
			}
			
			if(track.exist()){
				if(GpsDataPhraseHandler.isGpsTxtValid(track.localUrl)){
					EventBus.getDefault().post(new AlbumEBusMsg(197636, track));
					result = true;
				}else{
					Logger.w("NvtDeviceRouter", "check gps txt is invalid. delete:" + track.localUrl);
					track.delete();
				}
			}
		}
		
		return result;
	}

	@Override
	public void downloadVideo(Device device, RemoteFile remoteFile, DownloadListener callBackListener) throws TransportException {
		String url;
		if(StringUtils.isEmpty(remoteFile.remoteUrl)){
			url = SocConfig.NVT_VIDEO_PATH_FRAGMENT + remoteFile.name;
		}else{
			url = remoteFile.remoteUrl;
		}
		
		// The cast expects every file passed here to be a RemoteVideo; any other type throws
		// ClassCastException.
		RemoteVideo remoteVideo = (RemoteVideo)remoteFile;
		
		//下载轨迹
		VTrack track = new VTrack(remoteFile.name);
		// The track result is ignored, so a missing track never blocks the video download.
		downloadTrack(device, remoteVideo, track);
		
		//下载视频
		String downloadDest = remoteFile.getDownloadDestPath();
		// The video is written to "<dest>_tmp.mp4" and renamed only after the download returns, so
		// a partial file never sits under the final name. The result of renameTo is not checked.
		String localUrl = downloadDest + "_tmp.mp4";
		File destFile = new File(localUrl);
		device.getTransportLayer(Device.FILE_TP)
				.download(url, destFile, callBackListener, true);

		if(destFile.exists()){
			File newFile = new File(downloadDest);
			destFile.renameTo(newFile);
		}
	}

	@Override
	public int emmcCopy2SdCard(Device device, RemoteFile remoteFile, final AbsDeviceRouter.ICopyTfFileListener listener) {
		// Returns 6 when the plugin check reports 0, and -1 when the copy command gets no
		// response. Otherwise it returns the final copyStatus: 4 at 100 percent, 5 or 7 from
		// special progress values, and 7 on timeout.
		int result = remoteFile.copyStatus;
		CmdResult pluginSdResult = ApiExecutor.execute(device, AbsApi.Album_Emmc_copyto_sdcard_check_plugin);
		if(pluginSdResult.hasResponse() && NvtUtils.getValue((ValueCmdResult) pluginSdResult) == 0){
			result = 6;
			remoteFile.copyStatus = result;
			return result;
		}

		Map<String, CgiCommand> map = device.cmdMap.getItems();
		final AbsApi api = AbsApi.Album_Emmc_copyto_sdcard;
		final CgiCommand item = map.get(api.name());
		String oldUrl = item.url;
		// The command url is a format template; it is filled with the remote URL for this one call
		// and restored right after.
		item.url = String.format(oldUrl, remoteFile.remoteUrl);
		CmdResult sendCmdReuslt = ApiExecutor.executeWithParam(device, api, remoteFile);
		item.url = oldUrl;

		if(!sendCmdReuslt.hasResponse()){
			result = -1;
		}else{
			int timeOut = 120 * 1000;
			//开始查询
			while(timeOut >= 0 && remoteFile.copyStatus == 2 && !listener.isInterrupt()){
				ThreadUtils.sleep(1000);
				timeOut -= 1000;

				CmdResult progressResult = ApiExecutor.execute(device, AbsApi.Album_Emmc_copyto_sdcard_progress);
				if(progressResult.hasResponse()){
					long progressValue = NvtUtils.getValue((ValueCmdResult)progressResult);
					Logger.w("NvtDeviceRouter", "@@@@ progress:" + progressValue + ",timeOut:" + timeOut);
					if(progressValue >= 0 && progressValue <= 100){
						// Example: a fileSize of 2000 at progress 25 gives 2000 * 25 / 100 = 500.
						// Multiplying first keeps integer precision.
						remoteFile.copySize = remoteFile.fileSize * progressValue / 100;
						listener.copySize(remoteFile, remoteFile.copySize);
						if(progressValue == 100){
							remoteFile.copyStatus = 4;
						}
					}else if(progressValue == 9952){
						remoteFile.copyStatus = 5;
					}else if(progressValue == 9951){
						remoteFile.copyStatus = 7;
					}else{
						remoteFile.copyStatus = 7;
					}
				}
			}

			// A negative timeOut means the two-minute budget ran out, and the status becomes 7
			// whatever the last poll reported.
			if(timeOut < 0){
				Logger.error("NvtDeviceRouter", "copy timeout.");
				remoteFile.copyStatus = 7;
			}
			result = remoteFile.copyStatus; 
		}
		
		return result;
	}

	@Override
	public String getPlayBackFileUrl(HttpConnConfig ipInfo, RemoteFile item) {
		String url;
		if(StringUtils.isEmpty(item.remoteUrl)){
			url = SocConfig.NVT_VIDEO_PATH_FRAGMENT + item.name;
		}else{
			url = item.remoteUrl;
		}
		
		return ipInfo.protocol + "://" + ipInfo.host + ":" + ipInfo.port + url;
	}

	@Override
	public CmdResult handleDeviceRemoteFileList(Device device) {
		List<CmdResult> cmdResultList = new ArrayList<>();
		// When isNeoMe is true, the file count is fetched first and the list template is filled
		// with start 0 and that count. A count of 0, or a reply that is not a value result, leaves
		// the list empty. An empty CmdResult is returned instead of the list response.
		if(PlatformConfig.isNeoMe){
			Map<String, CgiCommand> map = device.cmdMap.getItems();
			final CgiCommand item = map.get(AbsApi.Album_Event_FileList.name());
			String oldUrl = item.url;
			int[] params = new int[]{0};

			CmdResult sendCmdReuslt = ApiExecutor.executeWithParam(device, AbsApi.Album_Event_FileCount, 0);
			if(sendCmdReuslt.hasResponse() && sendCmdReuslt instanceof ValueCmdResult){
				long val = NvtUtils.getValue((ValueCmdResult)sendCmdReuslt);
				if(val > 0){
					item.url = String.format(oldUrl, params[0], val);
					sendCmdReuslt = ApiExecutor.execute(device, AbsApi.Album_Event_FileList);
					cmdResultList.add(sendCmdReuslt);
				}
			}
			item.url = oldUrl;

			FileListParser.parse(cmdResultList);
			sendCmdReuslt = new CmdResult();
			return sendCmdReuslt;
		}else{
			// Otherwise base info is refreshed first, and the single list response is both parsed
			// and returned.
			cmdSender.getDeviceBaseinfo(device);
			CmdResult sendCmdReuslt = ApiExecutor.execute(device, AbsApi.Album_Event_FileList);
			cmdResultList.add(sendCmdReuslt);

			FileListParser.parse(cmdResultList);
			return sendCmdReuslt;

		}
	}

	@Override
	public int initDevceBaseInfo(Device deviceInfo) {
		// Runs a fixed sequence: capability, logout, model, MAC, version, battery status and
		// value, then the device time. Every result is ignored and the method always returns 0.
		deviceInfo.uCode = 0;

		ApiExecutor.execute(deviceInfo, AbsApi.Basic_Device_GetCapability);

		cmdSender.logout(deviceInfo);
		
		ApiExecutor.execute(deviceInfo, AbsApi.Basic_GetModel);
		
		ApiExecutor.execute(deviceInfo, AbsApi.Basic_Device_GetMac);
		
		ApiExecutor.execute(deviceInfo, AbsApi.DEV_GET_VERSION);
		
		//电池电量
		ApiExecutor.execute(deviceInfo, AbsApi.DEV_GET_BATTERY_STATUS);
		ApiExecutor.execute(deviceInfo, AbsApi.DEV_GET_BATTERY_VALUE);

		cmdSender.setDeviceDatetime(deviceInfo);
		
		return 0;
	}

	@Override
	public CmdResult intoSettingUi(Device device, boolean isStartRecord) {
		CmdResult result;
		// While recording, recording is stopped and base info is refreshed so the status is
		// current; otherwise the save-all-values command is sent.
		if(isStartRecord){
			result = cmdSender.setMediaRecordStatus(device, false);
			cmdSender.getDeviceBaseinfo(device);
		}else{
			result = ApiExecutor.execute(device, AbsApi.Config_All_Save_Value);
		}

		return result;
	}

	@Override
	public String queryPreviewUrl(Device deviceInfo) {
		String url;
		// A cached streamLiveUrl is returned without contacting the device. Otherwise the
		// stream-URL command is expected to fill it, and a fixed RTSP URL on the device IP is the
		// fallback. The fallback is not stored.
		if(!StringUtils.isEmpty(deviceInfo.streamLiveUrl)){
			url = deviceInfo.streamLiveUrl;
		}else{
			ApiExecutor.execute(deviceInfo, AbsApi.Media_Video_GetStreamUrl);
			if(StringUtils.isEmpty(deviceInfo.streamLiveUrl)){
				url = "rtsp://" + deviceInfo.ipAddrStr + "/xxxx.mov";
			}else{
				url = deviceInfo.streamLiveUrl;
			}
		}

		return url;
	}

	@Override
	public CmdResult setMediaWorkMode(Device deviceInfo, int mode) {
		if(mode == 0){
			// Mode 0 stops recording before the mode change.
			cmdSender.setMediaRecordStatus(deviceInfo, false);
		}

		CmdResult result = ApiExecutor.executeWithParam(deviceInfo, AbsApi.Media_Work_SetWorkMode, String.valueOf(mode));

		// A result with a response is cast to ValueCmdResult and its status value becomes the
		// code.
		if(result.hasResponse()){
			result.code = (int)NvtUtils.getStatusValue((ValueCmdResult)result);
		}

		// After a one-second wait, and only when isNeoMe is true and there was a response, the
		// live URL is set: HTTP on port 8192 for mode 0 and RTSP for mode 1. Other modes leave it
		// unchanged.
		ThreadUtils.sleep(1000);
		if(PlatformConfig.isNeoMe){
			if(result.hasResponse()){
				if(mode == 0){
					deviceInfo.streamLiveUrl = "http://" + deviceInfo.ipAddrStr + ":8192";
				}else if(mode == 1){
					deviceInfo.streamLiveUrl = "rtsp://" + deviceInfo.ipAddrStr + "/xxxx.mov";
				}
			}
		}

		return result;
	}


	@Override
	public int switchCamera(Device device) {
		DeviceParamInfo params = device.params;
		// Cycles through camNumOptions. Example: with 3 options and index 2, (2+1) % 3 = 0. The
		// new index is saved only when the code is 0.
		int switchIndex = (params.camNumIndex + 1) % (params.camNumOptions.length);
		String[] options = params.camNumOptions;
		CmdResult result = ApiExecutor.executeWithParam(device, AbsApi.Media_Play_SwitchCamera, options[switchIndex]);
		int rv = result.code;
		int newCamNumIndex = switchIndex;
		if(rv == 0){
			device.params.camNumIndex = newCamNumIndex;
		}
		
		return rv;
	}

	@Override
	public CmdResult takePhoto(Device device, int chNumber) {
		// isRecording is captured before any recording start below, so later branches see the
		// state at entry.
		final boolean isRecording = device.recordInfo.isStarted;
		boolean isAlreadyTakePhoto = false;
		CmdResult result;

		// Returns null when storage can't work and also when starting recording fails, so callers
		// must handle null.
		if(false == device.status.isStorageCanWork()){
			result = null;
		} else if (NvtUtils.isNeoModel(device)){
            result = takeSnapshotByLive(device, chNumber);
        } else if(PlatformConfig.isNeoMe){
        	result = takeSnapshotByLive(device, chNumber);
        }else{
			// When the camera is not recording, this call starts recording and waits 2.5 s before
			// the snapshot. isAlreadyTakePhoto marks that this call started recording and must
			// stop it.
			if(!isRecording){
				CmdResult recordResult = cmdSender.setMediaRecordStatus(device, true);
				if(recordResult.code != 0){
					return null; //启动录像失败
				}
				ThreadUtils.sleep(2500);
				isAlreadyTakePhoto = true;
			}
			
			AbsApi api = AbsApi.Media_Snapshot_TakePhotoByLiveSimple;
			result = ApiExecutor.execute(device, api);
			// Code -13 while already recording triggers a stop and restart of recording, with 1 s
			// pauses, and one retry. Any other failure gets one retry after 1 s.
			if(isRecording && result.code == -13){
				cmdSender.setMediaRecordStatus(device, false);
				ThreadUtils.sleep(1000);
				cmdSender.setMediaRecordStatus(device, true);
				ThreadUtils.sleep(1000);
				result = ApiExecutor.execute(device, api); //再拍一次
			}else if(!result.isSuccess()){
				ThreadUtils.sleep(1000);
				result = ApiExecutor.execute(device, api);
			}
			
			//停止录像
			if(isAlreadyTakePhoto){
				ThreadUtils.sleep(1000);
				if(device.recordInfo.isStarted){
					CmdResult tmpResul = cmdSender.setMediaRecordStatus(device, false);
					if(tmpResul.isSuccess()){ //发送成功
						EventBus.getDefault().post(new CameraEBusMsg<Object>(264449, false));
					}
				}
			}
		}
		
		return result;
	}

	@Override
	public boolean deleteRemoteFile(Device device, RemoteFile remoteFile) {
		CmdResult cmdResult = ApiExecutor.executeWithParam(device, AbsApi.Album_Event_DeleteFile, remoteFile);
		return cmdResult.code == 0;
	}

	@Override
	public CmdResult doUpdateAfterSendPackage(Device deviceInfo, int operate) {
		return super.doUpdateAfterSendPackage(deviceInfo, operate);
	}

	@Override
	public boolean downloadFileThumbnail(Device device, RemoteFile remoteFile) {
		return NvtUtils.downloadThumbnail(device, remoteFile);
	}

	@Override
	public int getDevInfosWhenConnected(Device connectedDevice) {
		// Delegates to onConnected, so it always returns 0.
		return onConnected(connectedDevice);
	}

	@Override
	public String getUploadUrl(Device device, int uloadType) {
		// Returns the value stored by cmdSender.getUpdateUploadUrl in refreshDeviceInfo. uloadType
		// is not used.
		return device.updateUrlAction;
	}

	@Override
	public CmdResult intoPlaybackUi(Device device, boolean isStartRecord) {
		return ApiExecutor.executeWithParam(device, AbsApi.UI_Into_Playback, isStartRecord);
	}

	@Override
	public CmdResult queryMicStatus(Device device) {
		return ApiExecutor.execute(device, AbsApi.Config_All_Items_Value);
	}

	@Override
	public CmdResult restoreFactorySettings(Device device) {
		return cmdSender.setDeviceReset(device);
	}

}
