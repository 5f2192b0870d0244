/*
 * Drives an iCatch camera for the app's generic device layer. It handles connection setup, remote
 * file listing, downloads, deletion, thumbnails, work mode, recording and camera switching. Nearly
 * every call goes through the ICatchMgr singleton's SDK wrappers, plus a cmdSender taken from the
 * device manager at construction, so ICatchMgr must already be connected. File listing is paged in
 * blocks of 500: handleDeviceRemoteFileList resets and fills the paging fields, and
 * handleDeviceRemoteFileMoreList continues from currentPage. The cancelled field links
 * interruptDownload to a running download, so a cancel is not reported as an error.
 */
package app.devicesupport;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;

import com.icatchtek.reliant.customer.type.ICatchFile;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.CmdResult;
import com.dalterex.libs.transport.model.HttpConnConfig;

import app.detect.SocUtils;
import device.capability.ICatchBaseCapability;
import download.DownloadListener;
import errors.DownloadException;
import icatch.ICatchApiSender;
import icatchapi.CameraPlaybackApi;
import icatchfile.ICatchFileUri;
import utils.FileUtils;
import b7.Logger;
import util.StringUtils;
import util.ThreadUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/***
 * ICatch设备的路由器
 */
public class ICatchDeviceRouter extends AbsDeviceRouter {
	public final String tag = "ICatchDeviceRouter";
	/**
	 * Same object as devMgr.cmdSender, cast at construction; the constructor throws
	 * ClassCastException if the manager holds another kind of sender.
	 */
	public ICatchApiSender cmdSender;
	/**
	 * Set by interruptDownload and cleared at the start of each download; while it is true, a
	 * failed download is not reported through onDownError.
	 */
	public boolean cancelled = false;
	/**
	 * Shared result objects: every call returns these same instances, so a change made through one
	 * caller's result is seen by all callers.
	 */
	public CmdResult successResult = new CmdResult();
	public CmdResult failResult = new CmdResult(-1);
	/**
	 * Paging state shared by the two list methods: totalFileCount is the file count the device
	 * reported, pageCount the number of 500-file pages, and currentPage the next zero-based page
	 * to fetch.
	 */
	public int totalFileCount = 0;
	public int currentPage = 0;
	public int pageCount = 0;
	/**
	 * Names of videos to leave out; both list methods skip any video whose name is in this set.
	 */
	public Set<String> notExistVideoNames = new HashSet<String>();

	public ICatchDeviceRouter(Context ctx) {
		super(ctx);
		settingRouter = new DeviceSettingRouter(ctx);
		cmdSender = (ICatchApiSender) devMgr.cmdSender;
	}
	
	/***
	 * 获取文件的摄像头位置
	 */
	public final int getCamPosition(Device dev,RemoteFile f) {
		// Defaults to 1, the front position. The URL is lowercased first, so "FRONT" or "Rear"
		// match too, and "front" wins when both words appear. A URL whose FileUtils.getBaseName
		// result ends in s gives 2. Position 3 is possible only when dev.sp equals the fixed
		// value, ignoring case, and the URL contains "back".
		int pos = 1;
		String fileUrl = f.remoteUrl.toLowerCase();  
		if(fileUrl.contains("front")) {
			pos = 1;
		}else if(fileUrl.contains("rear")||FileUtils.getBaseName(fileUrl).endsWith("s")) {
			pos = 2;
		}else if ("GKUVISION".equalsIgnoreCase(dev.sp)) {
			if(fileUrl.contains("back")) {
				pos = 3;
			}
		}
		return pos;
	}

	@Override
	public boolean deleteRemoteFile(Device dev, RemoteFile f) {
		// Protection is cleared before deleting; its result is not checked, and the delete is
		// attempted either way.
		if (f.iCatchFile.getFileProtection() != 0) {
			/* 修改文件保护状态 */
			ICatchMgr.getInstance().controlHelper.setFileProtection(
					f.iCatchFile, 0);
		}
		boolean ret = ICatchMgr.getInstance().playbackApi.deleteFile(f.iCatchFile);
		Logger.info(tag, "delete file:" + f.remoteUrl + ", ret:" + ret);
		return ret;
	}

	@Override
	public boolean downloadFileThumbnail(Device dev, RemoteFile f) {
		// Waits 100 ms, then encodes the file as a URI, which loadThumbnail decodes back into an
		// ICatchFile.
		ThreadUtils.sleep(100);
		String uri = ICatchFileUri.toUri(f.iCatchFile);
		return ICatchHelper.loadThumbnail(uri, f);
	}

	/**
	 * 根据url下载远程图片到本地
	 */
	@Override
	public void downloadImage(Device dev, RemoteFile f, DownloadListener listener) {
		// Resets the flag from an earlier interruptDownload. A failed download is reported to the
		// listener unless it was cancelled.
		this.cancelled = false;
		File destFile = new File(f.getDownloadDestPath());
		// Success needs both a true SDK result and the file present on disk.
		boolean isSuccess = ICatchMgr.getInstance().playbackApi
				.downloadFile(f.iCatchFile, f.getDownloadDestPath());
		if (isSuccess && destFile.exists()) {
			// With a listener, the listener gets the path; without one, the file is registered
			// with the local album and its status is set here.
			if(listener != null) {
				listener.onFinish(destFile.getAbsolutePath());
			}else {
				f.localFile = DalterexSDK.getModule(AlbumService.class).localResService.
						newFileDownload(f);
				f.downStatus = 4;
			}
			// 部分设备下载完成后删除设备上的文件
			if (SocUtils.isDeleteAfterDownload(dev)) {
				// Removal from the device happens only after a successful download, and only for
				// devices that SocUtils flags.
				deleteRemoteFile(dev, f);
			}
		} else if (listener != null && !cancelled) {
			listener.onDownError(new DownloadException("download failed."),destFile.getAbsolutePath());
		}
	}

	/**
	 * 根据url下载远程视频到本地
	 */
	@Override
	public void downloadVideo(Device dev, RemoteFile f, DownloadListener listener)
			throws InterruptedException {
		this.cancelled = false;
		final File destFile = new File(f.getDownloadDestPath());
		Thread notifyThread = null;
		// A one-element array, so the anonymous thread can read a flag that this thread sets.
		final boolean[] finish = new boolean[] { false };
		if (listener != null) {
			final long fileSize = f.iCatchFile.getFileSize();
			listener.onStart(fileSize);
			notifyThread = new Thread(new Runnable() {
				public boolean stopped = false;

				@Override
				public void run() {
					// Polls once per second until the download returns or the file is within 100
					// bytes of its expected size. For example, 50,000 of 200,000 bytes reports
					// 0.25.
					while (!finish[0] && destFile.length() < fileSize - 100) {
						float fileProgress = (float) destFile.length() / fileSize;
						listener.onDownloadPercent(fileProgress);
						ThreadUtils.sleep(1000);
					}
				}
			}, "download_video");
			notifyThread.start();
		}
		Logger.info(tag, "file download start:" + f.remoteUrl);
		boolean isSuccess = ICatchMgr.getInstance().playbackApi.downloadFile(f.iCatchFile,f.getDownloadDestPath());
		// The flag is set and the thread joined before the final callback, so no progress call
		// arrives after onFinish or onDownError.
		finish[0] = true;
		if (notifyThread != null) {
			notifyThread.join();
		}
		Logger.info(tag, "file download end:" + f.remoteUrl);

		if (isSuccess && destFile.exists()) {
			if (listener != null) {
				listener.onFinish(destFile.getAbsolutePath());
			}else {
				f.localFile = DalterexSDK.getModule(AlbumService.class).localResService.
						newFileDownload(f);
				f.downStatus = 4;
			}
		} else if (listener != null && !cancelled) {
			listener.onDownError(new DownloadException("download failed."),destFile.getAbsolutePath());
		}
	}

	/**
	 * Marks the device connected and posts the event, queries the SD card, refreshes work mode,
	 * and reads the camera count and microphone. It then loads settings, saves the last login and
	 * reads recording state. It starts recording when recording is idle and sdcardState is 0, then
	 * posts the event again so listeners see the filled-in params. Always returns 0.
	 */
	@Override
	public int getDevInfosWhenConnected(Device dev) {
		ICatchBaseCapability params = ICatchMgr.getInstance().deviceCapability;
		dev.lastAccessDate = System.currentTimeMillis();
		dev.status.isConnected = true;
		EventBus.getDefault().post(new CameraEBusMsg<Device>(4214801, dev));
		//sdcard状态
		cmdSender.sdcardPresentQuery(dev);
		//进入工作模式
		ICatchMgr.getInstance().refreshWorkMode();
		//多摄像头
		int camNum = ICatchMgr.getInstance().propertyApi.getPropertyValue(params.camNumId);
		// A camera-count value of 1 enables switching between the two options "0" and "1",
		// starting at index 0; switchCamera cycles through them.
		if (camNum == 1) {
			dev.params.camNumIndex = 0;
			dev.params.camNumOptions = new String[] { "0", "1" };
		}
		Logger.info(tag, "cam count flag:" + camNum);
		//麦克风
		dev.params.voiceMicrophone = ICatchMgr.getInstance().propertyApi.getPropertyValue(params.voiceMicrophoneId);
		settingRouter.loadingSettingCapability(dev);
		settingRouter.loadingSettingItems(dev);
		
		devDao.updateLastLoginByBssid(dev);
		
		cmdSender.getMediaRecordStatus(dev);
		
		// 设备连接好后立即录像
		if(!dev.recordInfo.isStarted && dev.status.sdcardState == 0) {
			cmdSender.setMediaRecordStatus(dev, true);
		}
		
		EventBus.getDefault().post(new CameraEBusMsg<Device>(4214801, dev));
		return 0;
	}

	/**
	 * 获取设备远程文件列表,并回调给collback
	 */
	@Override
	public synchronized CmdResult handleDeviceRemoteFileList(Device dev) {
		// Synchronized with handleDeviceRemoteFileMoreList, so the two never change the paging
		// fields at the same time; ICatchMgr.listing stays true while the device is queried.
		ICatchMgr.getInstance().listing = true;
		totalFileCount = 0;
		currentPage = 0;
		pageCount = 0;
		List<RemoteFile> imgList = new LinkedList<RemoteFile>();
		List<RemoteFile> videoList = new LinkedList<RemoteFile>();
		List<RemoteFile> emergencyLsit = new LinkedList<RemoteFile>();
		List<RemoteFile> backedList = new ArrayList<RemoteFile>();

		CameraPlaybackApi fileOperation = ICatchMgr.getInstance().playbackApi;
		totalFileCount = fileOperation.getFileCount();
		Logger.info(tag, "fileOperation.getFileCount totalCount:"
				+ totalFileCount);
		
		// If the count is zero or less, no page is fetched, and empty lists are still published to
		// the album service.
		if (totalFileCount > 0) {
			// 大于零时才获取文件列表
			List<ICatchFile> fileList = null;
			int pageSize = 500;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// With filter support, the count is read again after the list attribute is set, and
			// that second count drives the paging.
			if (fileOperation.supportsFileFilter) {
				fileOperation.setFileListAttribute(2, 0);
				totalFileCount = fileOperation.getFileCount();
				Logger.info(tag, "video count:" + totalFileCount);
			}
			
			// Ceiling division: 1201 files gives remainder 201 and 3 pages, fetched as positions
			// 1-500, 501-1000 and 1001-1201 (1-based, inclusive).
			int remainder = totalFileCount % pageSize;
			if (remainder > 0) {
				pageCount = totalFileCount / pageSize + 1;
			} else {
				pageCount = totalFileCount / pageSize;
			}
			RemoteFile tempFile = null;
			while (currentPage < pageCount) {
				int curStartPos = currentPage * pageSize + 1;
				int sendEndPos = 0;
				if (currentPage < pageCount - 1) {
					sendEndPos = (currentPage + 1) * pageSize;
				} else {
					sendEndPos = totalFileCount;
				}
				// Advanced before the fetch, so a null or empty page is skipped by continue and
				// the loop still ends.
				currentPage++;
				fileList = fileOperation.getFileList(
						15, curStartPos, sendEndPos);
				if (fileList == null || fileList.isEmpty()) {
					continue;
				}
				for (int n = 0; n < fileList.size(); n++) {
					ICatchFile file = fileList.get(n);
					if (file == null) {
						continue;
					}
					// Type 1 becomes an image; every other type is converted as a video.
					if (file.getFileType() == 1) {
						// 抓拍列表
						tempFile = ICatchHelper.toRemoteFile(file,1, sdf);
						imgList.add(tempFile);
						Logger.info(tag, "IMG NAME:"+tempFile.remoteUrl);
						
						if(!StringUtils.isEmpty(tempFile.remoteUrl)) {
							int camPos = getCamPosition(dev,tempFile);
							
							// A file at any non-front position marks a single-camera device as
							// two-camera and saves the new count. From then on, isMultiCam decides
							// whether the position is stored on each file.
							if(camPos != 1) {
								if(!dev.isMultiCam()){
									dev.camCount = 2;
									DalterexSDK.getModule(CameraService.class).devDao.updateCamCount(dev);
								}
							}
							if(dev.isMultiCam()) {
								tempFile.postion = camPos;
							}
						}
					} else {
						// 视频列表
						tempFile = ICatchHelper.toRemoteFile(file,2, sdf);
						Logger.info(tag, "VIDEO NAME:"+tempFile.remoteUrl);
						// Videos named in notExistVideoNames are dropped before being split into
						// normal and emergency lists.
						if (notExistVideoNames.contains(tempFile.name)) {
							Logger.info(tag, "VIDEO is not exist on dev, NAME:"+tempFile.remoteUrl);
							continue;
						}
						// Emergency videos get makeType 1 and go to their own list.
						if (ICatchMediaUtils.isEmergencyFile(tempFile.remoteUrl)) {
							tempFile.makeType = 1;
							emergencyLsit.add(tempFile);
						} else {
							videoList.add(tempFile);
						}
						if(!StringUtils.isEmpty(tempFile.remoteUrl)) {
							int camPos = getCamPosition(dev,tempFile);
							if(camPos != 1) {
								if(!dev.isMultiCam()){
									dev.camCount = 2;
									DalterexSDK.getModule(CameraService.class).devDao.updateCamCount(dev);
								}
							}
							if(dev.isMultiCam()) {
								tempFile.postion = camPos;
							}
						}
					}
				}
			}
			// Each list is sorted by its elements' natural ordering.
			if (imgList.size() > 0 || videoList.size() > 0 || emergencyLsit.size() > 0) {
				// 文件列表排序
				Collections.sort(imgList);
				Collections.sort(videoList);
				Collections.sort(emergencyLsit);
			}
		}
		// backedList is passed empty.
		DalterexSDK.getModule(AlbumService.class).remoteResService.
				remoteFileListChanged(imgList, videoList,emergencyLsit,backedList);
		ICatchMgr.getInstance().listing = false;
		return this.successResult;
	}

	

	/**
	 * 获取设备下一页的远程文件列表,并回调给collback
	 */
	@Override
	public synchronized List<RemoteFile> handleDeviceRemoteFileMoreList(
			Device dev, int pageType) {
		Logger.info(tag, "cur page:" + currentPage);
		ICatchMgr.getInstance().listing = true;
		RemoteFile tempFile = null;
		int startPage = currentPage;
		List<RemoteFile> result = new LinkedList<RemoteFile>();
		List<ICatchFile> fileList = null;
		int pageSize = 500;
		// Fetches pages from currentPage until one yields at least one video or the pages run out,
		// so a call can return an empty list once every page has been read. From the second page
		// within one call, it waits 300 ms before each request.
		while (result.size() <= 0 && currentPage < pageCount) {
			if (currentPage > startPage) {
				ThreadUtils.sleep(300);
			}
			int curStartPos = currentPage * pageSize + 1;
			int sendEndPos = 0;
			if (currentPage < pageCount - 1) {
				sendEndPos = (currentPage + 1) * pageSize;
			} else {
				sendEndPos = totalFileCount;
			}
			currentPage++;
			Logger.info(tag, "page: " + (currentPage - 1) + ",cur start:"
					+ curStartPos + ",end:" + sendEndPos);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			fileList = ICatchMgr.getInstance().playbackApi.getFileList(
					15, curStartPos, sendEndPos);
			if (fileList == null || fileList.isEmpty()) {
				continue;
			}
			for (int n = 0; n < fileList.size(); n++) {
				ICatchFile tmpFile = fileList.get(n);
				if (tmpFile == null) {
					continue;
				}

				// 跳过图片文件
				if (!StringUtils.isEmpty(tmpFile.getFileName())
						&& tmpFile.getFileName().endsWith("JPG")) {
					continue;
				}
	
				tempFile = ICatchHelper.toRemoteFile(tmpFile,2, sdf);
	
				if (notExistVideoNames.contains(tempFile.name)) {
					Logger.info(tag, "VIDEO is not exist on dev, NAME:"+tempFile.remoteUrl);
					continue;
				}
				
				result.add(tempFile);
				if(!StringUtils.isEmpty(tempFile.remoteUrl)) {
					int camPos = getCamPosition(dev,tempFile);
					if(camPos != 1) {
						if(!dev.isMultiCam()){
							dev.camCount = 2;
							DalterexSDK.getModule(CameraService.class).devDao.updateCamCount(dev);
						}
					}
					if(dev.isMultiCam()) {
						tempFile.postion = camPos;
					}
				}
			}
		}
		ICatchMgr.getInstance().listing = false;
		return result;
	}

	@Override
	public int initDevceBaseInfo(Device dev) {
		int ret = 0;
		dev.uCode = 0;
		cmdSender.setDeviceDatetime(dev);
		return ret;
	}
	
	
	@Override
	public CmdResult queryMicStatus (Device dev) {
		return this.successResult;
	}

	@Override
	public void interruptDownload(Device dev, RemoteFile remoteFile,DownloadListener listener) {
		// Does nothing when dev or remoteFile is null. cancelled is set before the SDK cancel, so
		// when the download thread's downloadFile returns false it does not report an error.
		if (dev == null || remoteFile == null) {
			return;
		}
		this.cancelled = true;
		ICatchMgr.getInstance().playbackApi.cancelDownload();
		Logger.info(tag, "cancel download:" + remoteFile.remoteUrl);
		if(listener != null){
			listener.onStopped(remoteFile.remoteUrl,remoteFile.getDownloadDestPath());
		}		
	}

	@Override
	public CmdResult restoreFactorySettings(Device dev) {
		return cmdSender.setDeviceReset(dev);
	}

	@Override 
	public int connectDev(Device dev, int delay,
			boolean recoverLastest) {
		int ret = 0;
		// Registers the device with ICatchMgr, which recomputes capability only on a new uuid,
		// then sets the device date and time; returns 0.
		ICatchMgr.getInstance().updateDevice(dev);
		initDevceBaseInfo(dev);
		return ret;
	}

	@Override
	public int switchCamera(Device dev) {
		DeviceParamInfo info = dev.params;
		if(info.camNumOptions == null||info.camNumOptions.length<=0) {
			Logger.info(tag, "the camNumOptions is null.");
			return -1;
		}
		// Cycles the index: with options {"0","1"}, index 0 becomes 1 and index 1 wraps to 0. The
		// chosen string is parsed to an int and written to the camera-number property; failure
		// returns -1.
		dev.params.camNumIndex = (dev.params.camNumIndex + 1) % dev.params.camNumOptions.length;
		String camNumStr = dev.params.camNumOptions[dev.params.camNumIndex];
		boolean isOk = ICatchMgr.getInstance().propertyApi.setPropertyValue(
                ICatchMgr.getInstance().deviceCapability.camNumId,
                Integer.valueOf(camNumStr));
		return  isOk ? 0 : -1;
	}

	@Override
	public CmdResult setMediaWorkMode(Device dev,int mode) {
		CmdResult result = this.successResult;
		//先关别视频录像
		if(dev.recordInfo.isStarted && mode != 1){
			cmdSender.setMediaRecordStatus(dev, false);
		}
		//设置工作模式
		int workMode = DalterexSDK.getModule(CameraService.class).curWorkMode;
		// The SDK mode changes only when moving between app modes 0 and 1, as read from
		// CameraService.curWorkMode. convertWorkMode maps 0 to 1 and 1 to 2, and a 1 s pause
		// follows. Otherwise, mode 1 re-derives the mode from camera state.
		if((workMode == 0 &&
				mode == 1) || 
			(workMode == 1 && 
				mode == 0)) {
			boolean isOk = ICatchMgr.getInstance().controlHelper.changeWorkMode(
					ICatchHelper.convertWorkMode(mode,true));
			result = isOk ? successResult : failResult;
			Logger.info(tag, "set work mode ok: " + mode + ",sdk:"+ICatchHelper.convertWorkMode(mode,true));
			ThreadUtils.sleep(1000);
		}else {
			if(mode == 1) {
				ICatchMgr.getInstance().refreshWorkMode();
			} else {
				Logger.info(tag, "set work mode: none");
			}
		}
		return result;
	}
	
	@Override
	public	CmdResult intoSettingUi(Device dev, boolean into) {
		//并停止视频录像
		if(into && ICatchMgr.getInstance().stateApi.isMovieRecording()) {
			cmdSender.setMediaRecordStatus(dev, false);
		}
		if(!into) {
			//离开设置UI显示录像状态
			cmdSender.getMediaRecordStatus(dev);
			settingRouter.loadingSettingItems(dev);
			ThreadUtils.sleep(1000);
		}
		return this.successResult;
	}
	
	@Override
	public String getUploadUrl(Device dev,int speed) {
		return null;
	}
	
	@Override
	public String getPlayBackFileUrl(HttpConnConfig config,RemoteFile f) {
		String httpUrl = "rtsp://";
		// Host and remote path are joined with no separator added.
		return httpUrl + config.host+f.remoteUrl;
	}
	
	@Override
	public CmdResult takePhoto(Device dev, int mode) {
		// Switches the SDK to work mode 1 and waits 300 ms before capture; the changeWorkMode
		// result is not checked.
		ICatchMgr.getInstance().controlHelper.changeWorkMode(1);
		ThreadUtils.sleep(300);
		return ICatchMgr.getInstance().controlHelper.capturePhoto()? successResult:failResult;
	}

	@Override
	public String queryPreviewUrl(Device dev) {
		// The query carries fixed stream parameters; only the IP address varies.
		return "rtsp://" + dev.ipAddrStr + "/H264?W=960&H=536&BR=3000000&FPS=25";
	}
}
