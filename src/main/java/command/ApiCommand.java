package command;

import androidx.collection.ArrayMap;

/**
 * A command of the AP-mode camera protocol, or its reply: a name and named parameters.
 */
public class ApiCommand {
    public final String name;
    public final ArrayMap<String, String> params;

    public ApiCommand(String name, ArrayMap<String, String> params) {
        this.name = name;
        this.params = params;
    }

    public static ApiCommand createWithParams(String name, ArrayMap<String, String> params) {
        return new ApiCommand(name, params);
    }

    public static ApiCommand createSimple(String name) {
        return new ApiCommand(name, new ArrayMap<>());
    }

    public ArrayMap<String, String> getParams() {
        return params;
    }
}
