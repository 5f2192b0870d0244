package api;

import java.util.HashMap;
import java.util.Map;

import app.camera.router2.NvtCmdHandler;
import app.detect.SocConfig;
import parser.ResponseParser;

/**
 * The API config of each device API type (Device.devApiType).
 */
public class ApiConfigRegistry {
    private static final ApiConfigRegistry INSTANCE = new ApiConfigRegistry();
    private final Map<Integer, ApiConfig> configs = new HashMap<>();

    private ApiConfigRegistry() {
        configs.put(1, new ApiConfig(SocConfig.HTTP_URL_PRE_NVT, new ResponseParser(), new NvtCmdHandler()));
    }

    public static ApiConfigRegistry getInstance() {
        return INSTANCE;
    }

    public ApiConfig getConfig(int apiType) {
        return configs.get(apiType);
    }
}
