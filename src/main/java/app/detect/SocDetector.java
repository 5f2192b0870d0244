/*
 * Works out which kind of camera the phone is connected to and builds the matching router and API
 * sender for it. Each detectXxx method probes one device family over HTTP, a vendor SDK or an open
 * connection, and returns a filled SocDetectInfo or null. detectSocType first tries the caller's
 * type directly, then runs every other type in supportedTypes on its own thread and polls for the
 * first valid result. createDeviceRouter and createApiSender later pick implementations from a
 * Device's devApiType, using the same type codes.
 */
package app.detect;

import android.content.Context;

import androidx.collection.ArrayMap;

import b7.Logger;
import common.NamedTask;
import util.StringUtils;
import util.ThreadUtils;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.model.VWifiInfo;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.DftDevApiSender;

import app.camera.impl.DeviceApiSender;
import app.camera.impl.DeviceRouter;
import mstar.MStarApiSender;
import mstar.MStarConfig;
import app.camera.router.MStarDeviceRouter;
import app.camera.router2.NvtDevApiSender;
import app.camera.router2.NvtDeviceRouter;
import app.camera.router2.NvtUtils;
import app.camera.router2.SettingsFactory;
import app.devicesupport.DeviceCapabilityFactory;
import icatch.ICatchApiSender;
import app.devicesupport.ICatchDeviceRouter;
import app.devicesupport.ICatchMgr;

import apmode.ApModeApiSender;
import apmode.ApModeHelper;
import apmode.ApModeRouter;
import app.camera.router.DeviceInfoHelper;
import app.camera.router.DeviceManager;

import tortenia.com.GPCamLib.CamWrapper;

import command.ApiCommand;
import command.CommandResult;

import allwin.AllWinApiSender;
import allwin.AllWinConfig;
import allwin.AllWinDeviceRouter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import goplus.ConnectionManager;
import goplus.GoPlusApiSender;
import goplus.GoPlusInfoHelper;
import goplus.GoPlusRouter;
import goplus.ModeUtils;

import http.HttpConnection;

import pancam.PanCamApiSender;
import pancam.PanCamManager;
import pancam.PanCamRouter;

import hisnet.HisnetApiSender;
import hisnet.HisnetConfig;
import hisnet.HisnetDeviceRouter;

import parser.ResponseParser;

import jsonparser.DeviceAttrParser;
import jsonparser.HuiyingParser;

import s5.PlatformUtils;
import platform.SsidUtils;
import s5.TimeFormatter;


import config.AppConfigHolder;

import huiying.HuiyingApiSender;
import huiying.HuiyingConfig;
import huiying.HuiyingDeviceRouter;


import mstarparser.MstarParser;


import com.dalterex.libs.transport.model.BaseResult;
import com.dalterex.libs.transport.model.JsonResult;
import com.dalterex.libs.transport.model.ObjectResult;
import com.dalterex.libs.transport.model.XmlResult;

import org.json.JSONObject;

// 设备类型：1 NVT，2 MStar，3 Hisnet，4 AP，5 PanCam，6 AllWin，7 GoPlus，8 ICatch，9 Huiying，10 UUID
public class SocDetector {
    public static final String TAG = "SocCameraDetector";
    /**
     * Sentinel type code used in SocDetectInfo.devType when nothing was recognised; detectSocType
     * returns an info carrying it rather than null.
     */
    public static final int UNKNOW_DEVICE_TYPE = -1;

    /**
     * Candidate type codes for parallel detection, rebuilt by resetSupportedTypes and then trimmed
     * by detectSocType, so its content is only meaningful right after that call.
     */
    public Set<Integer> supportedTypes = new HashSet<>();

    /**
     * Chooses the address to probe for a type code, preferring a saved address over the built-in
     * defaults.
     */
    public String getDetectIp(int code) {
        // Type 1 skips the saved address and always uses the NVT default from the switch below.
        if (code != 1) {
        	// 先尝试使用有记录的
            String ip = PlatformUtils.normalizeIp(AppConfigHolder.getInstance().ip);
            if (!StringUtils.isEmpty(ip)) {
            	return ip;
            }
        }
    	
        // The default branch covers type 1 as well as any unknown code. Type 2 reads a static
        // field that detectMstar can switch between two values, so the result depends on earlier
        // detection.
        switch (code) {
        case 2:
        	return SocConfig.dft_ipaddr_mstar;
        case 3:
        	return SocConfig.DFT_IPADDR_Hisilicon;
        case 4:
        case 5:
        	return "192.168.1.1";
        case 6:
        	return SocConfig.DFT_IPADDR_ALLWIN;
        case 7:
        	return ModeUtils.getDeviceIp();
        case 8:
        	return SocConfig.DFT_IPADDR_ICATCH;
        case 9:
        	return SocConfig.DFT_IPADDR_HUIYING;
        case 10:
        	return SocConfig.DFT_IPADDR_EEASY;
        default:
        	return SocConfig.DFT_IPADDR_NVT;
        }
    }

    /**
     * Only types 1 and 6 have a socket port; every other code yields -1, so callers must treat -1
     * as no port.
     */
    public int getDetectPort(int code) {
        if (code == 1) {
        	return SocConfig.MAIL_SOCKET_PORT_NVT;
        } else if (code == 6) {
        	return SocConfig.MAIL_SOCKET_PORT_ALLWIN;
        } else {
        	return -1;
        }
    }

    /**
     * Uses the device's devType as the preferred code; the device must not be null.
     */
    public synchronized SocDetectInfo detectSocType(Device device) {
        return detectSocType(device.devType);
    }

    /**
     * Runs detection in two stages and is synchronized because it rebuilds the shared
     * supportedTypes set. A non-negative code is tried alone first; otherwise, or on failure,
     * every other supported type is probed in parallel for up to 8 seconds. It never returns null:
     * total failure gives an info whose devType is UNKNOW_DEVICE_TYPE.
     */
    public synchronized SocDetectInfo detectSocType(int code) {
        if (code >= 0) {
            SocDetectInfo info = detectByType(code);
            // Fast path: if the requested type answers, no other probe runs.
            if (info != null && info.devType != UNKNOW_DEVICE_TYPE) {
                return info;
            }
        }

        // Always the full list here (fastMode false), so GoPlus, AP and ICatch probes are included
        // unless appMode sets its own list.
        resetSupportedTypes(false);
        // The code already tried above is not probed again; a negative code matches nothing and
        // removes nothing.
        supportedTypes.remove(code);

        ArrayList<SocDetectResult> listResult = new ArrayList<>();
        for (Integer type : supportedTypes) {
            final SocDetectResult result = new SocDetectResult();
            result.code = type;
            listResult.add(result);
            // One named background task per type; each writes only into its own SocDetectResult,
            // so the tasks share no state with each other.
            new NamedTask("detectSocType_" + type) {

                @Override
                public void vrun() {
                    // The finally marks the result done even when detectByType throws, so a
                    // crashing probe counts as finished with null info and does not hold the poll
                    // loop until the deadline.
                    try {
                	result.info = detectByType(result.code);
                    } finally {
            		result.done = true;
                    }
                }
                
            }.start();
        }

        // Polls every 200 ms until 8 seconds pass or every probe has finished without a match. For
        // example, if all nine probes fail within one second, the list empties on the next poll
        // and the method returns unknown after about 1.2 seconds instead of 8.
        long oldt = System.currentTimeMillis();
        while (System.currentTimeMillis() - oldt < 8000L && !listResult.isEmpty()) {

            TimeFormatter.sleep(200L);

            // Among the probes that are done at one poll, the first valid one in list order wins,
            // which follows HashSet iteration order and not finishing order. The other threads are
            // left running.
            Iterator<SocDetectResult> it = listResult.iterator();
            while (it.hasNext()) {
            	SocDetectResult result = it.next();
            	if (result.done) {
            		if (result.info != null && result.info.devType != UNKNOW_DEVICE_TYPE) {
            			Logger.warn(TAG, "dev checked type: " + result.info.devType);
            			// Some probes fill no address (detectP4, for one, sets only ssid), so the
            			// phone's current host address is used instead.
            			if (StringUtils.isEmpty(result.info.ipaddr)) {
            				result.info.ipaddr = SocUtils.getCurrentHostIp();
            			}
            			return result.info;
            		}
            		// 无效结果移除掉
            		it.remove();
            	}
            }
        }

        // Reached on timeout or when every probe failed.
        SocDetectInfo dft = new SocDetectInfo();
        dft.devType = UNKNOW_DEVICE_TYPE;
        return dft;
    }

    /**
     * Rebuilds supportedTypes from scratch. An explicit list from appMode wins outright; otherwise
     * a built-in set is used. With fastMode true that set is 1, 3, 2, 10, 9, 6 (six types);
     * without it, 7, 4 and 8 are added, plus 5 when appMode is AppMode.onreal.
     */
    public final void resetSupportedTypes(boolean fastMode) {
    	supportedTypes.clear();
        // When supportedDevTypes is set, fastMode has no effect.
        Integer[] types = DalterexSDK.appMode.supportedDevTypes;
        if (types != null) {
        	for (int dt : types) {
        		supportedTypes.add(dt);
        	}
        } else {
            supportedTypes.add(1);
            supportedTypes.add(3);
            supportedTypes.add(2);
            supportedTypes.add(10);
            // Types 7, 4 and 8 are only probed in the slower full mode.
            if (!fastMode) {
                supportedTypes.add(7);
                supportedTypes.add(4);
                supportedTypes.add(8);
            }
            supportedTypes.add(9);
            // Type 5 is probed only in full mode and only for AppMode.onreal; the == compares the
            // exact instance.
            if (!fastMode && AppMode.onreal == DalterexSDK.appMode) {
                supportedTypes.add(5);
            }
            supportedTypes.add(6);
        }
    }

    /**
     * Sends one type code to its probe; codes outside the listed ten give null with nothing
     * logged.
     */
    public final SocDetectInfo detectByType(int type) {
        SocDetectInfo info = null;
        switch (type) {
        case 1:
            info = detectNvt();
            break;
        case 2:
            info = detectMstar();
            break;
        case 3:
            info = detectHisnet();
            break;
        case 10:
            info = detectUuid();
            break;
        case 5:
            info = detectP4();
            break;
        case 4:
            info = detectAccessPoint();
            break;
        case 7:
            info = detectGoPlus();
            break;
        case 8:
            info = detectICatch();
            break;
        case 9:
            info = detectHuiying();
            break;
        case 6:
            info = detectAllWin();
            break;
        }

        if (info != null) {
        	Logger.debug(TAG, info.toString());
        }
        
        return info;
    }

    /**
     * Picks the router from devApiType, not devType; an unlisted code returns null, so callers
     * must check for it.
     */
    public AbsDeviceRouter createDeviceRouter(Context context, Device device) {
        AbsDeviceRouter apiRouter = null;
        switch (device.devApiType) {
	        case 1:
	        	apiRouter = new NvtDeviceRouter(context);
	            break;
	        case 6:
	        	apiRouter = new AllWinDeviceRouter(context);
	            break;
	        case 2:
	        	apiRouter = new MStarDeviceRouter(context);
	            break;
	        case 3:
	        	apiRouter = new HisnetDeviceRouter(context);
	            break;
	        case 7:
	        	apiRouter = new GoPlusRouter(context);
	            break;
	        case 10:
	        	apiRouter = new DeviceRouter(context);
	            break;
	        case 8:
	        	apiRouter = new ICatchDeviceRouter(context);
	            break;
	        case 5:
	        	apiRouter = new PanCamRouter(context);
	            break;
	        case 9:
	        	apiRouter = new HuiyingDeviceRouter(context);
	            break;
	        case 4:
	        	apiRouter = new ApModeRouter(context);
	            break;
	        default:
	            break;
        }
        return apiRouter;
    }

    /**
     * Unlike createDeviceRouter, this never returns null because unknown codes get
     * DftDevApiSender. For types 2, 3, 9, 6 and 1 it also writes device.cmdMap, so the device is
     * changed as a side effect.
     */
    public AbsDevApiSender createApiSender(Device device) {
        AbsDevApiSender camera = null;
        switch (device.devApiType) {
        case 5:
            camera = new PanCamApiSender();
            break;
        case 4:
            camera = new ApModeApiSender();
            break;
        case 2:
            camera = new MStarApiSender();
            // cmdMap is built from the device as it is now, so device fields must be set before
            // this call.
            device.cmdMap = MStarConfig.buildCmdMap(device);
            break;
        case 3:
            camera = new HisnetApiSender();
            device.cmdMap = HisnetConfig.buildCmdMap(device);
            break;
        case 7:
            camera = new GoPlusApiSender();
            break;
        case 8:
            camera = new ICatchApiSender();
            break;
        case 9:
            camera = new HuiyingApiSender();
            device.cmdMap = HuiyingConfig.buildCmdMap(device);
            break;
        case 6:
            camera = new AllWinApiSender();
            device.cmdMap = AllWinConfig.buildCmdMap(device);
            break;
        case 10:
            camera = new DeviceApiSender();
            break;
        case 1:
           	camera = new NvtDevApiSender();
            device.cmdMap = SettingsFactory.createCmdSender(device);
            break;
        default:
            camera = new DftDevApiSender();
            break;
        }
        
        return camera;
    }

    /**
     * Probes type 10 by asking the device for its attributes over HTTP and accepts the answer only
     * if it carries a non-empty uuid.
     */
    public final SocDetectInfo detectUuid() {
        String ipaddr = PlatformUtils.normalizeIp(AppConfigHolder.getInstance().ip);
        // Falls back to the type 10 default address when no address was saved.
        String ip = StringUtils.isEmpty(ipaddr) ? "192.168.169.1" : ipaddr;
        String url = String.format("http://%s/app/getdeviceattr", ip);
        BaseResult baseResult = request(url, new DeviceAttrParser());
        
        SocDetectInfo info = null;
        if (baseResult != null && baseResult.isSuccess()) {
            // The cast assumes DeviceAttrParser yields an ObjectResult whose data is a JSONObject.
            JSONObject rootObj = (JSONObject) ((ObjectResult) baseResult).data;
            info = new SocDetectInfo();
            String uuid = rootObj.optString("uuid");
            // A successful reply without a uuid is treated as a different device and gives null.
            if (!StringUtils.isEmpty(uuid)) {
	            info.devType = 10;
	            info.uuid = uuid;
	            info.firmwareVersion = rootObj.optString("softver");
	            info.ssid = rootObj.optString("ssid");
	            info.bssid = rootObj.optString("bssid");
	            info.ipaddr = ip;
            } else {
            	info = null;
            }
        }
        
        return info;
    }

    /**
     * Probes type 9, which is only accepted on its fixed default address.
     */
    public final SocDetectInfo detectHuiying() {
    	String ipaddr = PlatformUtils.normalizeIp(AppConfigHolder.getInstance().ip);
        String ip = StringUtils.isEmpty(ipaddr) ? "192.168.201.1" : ipaddr;
        // Any saved address other than that default returns null at once without sending a
        // request.
        if (!ip.equals("192.168.201.1")) {
        	return null;
        }
        HuiyingParser parser = new HuiyingParser();
        String url = String.format(SocConfig.DETECTOR_URL_HUIYING, ip);
        BaseResult baseResult = request(url, parser);
        if (baseResult != null) {
            JsonResult jsonResult = (JsonResult) baseResult;
            if (jsonResult.isSuccess()) {
                JSONObject rootObj = jsonResult.json;
                if (rootObj != null) {
                    String v = rootObj.optString("value");
                    if (!StringUtils.isEmpty(v)) {
	                    // The value must split on ':' into exactly two parts, ssid then password;
	                    // for example "CAM:12345678" gives ssid CAM and password 12345678, while a
	                    // value with a second ':' gives three parts and fails.
	                    String[] values = v.split(":");
	                    if (values.length == 2) {
	                        SocDetectInfo info = new SocDetectInfo();
	                        info.ipaddr = ip;
	                        info.devType = 9;
	                        info.ssid = values[0];
	                        info.password = values[1];

	                        // The final info, with its extra fields, comes from
	                        // HuiyingConfig.fetchInfo using the same parser.
	                        return HuiyingConfig.fetchInfo(ip, info, parser);
	                    }
                    }
                }
            }
            // Logs the raw body for every non-null reply that did not lead to a return above.
            Logger.warn(TAG, url + "\n" + jsonResult.body);
        }

        return null;
    }

    /**
     * Probes type 8 through the ICatch SDK connection; a failed connect gives null.
     */
    public final SocDetectInfo detectICatch() {
        SocDetectInfo connInfo = null;

        Logger.warn(TAG, "detect ICatch");
        String ipaddr = PlatformUtils.normalizeIp(AppConfigHolder.getInstance().ip);
        String ip = StringUtils.isEmpty(ipaddr) ? "192.168.1.1" : ipaddr;
        // connectDevice both tests and opens the SDK connection, so the later settingApi and
        // infoApi calls rely on it having succeeded.
        if (ICatchMgr.getInstance().connectDevice(ip)) {
            connInfo = new SocDetectInfo();
            PhoneService ps = (PhoneService) DalterexSDK.getModule("module_phone");

            // The ssid is taken from the first non-empty source in this order: the phone's
            // connected Wi-Fi, the camera's Wi-Fi setting, the camera's info, and finally "IC_"
            // plus the phone IMEI.
            String ssid = ps.netMgr.getValidConnectedSsid();
            if (StringUtils.isEmpty(ssid)) {
                ssid = ICatchMgr.getInstance().settingApi.getWifiSsid();
            	if (StringUtils.isEmpty(ssid)) {
	                ssid = ICatchMgr.getInstance().infoApi.getSsid();
	            	if (StringUtils.isEmpty(ssid)) {
	            		ssid = "IC_" + DalterexSDK.getModule(PhoneService.class).getImei();
	                }
            	}
            }
            if (!StringUtils.isEmpty(ssid)) {
                connInfo.ssid = ssid;
                connInfo.devType = 8;
                // The firmware version is read before parseDeviceVersion so that the version
                // parsing can use it.
                connInfo.firmwareVersion = ICatchMgr.getInstance().infoApi.getFirmwareVersion();
                DeviceCapabilityFactory.parseDeviceVersion(connInfo, null);
                Logger.warn(TAG, "detect ICatch ok.");
            } else {
                connInfo = null;
                Logger.info(TAG, "can't get the ssid.");
                Logger.info(TAG, "detect ICatch failed.");
            }
        } else {
            Logger.info(TAG, "detect ICatch failed, not connected.");
        }

        return connInfo;
    }

    /**
     * Probes type 7 over an existing GoPlus connection. It asks for four settings, waits up to
     * five seconds for the reply stream to complete, and then builds the info from the collected
     * values.
     */
    public final SocDetectInfo detectGoPlus() {
        SocDetectInfo connInfo = null;
        
        Logger.warn(TAG, "detect GoPlus");
        String ip = ModeUtils.getDeviceIp();
        if (ConnectionManager.getState().isConnectedTo(ip)) {
        	// Shared slots filled by onGoPlusMessage on the SDK's callback: index 0 is the
        	// completion flag and 1 to 4 hold the setting values, so fillInfo receives them by
        	// position.
        	final String[] strs = new String[]{"", "", "", "", ""}; 
            // The listener must be registered before the requests below are sent, or early replies
            // would be lost.
            CamWrapper.getComWrapperInstance().setGoPlusMsgListener(
                    (i32CMDIndex, i32Type, i32Mode, i32CMDID, length, data) ->
                            onGoPlusMessage(strs, i32CMDIndex, i32Type, i32Mode, i32CMDID, length, data));
            // These ids map to the slots handled in onGoPlusMessage; 768 is sent last because its
            // reply marks completion.
            CamWrapper.getComWrapperInstance().GPCamSendGetParameter(36866);
            CamWrapper.getComWrapperInstance().GPCamSendGetParameter(36873);
            CamWrapper.getComWrapperInstance().GPCamSendGetParameter(36867);
            CamWrapper.getComWrapperInstance().GPCamSendGetParameter(768);
            
            // At most five one-second sleeps. If the flag is set at 2.3 seconds, the check after
            // the third sleep sees it, at about 3 seconds.
            int timeout = 5000;
            while (timeout > 0 && !strs[0].equalsIgnoreCase("OK")) {
            	ThreadUtils.sleep(1000L);
            	timeout -= 1000;
            }
            if (strs[0].equalsIgnoreCase("OK")) {
            	// Connection state is reset only on success; on failure only the listener is
            	// removed.
            	ConnectionManager.getState().reset();
                connInfo = new SocDetectInfo(); 
                GoPlusInfoHelper.fillInfo(connInfo, strs);
                connInfo.devType = 7;
                Logger.info(TAG, "detect GoPlus ok.");
            } else {
            	CamWrapper.getComWrapperInstance().removeDevMsgListener();
            	Logger.info(TAG, "detect GoPlus failed.");
            }
        } else {
        	Logger.info(TAG, "detect GoPlus failed, not connected.");
        }
        return connInfo;
    }

    // 解析GoPlus返回的设置项，values[0]为"OK"表示已收到所需的设置
    public static void onGoPlusMessage(String[] values, int i32CMDIndex, int i32Type, int i32Mode, int i32CMDID,
            int length, byte[] data) {
        Logger.info(TAG, "Detector [i32CMDIndex]:" + i32CMDIndex + " [i32Type]:" + i32Type + " [i32Mode]:" + i32Mode
                + " [i32CMDID]:" + i32CMDID);
        // Only messages with type 2 and command id 0 carry settings; all others are just logged.
        if (i32Type == 2 && i32CMDID == 0) {
            // 前4个字节为小端序的设置ID
            int settingId = (data[0] & 0xff) + ((data[1] & 0xff) << 8) + ((data[2] & 0xff) << 16)
                    + ((data[3] & 0xff) << 24);
            // Example: first bytes 0x01, 0x02, 0x00, 0x00 give 1 + (2 << 8) = 513.
            Logger.info(TAG, "SETTING ID:" + settingId);
            // The value length comes from the length argument, not from data.length. A length of 4
            // or less stores no value, but the completion check below still runs.
            if (length > 4) {
                int valueLength = length - 4;
                if (valueLength > 0) {
                    char[] chars = new char[valueLength];
                    for (int i = 0; i < valueLength; i++) {
                        int pos = i + 4;
                        if (pos >= length) {
                            break;
                        }
                        // Each byte becomes one char from 0 to 255, so multi-byte UTF-8 text is
                        // not decoded.
                        chars[i] = (char) (data[pos] & 0xff);
                    }
                    String value = String.valueOf(chars);
                    Logger.info(TAG, "SETTING ID:" + settingId + ", value:" + value);
                    // Ids other than these four are parsed and logged but stored nowhere.
                    if (settingId == 768) {
                        values[1] = value;
                    } else if (settingId == 36866) {
                        values[2] = value;
                    } else if (settingId == 36873) {
                        values[3] = value;
                    } else if (settingId == 36867) {
                        values[4] = value;
                    }
                }
            }
            // Completion is flagged when the last id asked for arrives (the replies come in the
            // order asked), even with no value.
            if (settingId == 768) {
                values[0] = "OK";
            }
        }
    }

    /**
     * Probes type 4 over DeviceManager's command channel: it registers the app, then reads Wi-Fi
     * credentials, first in AP form and then in station form.
     */
    public final SocDetectInfo detectAccessPoint() {
        SocDetectInfo connInfo = null;

        // do/while(false) lets each failed step break straight to the single return.
        do {
            if (!DeviceManager.getInstance().isConnected()) {
                break;
            }
            
    		ArrayMap<String, String> params = new ArrayMap<>();
            params.put("type", "0");
            params.put("ver", ConfigMgr.appInfo.appVersion);
    		// The APP_ACCESS handshake, carrying the app version, must succeed before any
    		// credential query is sent.
    		CommandResult ret = DeviceManager.getInstance().send(ApiCommand.createWithParams("APP_ACCESS", params));
            if (!ret.isSuccess()) {
                break;
            }

            // Success needs both a non-empty ssid and a password that is neither empty nor the
            // literal "(null)".
            boolean ssidOk = false;
            boolean pwdOk = false;
            connInfo = new SocDetectInfo();
            connInfo.devType = 4;
            ret = DeviceManager.getInstance().send(ApiCommand.createSimple("AP_SSID_INFO"));
            if (ret.isSuccess()) {
                connInfo.ssid = DeviceInfoHelper.getParam(ret.data.getParams(), "ssid");
                // The assignment inside the condition stores the password even when the check
                // fails.
                pwdOk = !StringUtils.isEmpty(connInfo.password = DeviceInfoHelper.getParam(ret.data.getParams(), "pwd"))
                		&& !connInfo.password.equals("(null)");
                ssidOk = !StringUtils.isEmpty(connInfo.ssid);
            }

            // The station query overwrites both ssid and password, even if only one of them was
            // missing from the AP reply.
            if (!ssidOk || !pwdOk) {
                ret = DeviceManager.getInstance().send(ApiCommand.createSimple("STA_SSID_INFO"));
                if (ret.isSuccess()) {
                    connInfo.ssid = DeviceInfoHelper.getParam(ret.data.getParams(), "ssid");
                    pwdOk = !StringUtils.isEmpty(connInfo.password = DeviceInfoHelper.getParam(ret.data.getParams(), "pwd"))
                    		&& !connInfo.password.equals("(null)");
                    ssidOk = !StringUtils.isEmpty(connInfo.ssid);
                }
            }

            if (!ssidOk || !pwdOk) {
                connInfo = null;
                break;
            }
            
            // Runs only once both credentials are valid.
            ApModeHelper.fillInfo(connInfo, null);

        } while (false);

        return connInfo;
    }

    /**
     * Probes type 5 by connecting through PanCamManager and waiting for the device to report its
     * SSID.
     */
    public final SocDetectInfo detectP4() {
        do {
        	int timeout = 3000;

            // A failed connect returns null without waiting.
            if (!PanCamManager.getInstance().connect(null)) {
                break;
            }
            
            // 等待设备上报SSID
            while (timeout > 0 
            		&& StringUtils.isEmpty(PanCamManager.getInstance().deviceSsid)) {
            	// At most 15 checks of 200 ms each; the SSID arrives asynchronously on the
            	// PanCamManager instance.
            	ThreadUtils.sleep(200L);
            	timeout -= 200;
            }
            
            // The info carries only devType and ssid; detectSocType fills in the address later.
            if (!StringUtils.isEmpty(PanCamManager.getInstance().deviceSsid)) {
                SocDetectInfo socInfo = new SocDetectInfo();
                socInfo.devType = 5;
                socInfo.ssid = PanCamManager.getInstance().deviceSsid;
                return socInfo;
            }
        } while (false);

        return null;
    }

    /**
     * Same as requestWithTimeout with a 5000 ms read timeout.
     */
    public static BaseResult request(final String url, ResponseParser parser) {
    	return requestWithTimeout(url, parser, 5000);
    }

    /**
     * Returns the parsed result or null, and never throws: connect, read or parse errors, and a
     * null parse result, are all logged and become null.
     */
    public static BaseResult requestWithTimeout(final String url, ResponseParser parser, int timeout) {
    	BaseResult baseResult = null;
        HttpConnection conn = null;
        try {
            Logger.warn(TAG, "start request……");
            conn = HttpConnection.open(url);
            // The connect timeout is fixed at 5000 ms; only the read timeout follows the argument.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(timeout);
            int code = conn.getResponseCode();
            baseResult = parser.parse(conn.getInputStream(), code);
            // Turning a null parse into an exception sends it through the same logging path as
            // other failures.
            if (baseResult == null) {
                throw new NullPointerException("no result");
            }
            Logger.warn(TAG, url + "\n" + code);
        } catch (Exception e) {
            Logger.error(TAG, e);
            baseResult = null;
        } finally {
        	// The connection is released on every path, including failures.
        	if (conn != null) {
        		conn.disconnect();
        	}
        }
        
    	return baseResult;
    }

    /**
     * Maps a host address to a type code by comparing it with fixed default addresses in order.
     * The first match wins, and an empty or unmatched address gives UNKNOW_DEVICE_TYPE.
     */
    public int socTypeFromIp(String ip) {
    	if (StringUtils.isEmpty(ip)) {
    		return UNKNOW_DEVICE_TYPE;
    	}
    	
    	if (ip.equals(SocConfig.DFT_IPADDR_NPD_1) || ip.equals(SocConfig.DFT_IPADDR_NPD_2)) {
    		return 2;
    	} else if (ip.equals("192.168.1.254")) {
    		return 1;
    	} else if (ip.equals("192.168.0.1")) {
    		return 3;
    	} else if (ip.equals("192.168.1.1")) {
    		return 4;
    	} else if (ip.equals("192.168.10.1")) {
    		return 6;
    	} else if (ip.equals("192.168.201.1")) {
    		return 9;
    	} else if (ip.equals(SocConfig.DFT_IPADDR_GOPLUS)) {
    		return 7;
    	} else if (ip.equals("192.168.1.1")) {
    		return 5;
    	} else if (ip.equals("192.168.1.1")) {
    		return 8;
    	} else if (ip.equals("192.168.169.1")) {
    		return 10;
    	}
    	
    	return UNKNOW_DEVICE_TYPE;
    }
    
    /**
     * Probes type 1 over HTTP with several fallbacks and returns the result of
     * SettingsFactory.fetchDeviceConfig on success or null otherwise.
     */
    public final SocDetectInfo detectNvt() {
    	
    	SocDetectInfo info = null;
        ResponseParser parser = new ResponseParser();
        String url = SocConfig.DETECTOR_URL_NVT;
        // On a null result, an invalid result or status -256, the request is retried once with a
        // different command against the NVT default address.
        BaseResult baseResult = request(url, parser);
        
        // When baseResult is null, the || stops before the XmlResult cast. Otherwise the cast
        // needs ResponseParser to return an XmlResult.
        if (baseResult == null || !baseResult.isValid() 
        	|| NvtUtils.getStatusValue((XmlResult) baseResult) == -256L) {
            baseResult = request(String.format("http://%s/?custom=1&cmd=3504", "192.168.1.254"), parser);
        }
        
        // Past this point the result is valid, so the XmlResult cast relies on ResponseParser's
        // output type.
        if (baseResult != null && baseResult.isValid()) {
        	XmlResult xmlResult = (XmlResult) baseResult;
            info = new SocDetectInfo();
            info.ipaddr = "192.168.1.254";
            info.ssid = NvtUtils.getElementString(xmlResult, "SSID");
            // A non-empty SSID element is enough to accept the device, with the password read from
            // PASSPHRASE.
            if (!StringUtils.isEmpty(info.ssid)) {
                info.devType = 1;
	            info.password = NvtUtils.getElementString(xmlResult, "PASSPHRASE");
	            return SettingsFactory.fetchDeviceConfig(info, parser);
            } else {
            	// Status -22 triggers the logout request, a 3 second pause and a repeat of the
            	// first request, which is then parsed the same way.
            	if (NvtUtils.getStatusValue(xmlResult) == -22L) {
	        		request(SocConfig.DETECTOR_URL_NVT_LOGINOUT, parser);
	        		ThreadUtils.sleep(3000L);
	                baseResult = request(url, parser);
                    if (baseResult != null && baseResult.isValid()) {
                		xmlResult = (XmlResult) baseResult;
            		    Logger.warn(TAG, url);
        	            info.ipaddr = "192.168.1.254";
        	            info.ssid = NvtUtils.getElementString(xmlResult, "SSID");
        	            if (!StringUtils.isEmpty(info.ssid)) {
        	                info.devType = 1;
        		            info.password = NvtUtils.getElementString(xmlResult, "PASSPHRASE");
        		            return SettingsFactory.fetchDeviceConfig(info, parser);
        	            }
                    }
            	} else if (NvtUtils.getStatusValue(xmlResult) < 0L) {
            		// Any other negative status falls back to the phone's current Wi-Fi SSID, with
            		// no password set.
            		PhoneService ps = (PhoneService) DalterexSDK.getModule("module_phone");
            		VWifiInfo wf = ps.netMgr.getCurrWifi();
            		if (wf != null) {
                		String ssid = SsidUtils.normalizeSsid(wf.ssid);
                		if (!StringUtils.isEmpty(ssid)) {
                            info.devType = 1;
                            info.ssid = ssid;
                            return SettingsFactory.fetchDeviceConfig(info, parser);
            			}
            		}
            	}
            }
        }
	        
        // Reached when no branch yields an SSID; the partly filled info is discarded.
        return null;
    }

    /**
     * Probes type 2 on one default address and, if that fails, on the other, and accepts the
     * result only when an SSID is found.
     */
    public final SocDetectInfo detectMstar() {
    	SocDetectInfo info = null;
        String url = SocConfig.getSsidUrl();
        MstarParser parser = new MstarParser();

        BaseResult baseResult = request(url, parser);
        // An empty body counts as failure just like a null or unsuccessful result.
        if (baseResult == null || !baseResult.isSuccess() || StringUtils.isEmpty(baseResult.body)) {
                // 切换到另一个默认地址重试
            	SocConfig.dft_ipaddr_mstar = SocConfig.dft_ipaddr_mstar.equals(SocConfig.DFT_IPADDR_NPD_1) ? SocConfig.DFT_IPADDR_NPD_2 : SocConfig.DFT_IPADDR_NPD_1;
                // The switched address stays in the static SocConfig field, so later probes and
                // getDetectIp(2) use it. If the field held neither default, it becomes NPD_1.
                baseResult = request(SocConfig.getSsidUrl(), parser);
            	if (baseResult != null && baseResult.isSuccess() && !StringUtils.isEmpty(baseResult.body)) {
    	            info = new SocDetectInfo();
	    	        info.ipaddr = SocConfig.dft_ipaddr_mstar;
	                info.devType = 2;
	                // The lookup uses the lowercased key, so it only matches if the parser stores
	                // keys in lowercase.
	                info.ssid = baseResult.values.get("Net.WIFI_AP.SSID".toLowerCase());
	                // fetchDeviceConfig may replace info or return null; the check below handles
	                // both.
	                info = MStarConfig.fetchDeviceConfig(info, parser);
            	}
            } else {
	            info = new SocDetectInfo();
	            info.ipaddr = SocConfig.dft_ipaddr_mstar;
	            info.devType = 2;
	            info.ssid = baseResult.values.get("Net.WIFI_AP.SSID".toLowerCase());
	            info = MStarConfig.fetchDeviceConfig(info, parser);
            }
        
        // A device that answered but reported no SSID is rejected.
        if (info != null && !StringUtils.isEmpty(info.ssid)) {
        	return info;
        } else {
        	return null;
        }
    }

    /**
     * Probes type 3 through its getwifi CGI, using the saved address or the type 3 default.
     */
    public final SocDetectInfo detectHisnet() {
    	String ipaddr = PlatformUtils.normalizeIp(AppConfigHolder.getInstance().ip);
        String ip = StringUtils.isEmpty(ipaddr) ? "192.168.0.1" : ipaddr;
        
        HuiyingParser parser = new HuiyingParser();
        String url = String.format("http://%s/cgi-bin/hisnet/getwifi.cgi?", ip);
        BaseResult baseResult = request(url, parser);

        if (baseResult != null) {
            JsonResult jsonResult = (JsonResult) baseResult;
            if (jsonResult.isSuccess()) {
                Map<String, String> values = jsonResult.values;
                // Any non-empty values map is accepted, even if wifissid or wifikey is missing, so
                // ssid and password can end up null.
                if (values != null && values.size() > 0) {
                    SocDetectInfo info = new SocDetectInfo();
                    info.ipaddr = ip;
                    info.devType = 3;
                    info.ssid = jsonResult.values.get("wifissid");
                    info.password = jsonResult.values.get("wifikey");
                    // The final info comes from HisnetConfig.fetchInfo with the same parser.
                    return HisnetConfig.fetchInfo(ip, info, parser);
                }
            }
            // Logs the body for every non-null reply that was not accepted.
            Logger.warn(TAG, url + "\n" + jsonResult.body);
        }

    	return null;
    }

    /**
     * Probes type 6 by reading a JSON status and accepts it if the reply holds either a version or
     * a Wi-Fi SSID.
     */
    public final SocDetectInfo detectAllWin() {
    	HuiyingParser parser = new HuiyingParser();
    	BaseResult baseResult = request(SocConfig.DETECTOR_URL_ALLWIN, parser);
    	SocDetectInfo info = null;
    	
    	if (baseResult != null && baseResult.isSuccess()) {
    		JSONObject json = ((JsonResult) baseResult).json;
    		info = new SocDetectInfo();
    		
    		// Both "Version" and "version" keys are accepted; optString yields an empty string
    		// when a key is absent.
    		String v = json.optString("Version");
    		if (StringUtils.isEmpty(v)) {
    			v = json.optString("version");
    		}
    		String ssid = json.optString("wifi_ssid");
    		if (StringUtils.isEmpty(v)
    			&& StringUtils.isEmpty(ssid)) {
    			info = null;
    		} else {
        		info.devType = 6;
    			if (!StringUtils.isEmpty(v)) {
    				info.firmwareVersion = v;
    			}
    			v = json.optString("product");
    			// product must be "model@brand" with exactly one '@'; for example "abc@xyz" gives
    			// model abc and brand xyz.
    			if (!StringUtils.isEmpty(v) && v.contains("@")) {
    				String[] arr = v.split("@");
    				if (arr.length == 2) {
    					info.model = arr[0];
    					info.brand = arr[1];
    				}
    			}

    			v = json.optString("sp");
    			if (!StringUtils.isEmpty(v)) {
    				info.supplier = v;
    			}
    			// The MAC serves as both bssid and uuid, and as the ssid until a real SSID
    			// replaces it below.
    			v = json.optString("mac");
    			if (!StringUtils.isEmpty(v)) {
    				info.bssid = v;
    				info.uuid = v;
    				if (StringUtils.isEmpty(info.ssid)) {
    					info.ssid = v;
    				}
    			}
    			// wifi_ssid takes priority over the MAC-based ssid set above.
    			if (!StringUtils.isEmpty(ssid)) {
    				info.ssid = ssid;
    				if (StringUtils.isEmpty(info.bssid)) {
    					info.bssid = v;
        				info.uuid = v;
    				}
    			}
    			
    			// AllWinConfig.fillInfo completes the info in place; its return value is not used.
    			AllWinConfig.fillInfo(info, parser);

    		}
    	}
    	
        return info;
    }
}
