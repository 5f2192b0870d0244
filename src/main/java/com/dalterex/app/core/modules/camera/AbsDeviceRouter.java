package com.dalterex.app.core.modules.camera;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.db.DeviceDao;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.CmdResult;
import com.dalterex.libs.transport.model.HttpConnConfig;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import download.DownloadListener;

import m7.TransportException;

import p7.VUdpSocketHandler;

import protocol.ProtocolConstants;

import w2.ApiExecutor;

/**
 * What the app does with a connected camera, one subclass per camera family. It is made after
 * CameraService.cmdSender is set for the camera, and uses that sender. A family that does not
 * speak a job answers it with a failed result, sending nothing.
 */
public abstract class AbsDeviceRouter {
    public CameraService devMgr;
    public AbsDevApiSender cmdSender;
    public DeviceDao devDao;
    public AbsDeviceSettingRouter settingRouter;
    /** The camera's UDP status listener, for the families that have one. */
    public VUdpSocketHandler udpSocketHandler;

    public AbsDeviceRouter(Context context) {
        devMgr = DalterexSDK.getModule(CameraService.class);
        cmdSender = devMgr.cmdSender;
        devDao = devMgr.devDao;
    }

    /** Progress of a copy from the camera's internal storage to its card. */
    public interface ICopyTfFileListener {
        boolean isInterrupt();

        void copySize(RemoteFile file, long size);
    }

    public int connectDev(Device device, int loginLevel, boolean flag) {
        return -1;
    }

    public int initDevceBaseInfo(Device device) {
        return -1;
    }

    public int getDevInfosWhenConnected(Device device) {
        return -1;
    }

    /** Ends the family's own link to the camera, for the families that keep one. */
    public void disconnect(Device device) {
    }

    public String queryPreviewUrl(Device device) {
        return "";
    }

    public CmdResult queryMicStatus(Device device) {
        return new CmdResult(-1);
    }

    public int switchCamera(Device device) {
        return -1;
    }

    public CmdResult takePhoto(Device device, int cameraIndex) {
        return new CmdResult(-1);
    }

    public CmdResult intoSettingUi(Device device, boolean enter) {
        return new CmdResult(-1);
    }

    public CmdResult restoreFactorySettings(Device device) {
        return new CmdResult(-1);
    }

    public CmdResult handleDeviceRemoteFileList(Device device) {
        return new CmdResult(-1);
    }

    public boolean deleteRemoteFile(Device device, RemoteFile file) {
        return false;
    }

    public boolean downloadFileThumbnail(Device device, RemoteFile file) {
        return false;
    }

    public void downloadImage(Device device, RemoteFile file, DownloadListener listener)
            throws TransportException {
        throw new TransportException("not supported");
    }

    public void downloadVideo(Device device, RemoteFile file, DownloadListener listener)
            throws TransportException, InterruptedException {
        throw new TransportException("not supported");
    }

    public String getPlayBackFileUrl(HttpConnConfig config, RemoteFile file) {
        return null;
    }

    public String getUploadUrl(Device device, int uploadType) {
        return null;
    }

    /** The next page of the file list of the given type; families that list everything at once have none. */
    public List<RemoteFile> handleDeviceRemoteFileMoreList(Device device, int fileType) {
        return new ArrayList<>();
    }

    /** Sends UI_Into_Playback where the device's table has it; else there is nothing to switch. */
    public CmdResult intoPlaybackUi(Device device, boolean enter) {
        return device.cmdMap != null && device.cmdMap.getItems().containsKey(AbsApi.UI_Into_Playback.name())
                ? ApiExecutor.executeWithParam(device, AbsApi.UI_Into_Playback, enter) : new CmdResult();
    }

    public CmdResult setMediaWorkMode(Device device, int mode) {
        return new CmdResult(-1);
    }

    /** The base downloader: reads the GPS the video carries inside, over HTTP, into the track. */
    public boolean downloadTrack(Device device, RemoteVideo video, VTrack track) {
        HttpConnConfig config = new HttpConnConfig();
        config.host = device.ipAddrStr;
        config.port = ProtocolConstants.HTTP_PORT;
        if (new GpsDataPhraseHandler().phaserHttpVideoFile(device, getPlayBackFileUrl(config, video), track.localUrl)) {
            EventBus.getDefault().post(new AlbumEBusMsg(197636, track));
        }
        return track.exist();
    }

    public void interruptDownload(Device device, RemoteFile file, DownloadListener listener) {
    }

    public int emmcCopy2SdCard(Device device, RemoteFile file, ICopyTfFileListener listener) {
        return -1;
    }

    /** The firmware file's name on the camera; null keeps the local name. */
    public String getUploadFilename(Device device, int uploadType) {
        return null;
    }

    /** After a firmware upload: tells the camera to update. */
    public CmdResult doUpdateAfterSendPackage(Device device, int uploadType) {
        return cmdSender.sendUpateCmd(device);
    }
}
