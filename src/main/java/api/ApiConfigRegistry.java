/*
 * Maps each device API type (Device.devApiType) to the URL prefix, reply parser and command hook
 * used to talk to that camera family. The map is filled once, in the single eagerly created
 * instance, and is only read afterwards.
 */
package api;

import java.util.HashMap;
import java.util.Map;

import app.camera.impl.ViiCmdHandler;
import app.camera.router2.NvtCmdHandler;
import app.detect.SocConfig;
import mstar.MStarCmdHandler;
import mstarparser.MstarParser;
import jsonparser.DeviceAttrParser;
import parser.ResponseParser;

/**
 * The API config of each device API type (Device.devApiType).
 */
public class ApiConfigRegistry {
    private static final ApiConfigRegistry INSTANCE = new ApiConfigRegistry();
    private final Map<Integer, ApiConfig> configs = new HashMap<>();

    private ApiConfigRegistry() {
        configs.put(1, new ApiConfig(SocConfig.HTTP_URL_PRE_NVT, new ResponseParser(), new NvtCmdHandler()));
        configs.put(10, new ApiConfig(SocConfig.HTTP_URL_PRE_EEASY, new DeviceAttrParser(), new ViiCmdHandler()));
        configs.put(2, new ApiConfig(SocConfig.HTTP_URL_PRE_MSTAR, new MstarParser(), new MStarCmdHandler()));
    }

    public static ApiConfigRegistry getInstance() {
        return INSTANCE;
    }

    public ApiConfig getConfig(int apiType) {
        // This is a plain HashMap lookup, so only types 1, 2 and 10 get a config; any other type,
        // such as 4 or 6, yields null.
        return configs.get(apiType);
    }
}
