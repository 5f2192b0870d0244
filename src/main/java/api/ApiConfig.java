package api;

import app.device.hook.DeviceCmdHook;
import parser.ResponseParser;

/**
 * What a device API family needs to send commands: the path its commands follow, the parser of its
 * replies and its hook (command text, value sent, reply applied to the device, pushed messages).
 */
public class ApiConfig {
    public final String urlPrefix;
    public final ResponseParser parser;
    public final DeviceCmdHook hook;

    public ApiConfig(String urlPrefix, ResponseParser parser, DeviceCmdHook hook) {
        this.urlPrefix = urlPrefix;
        this.parser = parser;
        this.hook = hook;
    }
}
