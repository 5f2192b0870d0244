/*
 * Upgrades a device in three HTTP steps: switch it into firmware-update mode, upload the local
 * file under a fixed name, then ask the device to write it to flash from the upload's finish
 * callback. The mode switch is tried once, and a failure stops before any upload. Progress
 * callbacks pass unchanged to the caller's listener. The final outcome arrives as
 * onUpgradeFinish(true, true) or as onUpError.
 */
package com.dalterex.app.core.modules.update.service.custom;

import b7.Logger;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.UpdateException;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.libs.transport.model.Response;

import app.detect.SocDetector;

import java.io.File;

import exception.UploadException;

import callback.UploadListener;

import parser.ResponseParser;

import mstarparser.MstarParser;

import uploader.FwUploader;

public class Mstar833XUpdater {
    public static final String TAG = "Mstar833XUpdater";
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
        String uploadUrl;
        String fileName;
        // Only the router's presence is checked; the URL and file name depend on the device IP
        // alone.
        if (camService.deviceRouter == null) {
            listener.onUpError(new UpdateException(3, "the upload url is empty."));
            return false;
        } else {
            uploadUrl = "http://" + device.ipAddrStr + "/cgi-bin/FWupload.cgi";
            fileName = "SD_CarDV.bin";
        }

        Logger.info(TAG, "uploadUrl:" + uploadUrl);
        Logger.info(TAG, "fileName:" + fileName);

        return fwUploader.uploadDirect(uploadUrl, fileName, file, listener);
    }

    public boolean updateDev(final Device device, Version version, final UploadListener uploadListener) {
        // One parser serves both the mode switch and the flash request inside the callback, hence
        // final.
        final ResponseParser rspPhraser = new MstarParser();

        String sendUrl = "http://" + device.ipAddrStr + "/cgi-bin/Config.cgi?action=set&property=UIMode&value=UPDATEFW";
        Logger.info(TAG, "send url:" + sendUrl);
        Response rsp = SocDetector.request(sendUrl, rspPhraser);
        if (rsp == null || !rsp.isSuccess()) {
            uploadListener.onUpError(new UpdateException(2, "Make Camera into Update Firmware mode failed."));
            return false;
        }

        try {
            uploadDevFw(device, version, new UploadListener() {
                @Override
                public void onUpError(Exception e) {
                    uploadListener.onUpError(e);
                }

                @Override
                public void onFinish(String rsp, String logData) {
                    Logger.info(TAG, "onFinish:" + rsp);
                    uploadListener.onFinish(rsp, logData);

                    // The flash request is made inside onFinish, after the caller has already been
                    // given onFinish, on whatever thread the uploader calls back on.
                    String flashUrl = "http://" + device.ipAddrStr + "/cgi-bin/FWupload.cgi?action=flash";
                    Logger.info(TAG, "write flash:" + flashUrl);
                    Response flashRsp = SocDetector.request(flashUrl, rspPhraser);
                    if (flashRsp != null && flashRsp.isSuccess()) {
                        uploadListener.onUpgradeFinish(true, true);
                    } else {
                        // A null flash reply is reported with code -1; otherwise the reply's own
                        // code is passed on.
                        uploadListener.onUpError(new UpdateException(flashRsp == null ? -1 : flashRsp.code, "write to flash failed."));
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
            });
        } catch (Exception e) {
            uploadListener.onUpError(e);
            return false;
        }

        // True only means no exception was thrown; the upload and flash results come only through
        // the listener.
        return true;
    }
}
