/*
 * Uploads firmware through the camera service's device router, then finishes the upgrade one of
 * three ways depending on the device. The upload step stops recording if needed and takes the URL
 * and file name from the router, or a fixed URL for old DB-1 units. It uses the direct upload for
 * devType 2 and the regular upload otherwise. On finish, the wrapping listener reports at once for
 * old DB-1, asks the router to apply the package for devType 2, or else reads the upload reply and
 * sends an update command.
 */
package com.dalterex.app.core.modules.update.service.custom;

import b7.Logger;
import util.ThreadUtils;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.UpdateException;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateUtils;
import com.dalterex.libs.transport.model.CmdResponse;
import com.dalterex.libs.transport.model.Response;

import java.io.File;

import app.camera.router2.NvtUtils;

import exception.UploadException;

import callback.UploadListener;

import util.StringUtils;

import parser.ResponseParser;

import uploader.FwUploader;

public class NormalUpdater {
    public static final String TAG = "NormalUpdater";
    private FwUploader fwUploader;

    /**
     * Upload firmware file
     *
     * @return true if upload success; return false if upload failed.
     */
    private boolean uploadDevFw(Device device, Version version, UploadListener listener) throws UploadException {
        if (fwUploader == null) {
            fwUploader = new FwUploader();
        }

        File file = new File(version.localPath);
        if (!file.exists()) {
            listener.onUpError(new UpdateException(1, "the upload file is not exist."));
            return false;
        }

        CameraService camService = DalterexSDK.getModule(CameraService.class);
        AbsDeviceRouter deviceRouter = camService.deviceRouter;
        if (deviceRouter == null) {
            listener.onUpError(new UpdateException(3, "the upload url is empty."));
            return false;
        }
        // If the device reports recording as started, recording is stopped and a 500 ms pause
        // follows before the upload.
        if (device.recordInfo.isStarted) {
            camService.cmdSender.setMediaRecordStatus(device, false);
            ThreadUtils.sleep(500L);
        }

        String uploadUrl;
        // Old DB-1 units use a fixed address; otherwise the local file name is appended to the
        // router URL for every devType but 1.
        if (UpdateUtils.isDb1OldVersion(device)) {
            uploadUrl = "http://192.168.1.254/FW96675A.bin";
        } else {
            uploadUrl = deviceRouter.getUploadUrl(device, version.category);
            if (device.devType != 1) {
                uploadUrl += File.separator + file.getName();
            }
        }

        if (StringUtils.isEmpty(uploadUrl)) {
            listener.onUpError(new UpdateException(3, "the upload url is empty."));
            return false;
        }

        // The router's file name wins, and an empty one falls back to the local file's name.
        String fileName = deviceRouter.getUploadFilename(device, version.getCategory());
        if (StringUtils.isEmpty(fileName)) {
            fileName = file.getName();
        }

        Logger.info(TAG, "localUrl:" + file.getAbsolutePath());
        Logger.info(TAG, "uploadUrl:" + uploadUrl);
        Logger.info(TAG, "fileName:" + fileName);

        // devType 2 takes the direct upload; the rest use upload with a null second argument.
        if (device.devType == 2) {
            return fwUploader.uploadDirect(uploadUrl, fileName, file, listener);
        }

        return fwUploader.upload(uploadUrl, null, fileName, file, listener);
    }

    public boolean updateDev(final Device device, final Version version, final UploadListener uploadListener) {
        UploadListener listener = new UploadListener() {
            @Override
            public void onUpError(Exception e) {
                uploadListener.onUpError(e);
            }

            @Override
            public void onFinish(String rsp, String logData) {
                Logger.info(TAG, "onFinish:" + rsp);
                uploadListener.onFinish(rsp, logData);

                // Checked first, so an old DB-1 takes this branch whatever its devType.
                if (UpdateUtils.isDb1OldVersion(device)) {
                    uploadListener.onUpgradeFinish(false, true);
                } else if (device.devType == 2) {
                    CameraService camService = DalterexSDK.getModule(CameraService.class);
                    AbsDeviceRouter deviceRouter = camService.deviceRouter;
                    if (deviceRouter != null) {
                        deviceRouter.doUpdateAfterSendPackage(device, version.getCategory());
                    }
                    uploadListener.onUpgradeFinish(true, true);
                } else {
                    // logData is parsed as the upload reply. Only cmd 3027 with status 0 leads to
                    // the update command; any other pair is just logged, and the listener gets no
                    // upgrade result.
                    ResponseParser responseParser = new ResponseParser();
                    CmdResponse rspData = (CmdResponse) responseParser.parse(logData, 200);
                    long cmd = NvtUtils.getCmdId(rspData);
                    long status = NvtUtils.getStatusValue(rspData);

                    Logger.info(TAG, "cmd:" + cmd + ",status:" + status);
                    if (cmd == 3027L && status == 0L) {
                        CameraService camService = DalterexSDK.getModule(CameraService.class);
                        Response rsp2 = camService.cmdSender.sendUpateCmd(device);
                        // Success needs a successful CmdResponse with status 0. A failed reply
                        // with code 4120 is reported under that code as a timeout; every other
                        // failure gets code 4.
                        if (rsp2.isSuccess() && rsp2 instanceof CmdResponse) {
                            status = NvtUtils.getStatusValue((CmdResponse) rsp2);
                            if (status == 0) {
                                uploadListener.onUpgradeFinish(true, true);
                            } else {
                                Logger.error(TAG, "ERROR 3013 status = " + status);
                                uploadListener.onUpError(new UpdateException(4, "send cmd failed."));
                            }
                        } else {
                            Logger.error(TAG, "ERROR 3013 fault no = " + rsp2.code);
                            if (rsp2.code == 4120) {
                                uploadListener.onUpError(new UpdateException(rsp2.code, "send cmd timeout."));
                            } else {
                                uploadListener.onUpError(new UpdateException(4, "send cmd failed."));
                            }
                        }
                    }
                }
            }

            @Override
            public void onUploadSize(long upSize) {
                uploadListener.onUploadSize(upSize);
            }

            @Override
            public void onStart(long totalSize) {
                uploadListener.onStart(totalSize);
            }

            @Override
            public void onUpgradeFinish(boolean isSuccess, boolean isServerData) {
            }
        };

        try {
            uploadDevFw(device, version, listener);
        } catch (Exception e) {
            uploadListener.onUpError(e);
            return false;
        }

        // True only means no exception escaped the upload; the real outcome arrives through the
        // listener.
        return true;
    }
}
