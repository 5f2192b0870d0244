package api;

import java.util.HashMap;
import java.util.Map;

/**
 * The API config of each device API type.
 */
public class ApiConfigRegistry {
    private static final ApiConfigRegistry INSTANCE = new ApiConfigRegistry();
    private final Map<Integer, Object> configs = new HashMap<>();

    public static ApiConfigRegistry getInstance() {
        return INSTANCE;
    }

    public Object getConfig(int apiType) {
        return configs.get(apiType);
    }
}
