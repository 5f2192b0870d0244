/*
 * Finds edog firmware updates for devices whose sp is JIUDI by posting to a fixed update endpoint.
 * queryVersion walks the camera device list. For each matching device that has both an edog model
 * and an edog version, it reads the param_pvlt.txt text and passes it to checkServiceVersion. That
 * method wraps the text as the JSON body beside a command header, adds the current version and, on
 * a usable reply, fills the caller's Version with the offered version. The public flag is reset at
 * the start of each queryVersion and cleared by any failed request within it.
 */
package com.dalterex.app.core.modules.update.db;

import android.text.TextUtils;

import api.ApiResponse;

import utils.FileUtils;
import b7.Logger;
import util.StringUtils;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.JIUDIVersion;
import com.dalterex.app.core.modules.update.model.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import http.WebRequest;

import org.json.JSONObject;

public class JIUDIUpdateNao {

    /**
     * After a query this reads false if at least one device's request failed or could not be
     * parsed; a successful reply that carries no package leaves it true.
     */
    public boolean isServiceNetWorkSuccess = true;

    private static final String TAG = "JIUDIUpdateNao";

    /**
     * 请求JIUDI服务器
     *
     * @param param param_pvlt.txt 内容
     * @param oldversion 当前版本信息，查到新版本时填入并返回
     * @return 新版本，没有新版本或失败时为 null
     */
    private Version checkServiceVersion(String param, Version oldversion) {
        WebRequest iRequest = WebRequest.create("http://update.example/AppService");
        iRequest.contentType("application/json");
        try {
            JSONObject headerObject = new JSONObject();
            headerObject.put("command", "get_machine_update_file");

            // The file text must parse as a JSON object; otherwise the JSONException lands in the
            // catch below, which logs it, clears the flag and returns null.
            JSONObject paramObject = new JSONObject(param);
            // The device's current edog version is added to the request body beside whatever keys
            // the file supplied.
            paramObject.put("machine_standard_version", oldversion.oldversion);

            JSONObject rootObject = new JSONObject();
            rootObject.put("header", headerObject);
            rootObject.put("body", paramObject);

            String param2 = rootObject.toString();
            iRequest.send(param2);
            int rsp = iRequest.code();
            String body = iRequest.body();

            ApiResponse iResponse = ApiResponse.parseObject(rsp, body, JIUDIVersion.class);
            Logger.w(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", "http://update.example/AppService", param2, rsp, body));

            if (iResponse.isSuccess()) {
                JIUDIVersion version = (JIUDIVersion) iResponse.data;
                // Only a reply with a body and a non-empty pack_url counts as an update; a
                // successful reply without one returns null and leaves the flag untouched.
                if (version.body != null && !TextUtils.isEmpty(version.body.pack_url)) {
                    // Fills and returns the same Version the caller passed in, so the category,
                    // model and oldversion set by queryVersion stay on the result.
                    oldversion.version = version.body.version;
                    oldversion.downloadPath = version.body.pack_url;
                    oldversion.size = version.body.size;
                    oldversion.desc = version.body.describe;
                    oldversion.descEn = version.body.describe_En;
                    oldversion.descTw = version.body.describe_Tw;
                    return oldversion;
                }
            } else {
                isServiceNetWorkSuccess = false;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            isServiceNetWorkSuccess = false;
        }
        return null;
    }

    /**
     * Returns one Version per JIUDI device that has an update, or an empty list when there are no
     * devices; an exception part way through ends the loop and returns the entries gathered so
     * far.
     */
    public List<Version> queryVersion() {
        isServiceNetWorkSuccess = true;
        List<Version> retList = new ArrayList<Version>();
        try {
            //  获取本地设备列表
            CameraService cameraService = DalterexSDK.getModule(CameraService.class);
            List<Device> devices = cameraService.getDeviceList();
            if (devices == null || devices.isEmpty()) return retList;
            for (Device device : devices) {
                if (!"JIUDI".equalsIgnoreCase(device.sp)) continue;
                String edogModel = device.getEdogModel();
                String edogVersion = device.getEdogVersion();
                if (!StringUtils.isEmpty(edogModel) && !StringUtils.isEmpty(edogVersion)) {
                    //  读文件获取param_pvlt内容
                    File dir = new File(StorageMgr.DEV_FILE_PATH + "param_pvlt.txt");
                    String filePath = dir.getAbsolutePath();
                    String info = FileUtils.readString(filePath);
                    if (info != null && !TextUtils.isEmpty(info)) {
                        Version oldVersion = new Version();
                        oldVersion.category = Version.CAT_EDOG;
                        oldVersion.oldversion = edogVersion;
                        oldVersion.model = edogModel;
                        Version newVersion = checkServiceVersion(info, oldVersion);
                        if (newVersion != null) {
                            retList.add(newVersion);
                        }
                    } else {
                        Logger.log(TAG, "param_pvlt.txt isEmpty " + device.deviceName);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return retList;
    }
}
