package w2;

import api.ApiConfigRegistry;
import app.device.hook.DeviceCmdHook;

/**
 * Hands a camera's pushed messages to its family's hook (DeviceCmdHook.onEvent).
 */
public class MailDispatcher {
    private static final MailDispatcher INSTANCE = new MailDispatcher();

    public static MailDispatcher getInstance() {
        return INSTANCE;
    }

    /** The handler of a device API type; one family hook takes all its message types. */
    public DeviceCmdHook getHandler(int handlerType, int devApiType) {
        return ApiConfigRegistry.getInstance().getConfig(devApiType).hook;
    }
}
