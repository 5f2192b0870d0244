/*
 * Routes camera operations for one device type: connecting, reading status, file lists, downloads,
 * playback URLs, UI modes and camera switching. Most calls go through ApiExecutor, and the
 * responses update the shared Device object. File lists are paged per category (loop, event, emr,
 * park) with four offsets that a full sync resets and later "more" requests continue from. The
 * offsets and query cursor are instance state, so the two paging methods share one position per
 * category.
 */
package app.camera.impl;

import android.content.Context;

import b7.Logger;
import util.ThreadUtils;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.DataResponse;
import com.dalterex.libs.transport.model.HttpConnConfig;
import com.dalterex.libs.transport.model.TransportResponse;

import app.detect.SocUtils;

import app.camera.router.MStarDeviceRouter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import m7.TransportException;

import util.StringUtils;

import w2.ApiExecutor;

import app.devicestate.AlbumHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Device comm router class.
 */
public class DeviceRouter extends AbsDeviceRouter {
    /**
     * Paging cursors for the four categories, indexed as fileType 0 to 3. Each grows by 100 after
     * every non-empty page, even if that page held fewer than 100 files.
     */
    public int loopOffset = 0;
    public int eventOffset = 0;
    public int emrOffset = 0;
    public int parkOffset = 0;
    /**
     * The page size is set to 100 only in syncRemoteFileList; the "more" path reuses whatever size
     * the cursor already holds.
     */
    public MStarDeviceRouter.FileListCursor queryBuilder = new MStarDeviceRouter.FileListCursor();
    public DeviceApiSender apiSender;

    public DeviceRouter(Context context) {
        super(context);
        settingRouter = new DeviceSettingRouter(context);
        // Assumes the superclass's cmdSender is a DeviceApiSender; any other type fails here with
        // a ClassCastException.
        apiSender = (DeviceApiSender) cmdSender;
    }

    /**
     * sync remote device file list.
     */
    public final void syncRemoteFileList(Device device) {
        loopOffset = 0;
        eventOffset = 0;
        emrOffset = 0;
        parkOffset = 0;
        // For single-page devices each do-while runs exactly once, so only the first page of each
        // category is fetched.
        boolean canContinual = (!SocUtils.isSinglePageFileList(device));
        queryBuilder.pageSize = 100;
        // query loop list.
        List<RemoteFile> tmpList = new ArrayList();
        List<RemoteFile> ret;
        // Example with 250 loop files: the pages return 100, 100 and 50, then 0. That makes four
        // requests and leaves loopOffset at 300. The sleep runs only after non-empty pages.
        do {
            ret = AlbumHelper.parseRemoteFiles(device,
                    ApiExecutor.executeWithParam(device,
                            AbsApi.Album_Event_FileList, queryBuilder.setNameOffset("loop", loopOffset)));
            if (ret.size() > 0) {
                tmpList.addAll(ret);
                loopOffset += 100;
                ThreadUtils.sleep(100);
            }
        } while (canContinual && ret.size() > 0);
        // The second argument (0 to 3) is the category index, the same numbering
        // handleDeviceRemoteFileMoreList takes as fileType.
        AlbumHelper.notifyFileList(tmpList, 0, device);
        // query event list.
        tmpList = new ArrayList<>();
        do {
            ret = AlbumHelper.parseRemoteFiles(device,
                    ApiExecutor.executeWithParam(device,
                            AbsApi.Album_Event_FileList, queryBuilder.setNameOffset("event", eventOffset)));
            if (ret.size() > 0) {
                tmpList.addAll(ret);
                eventOffset += 100;
                ThreadUtils.sleep(100);
            }
        } while (canContinual && ret.size() > 0);
        AlbumHelper.notifyFileList(tmpList, 1, device);
        // query emr list.
        tmpList = new ArrayList<>();
        do {
            ret = AlbumHelper.parseRemoteFiles(device,
                    ApiExecutor.executeWithParam(device,
                            AbsApi.Album_Event_FileList, queryBuilder.setNameOffset("emr", emrOffset)));
            if (ret.size() > 0) {
                tmpList.addAll(ret);
                emrOffset += 100;
                ThreadUtils.sleep(100);
            }
        } while (canContinual && ret.size() > 0);
        AlbumHelper.notifyFileList(tmpList, 2, device);
        // query park list.
        tmpList = new ArrayList<>();
        do {
            ret = AlbumHelper.parseRemoteFiles(device,
                    ApiExecutor.executeWithParam(device,
                            AbsApi.Album_Event_FileList, queryBuilder.setNameOffset("park", parkOffset)));
            if (ret.size() > 0) {
                tmpList.addAll(ret);
                parkOffset += 100;
                ThreadUtils.sleep(100);
            }
        } while (canContinual && ret.size() > 0);
        AlbumHelper.notifyFileList(tmpList, 3, device);
    }

    @Override
    public int connectDev(Device device, int loginLevel, boolean updatePswdInfo) {
        // Settings loading, the preview URL query and the event all run even when base info fails;
        // the caller sees the failure only through the returned code.
        device.loginLevel = loginLevel;
        device.uCode = 0;
        int ret = initDevceBaseInfo(device);
        settingRouter.asynLoadingSetting(device);
        // query live stream url.
        queryPreviewUrl(device);
        EventBus.getDefault().post(new CameraEBusMsg<>(262148, device));
        return ret;
    }

    @Override
    public void downloadImage(Device device, RemoteFile remoteFile,
                              download.DownloadListener downloadListener) throws TransportException {
        // Images download straight to their final path, whereas videos go to a "_tmp.mp4" sibling.
        File destFile = new File(remoteFile.getDownloadDestPath());
        // download remote photo.
        String remoteUrl = remoteFile.remoteUrl;
        // The transport expects an absolute path, so a relative remoteUrl gets a leading slash.
        if (!remoteUrl.startsWith("/"))
            remoteUrl = "/" + remoteUrl;
        // Deletion on the device depends on the local file existing afterwards and on the device
        // being flagged for delete-after-download.
        device.getTransportLayer(Device.FILE_TP).download(remoteUrl, destFile, downloadListener, true);
        // delete remote file after download if the device requires it.
        if (destFile.exists() && SocUtils.isDeleteAfterDownload(device))
            deleteRemoteFile(device, remoteFile);
    }

    @Override
    public void downloadVideo(Device device, RemoteFile remoteFile,
                              download.DownloadListener downloadListener) throws TransportException {
        // build download temp file.
        File destFile = new File(remoteFile.getDownloadDestPath() + "_tmp.mp4");
        String remoteUrl = remoteFile.remoteUrl;
        if (!remoteUrl.startsWith("/"))
            remoteUrl = "/" + remoteUrl;
        device.getTransportLayer(Device.FILE_TP).download(remoteUrl, destFile, downloadListener, true);
    }

    @Override
    public int getDevInfosWhenConnected(Device device) {
        // refresh last access date.
        device.lastAccessDate = System.currentTimeMillis();
        // set device to online.
        device.status.isConnected = true;
        // The same event is posted twice, before and after the storage and record-status queries,
        // so listeners see the online state first and refreshed status later.
        EventBus.getDefault().post(new CameraEBusMsg<>(4214801, device));
        // refresh storage info.
        if (apiSender.sdcardPresentQuery(device).code != 0) {
            apiSender.sdcardPresentQuery(device);
        }
        // save device into local.
        devDao.save(device);
        // query media record status.
        apiSender.getMediaRecordStatus(device);
        EventBus.getDefault().post(new CameraEBusMsg<>(4214801, device));
        // Always returns 0, whatever the queries returned.
        return 0;
    }

    @Override
    public String getPlayBackFileUrl(HttpConnConfig rtspAddress, RemoteFile remoteFile) {
        String protocol = rtspAddress.protocol;
        int port = rtspAddress.port;
        String ip = rtspAddress.host;
        String url = remoteFile.remoteUrl;
        if (!url.startsWith("/"))
            url = File.separator + url;
        return protocol + "://" + ip + ":" + port + url;
    }

    @Override
    public String getUploadUrl(Device device, int loginLvl) {
        return "";
    }

    @Override
    public TransportResponse handleDeviceRemoteFileList(Device device) {
        // eeasytech devices are synced page by page per category; others get one file-list
        // request, whose data is handed over as folders. Both paths return a new empty response,
        // whatever the device answered.
        if (RemoteFileUtils.isEeasytechSoc(device)) {
            syncRemoteFileList(device);
            return new TransportResponse();
        } else {
            TransportResponse response = ApiExecutor.execute(device, AbsApi.Album_Event_FileList);
            if (response.hasData()) {
                AlbumHelper.notifyFoldersFileList(device, ((DataResponse) response).data);
            }
            return new TransportResponse();
        }
    }

    @Override
    public List<RemoteFile> handleDeviceRemoteFileMoreList(Device device, int fileType) {
        List<RemoteFile> ret = null;
        int size;
        // fileType 0 to 3 selects loop, event, emr or park and advances only that category's
        // offset.
        if (fileType == 0) {
            ret = AlbumHelper.parseRemoteFiles(device, ApiExecutor.executeWithParam(device, AbsApi.Album_Event_FileList,
                    queryBuilder.setNameOffset("loop", loopOffset)));
            if (ret != null) {
                size = ret.size();
                if (size > 0) {
                    loopOffset += 100;
                }
            }
        } else if (fileType == 1) {
            ret = AlbumHelper.parseRemoteFiles(device, ApiExecutor.executeWithParam(device, AbsApi.Album_Event_FileList,
                    queryBuilder.setNameOffset("event", eventOffset)));
            if (ret != null) {
                size = ret.size();
                if (size > 0) {
                    eventOffset += 100;
                }
            }
        } else if (fileType == 2) {
            ret = AlbumHelper.parseRemoteFiles(device, ApiExecutor.executeWithParam(device, AbsApi.Album_Event_FileList,
                    queryBuilder.setNameOffset("emr", emrOffset)));
            if (ret != null) {
                size = ret.size();
                if (size > 0) {
                    emrOffset += 100;
                }
            }
        } else if (fileType == 3) {
            ret = AlbumHelper.parseRemoteFiles(device, ApiExecutor.executeWithParam(device, AbsApi.Album_Event_FileList,
                    queryBuilder.setNameOffset("park", parkOffset)));
            if (ret != null) {
                size = ret.size();
                if (size > 0) {
                    parkOffset += 100;
                }
            }
        }
        // Sorts by RemoteFile's natural ordering before returning.
        Collections.sort(ret);
        return ret;
    }

    @Override
    public int initDevceBaseInfo(Device device) {
        // uCode is cleared so that a stale failure code from an earlier attempt does not remain;
        // only a base-info failure sets it again.
        device.uCode = 0;
        // query model from device.
        ApiExecutor.execute(device, AbsApi.Basic_GetModel);
        // query base info from device.
        TransportResponse response = ApiExecutor.execute(device, AbsApi.Basic_Device_GetBaseinfo);
        // The model query's result is not checked; only the base-info code decides success.
        if (response.code != 0) {
            Logger.error("ViiDeviceRouter", "get device:" + device.deviceName + " base info failed.");
            device.uCode = 131331;
            return response.code;
        }
        // set device date.
        apiSender.setDeviceDatetime(device);
        return 0;
    }

    @Override
    public TransportResponse intoSettingUi(Device device, boolean isSetting) {
        // Recording is stopped before entering settings. On leaving, the record status is re-read
        // only if the UI switch succeeded.
        if (isSetting)
            apiSender.setMediaRecordStatus(device, false);
        TransportResponse response = ApiExecutor.executeWithParam(device, AbsApi.UI_Into_Setting, isSetting);
        if (response.isSuccess() && !isSetting) {
            apiSender.getMediaRecordStatus(device);
        }
        return response;
    }

    @Override
    public String queryPreviewUrl(Device device) {
        ApiExecutor.execute(device, AbsApi.Media_Video_GetStreamUrl);
        // If the stream-URL query leaves device.streamLiveUrl empty, a default URL on the device
        // IP and port 554 is built. connectDev ignores this return value.
        if (StringUtils.isEmpty(device.streamLiveUrl)) {
            return "rtsp://" + device.ipAddrStr + ":554";
        } else {
            return device.streamLiveUrl;
        }
    }

    @Override
    public TransportResponse restoreFactorySettings(Device device) {
        // Always returns a new empty response; the outcome of the reset command is not reported.
        apiSender.setDeviceReset(device);
        return new TransportResponse();
    }

    @Override
    public int switchCamera(Device device) {
        DeviceParamInfo paramInfo = device.params;
        // Cycles through camNumOptions. Example: index 1 of 2 options gives (1 + 1) % 2 = 0. The
        // new index is stored only when the device returns code 0.
        int nextCamNum = (paramInfo.camNumIndex + 1) % paramInfo.camNumOptions.length;
        TransportResponse response = ApiExecutor.executeWithParam(device, AbsApi.Media_Play_SwitchCamera,
                paramInfo.camNumOptions[nextCamNum]);
        if (response.code == 0) {
            device.params.camNumIndex = nextCamNum;
        }
        return response.code;
    }

    @Override
    public TransportResponse takePhoto(Device device, int photoType) {
        // Returns null, without sending anything, when storage cannot work.
        if (device.status.isStorageCanWork()) {
            return ApiExecutor.execute(device, AbsApi.Media_Snapshot_TakePhotoByLive);
        }
        return null;
    }

    @Override
    public boolean deleteRemoteFile(Device device, RemoteFile remoteFile) {
        // True only when the delete command returns code 0.
        return ApiExecutor.executeWithParam(device, AbsApi.Album_Event_DeleteFile, remoteFile).code == 0;
    }

    @Override
    public boolean downloadFileThumbnail(Device device, RemoteFile remoteFile) {
        return RemoteFileUtils.downloadThumbnail(device, remoteFile);
    }

    @Override
    public TransportResponse intoPlaybackUi(Device device, boolean isPlayback) {
        return ApiExecutor.executeWithParam(device, AbsApi.UI_Into_Playback, isPlayback);
    }

    @Override
    public TransportResponse queryMicStatus(Device device) {
        // Mic status is read from the full config item values.
        return ApiExecutor.execute(device, AbsApi.Config_All_Items_Value);
    }


}
