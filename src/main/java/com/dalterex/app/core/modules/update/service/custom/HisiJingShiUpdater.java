/*
 * Upgrades a device in two HTTP steps. First a check request sends the firmware version and file
 * size, tried up to three times; then the local file is uploaded directly. The upload callbacks
 * are forwarded to the caller's listener, and a finished upload reports onUpgradeFinish(false,
 * true) with no flash request. The FwUploader is made on first use and kept for later uploads by
 * the same instance.
 */
package com.dalterex.app.core.modules.update.service.custom;

import utils.FileUtils;
import b7.Logger;

import app.detect.SocDetector;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.UpdateException;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.libs.transport.model.Response;

import java.io.File;

import exception.UploadException;

import callback.UploadListener;

import jsonparser.HuiyingParser;

import uploader.FwUploader;

public class HisiJingShiUpdater {
    public static final String TAG = "HisiJingshiUpdater";
    private FwUploader fwUploader;

    /**
     * Upload firmware file
     *
     * @return true if upload success; return false if upload failed.
     */
    private boolean uploadDevFw(Device device, Version version, UploadListener listener) throws UploadException {
        // Made once with a 512 buffer size; the other updaters leave the FwUploader default.
        if (fwUploader == null) {
            fwUploader = new FwUploader();
            fwUploader.bufferSize = 512;
        }

        File file = new File(version.localPath);
        if (!file.exists()) {
            listener.onUpError(new UpdateException(1, "the upload file is not exist."));
            return false;
        }

        CameraService camService = DalterexSDK.getModule(CameraService.class);
        String uploadUrl;
        String fileName;
        // The router is only tested for null; the URL comes from the device IP and the name from
        // version.downloadPath.
        if (camService.deviceRouter == null) {
            listener.onUpError(new UpdateException(3, "the upload url is empty."));
            return false;
        } else {
            uploadUrl = "http://" + device.ipAddrStr + "/cgi-bin/hisnet/otafiledownload.cgi";
            fileName = FileUtils.getFileName(version.downloadPath);
        }

        Logger.info(TAG, "uploadUrl:" + uploadUrl);
        Logger.info(TAG, "fileName:" + fileName);

        // updateDev does not read this boolean, so it returns true whenever no exception is
        // thrown.
        return fwUploader.uploadDirect(uploadUrl, fileName, file, listener);
    }

    public boolean updateDev(final Device device, Version version, final UploadListener uploadListener) {
        Logger.info(TAG, version.toString());

        HuiyingParser hisiRspPhraser = new HuiyingParser();

        // The file is only measured here; File.length gives 0 for a missing file, which
        // uploadDevFw then rejects.
        File file = new File(version.localPath);

        int tryCnt = 3;
        Response rsp = null;
        String sendUrl = String.format("http://%s/cgi-bin/hisnet/checkupgradeinfo.cgi?&-model=mode&-softversion=%s&-pktlen=%s", device.ipAddrStr, version.getVersion(), file.length());
        Logger.info(TAG, "send url:" + sendUrl);
        // At most three tries, stopping at the first success; rsp holds the last reply for the
        // check below.
        while (tryCnt > 0) {
            tryCnt--;
            rsp = SocDetector.request(sendUrl, hisiRspPhraser);
            if (rsp != null && rsp.isSuccess()) {
                break;
            }
        }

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
                    // Reported with isSuccess false straight after onFinish; the device gets no
                    // further request.
                    uploadListener.onUpgradeFinish(false, true);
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
            // Any exception, UploadException included, goes to the listener and gives a false
            // return.
            uploadListener.onUpError(e);
            return false;
        }

        return true;
    }
}
