/*
 * Asks the update server, in one request, which of the app and its connected devices have newer
 * versions. getVersionInfos builds the list of current versions: the app first, then per device up
 * to three entries for the device firmware, its edog and its radar, each with a model name made by
 * UpdateService. queryVersion serializes that list into a JSON data array, posts it to
 * ApiUrls.QUERY_VERSION and returns the server's parsed Version list. The public flag is reset on
 * each query and cleared when the response fails or an exception occurs.
 */
package com.dalterex.app.core.modules.update.db;

import api.ApiResponse;
import api.ApiUrls;

import b7.Logger;
import util.StringUtils;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;

import java.util.ArrayList;
import java.util.List;

import http.WebRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import z2.NetworkUtils;

/**
 * 升级相关网络操作
 */

public class UpdateNao {

    public boolean isServiceNetWorkSuccess = true;

    private static final String TAG = "UpdateNao";

    /**
     * The app's own entry is always first, so the list is never empty even with no devices; any
     * other entry is skipped when its model name comes back empty.
     */
    private List<Version> getVersionInfos(){
        List<Version> vs = new ArrayList<>();
        Version ou = new Version();
        ou.model = DalterexSDK.appMode.getModelName();
        ou.version = ConfigMgr.appInfo.appVersion;
        vs.add(ou);

        //  机器，单摄，双摄，独立edog
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        List<Device> devices = cameraService.getDeviceList();
        if (devices != null &&  devices.size() > 0){
            for (Device device : devices) {
                //  判断网络类型，如果是本地网络，则直接取model。如果是远程连接的，则从相应model替换
                if(NetworkUtils.isInnerDevice(device)){
                    //  使用服务器端规则:
                    String umodel = UpdateService.makeUpdateDeviceInnerUmodel(device);
                    // Inner devices need only a non-empty model name here; other devices also need
                    // a non-empty getVersion(), although both branches send getOtaVersion() as the
                    // version.
                    if(!StringUtils.isEmpty(umodel)) {
                        Version dv = new Version();
                        dv.model = umodel;
                        dv.version = device.getOtaVersion();
                        vs.add(dv);
                    }
                }else {
                    String umodel = UpdateService.makeUpdateDeviceUmodel(device);
                    if(!StringUtils.isEmpty(umodel) && !StringUtils.isEmpty(device.getVersion())) {
                        Version dv = new Version();
                        dv.model = umodel;
                        dv.version = device.getOtaVersion();
                        vs.add(dv);
                    }
                }
                //  Edog
                String emodel = UpdateService.makeUpdateEdogUmodel(device);
                // Edog and radar entries are added independently of the firmware entry, each only
                // when both its model name and its own version are non-empty, so one device adds
                // between zero and three entries.
                if(!StringUtils.isEmpty(emodel) && !StringUtils.isEmpty(device.getEdogVersion())) {
                    Version dv = new Version();
                    dv.model = emodel;
                    dv.version = device.getEdogVersion();
                    vs.add(dv);
                }
                //  雷达模块
                String rmodel = UpdateService.makeUpdateRadarUmodel(device);
                if(!StringUtils.isEmpty(rmodel) && !StringUtils.isEmpty(device.getRadarVersion())) {
                    Version dv = new Version();
                    dv.model = rmodel;
                    dv.version = device.getRadarVersion();
                    vs.add(dv);
                }
            }
        }
        return vs;
    }

    /**
     * 查询设备版本
     */
    public List<Version> queryVersion() {
        // Reset per query, so the flag reflects only the latest call.
        isServiceNetWorkSuccess = true;
        WebRequest iRequest = WebRequest.create(ApiUrls.QUERY_VERSION);
        iRequest.contentType("application/json");
        try {
            JSONArray oneArray = new JSONArray();
            // Built inside the try, so a failure while reading devices is logged and yields an
            // empty list, the same as a network failure.
            List<Version> ovs = getVersionInfos();
            for (Version v : ovs) {
                JSONObject ov = new JSONObject();
                ov.put("model", v.model);
                // Region and useType come from UpdateService and are identical for every entry;
                // the request has the shape
                // {"data":[{"model":…,"region":…,"version":…,"useType":…}]}.
                ov.put("region", UpdateService.getUpdateRegion());
                ov.put("version", v.version);
                ov.put("useType", UpdateService.updateType);
                oneArray.put(ov);
            }

            JSONObject paramObject = new JSONObject();
            paramObject.put("data", oneArray);

            String param = paramObject.toString();
            iRequest.send(param);
            int rsp = iRequest.code();
            String body = iRequest.body();

            ApiResponse iResponse = ApiResponse.parseList(rsp, body, Version.class);
            Logger.w(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", ApiUrls.QUERY_VERSION, param, rsp, body));

            if (iResponse.isSuccess()) {
                // On success the server's list is returned as parsed; every failure path returns a
                // new empty list rather than null.
                return (List<Version>) iResponse.data;
            }
            isServiceNetWorkSuccess = false;
        } catch (Exception e) {
            Logger.error(TAG, e);
            isServiceNetWorkSuccess = false;
        }
        return new ArrayList<>();
    }


}
