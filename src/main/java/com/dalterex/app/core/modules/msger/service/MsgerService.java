package com.dalterex.app.core.modules.msger.service;

import android.content.Context;

import api.ApiUrls;

import b7.Logger;
import common.NamedTask;

import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.msger.db.FeedbackNao;

import http.WebRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The messages module ("module_msger"): feedback to the app server, and the terminal infos (this
 * phone and its cameras) pushed to it.
 */
public class MsgerService extends AbsService {
    public FeedbackNao feedbackNao = new FeedbackNao();

    /** The terminal infos the server last took. */
    private String pushedInfos;

    public MsgerService(Context context) {
        super(context);
    }

    /** After the user's agreement: the feedback types are fetched for the feedback screen. */
    @Override
    public void initDelay() {
        feedbackNao.getFeedbackTypes(true);
    }

    /** Pushes the terminal infos in the background; unless force, only when they changed since the last push. */
    public void asyncPushTerminalInfos(boolean force) {
        new NamedTask("push_terminal_infos") {
            @Override
            public void vrun() {
                pushTerminalInfos(force);
            }
        }.start();
    }

    private synchronized void pushTerminalInfos(boolean force) {
        try {
            PhoneService phone = DalterexSDK.getModule(PhoneService.class);
            JSONObject info = new JSONObject();
            info.put("imei", phone.getImei());
            info.put("system", phone.getSystemVerInfo());
            info.put("model", DalterexSDK.appMode.getModelName());
            info.put("appVersion", ConfigMgr.appInfo.appVersion);
            JSONArray devices = new JSONArray();
            for (Device device : DalterexSDK.getModule(CameraService.class).getDeviceList()) {
                devices.put(new JSONObject().put("model", device.getModel())
                        .put("brand", device.getBrand()).put("version", device.getVersion()));
            }
            info.put("devices", devices);
            String body = info.toString();
            if (!force && body.equals(pushedInfos)) {
                return;
            }
            WebRequest request = WebRequest.create(ApiUrls.PUSH_TERMINAL_INFO);
            request.contentType("application/json");
            request.send(body);
            if (request.code() / 100 == 2) {
                pushedInfos = body;
            }
        } catch (Exception e) {
            Logger.warn(TAG, "terminal infos not pushed", e);
        }
    }
}
