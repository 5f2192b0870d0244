package app.device.handler;

import app.device.hook.DeviceCmdHook;
import app.menu.CgiCommand;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public abstract class BaseDeviceHandler implements DeviceCmdHook {

    @Override
    public void onEvent(Device device,Object eventid, Object param) {
    }

    /**
     * 优先使用设备命令表中的命令，没有时使用接口默认命令
     */
    @Override
    public String resolveValue(AbsApi cmdKey, Device device){
        // A per-device command table entry, keyed by the enum constant's name, overrides
        // cmdKey.fullCmd. A null device or a null table falls back to the default.
        if(device!=null&&device.cmdMap!=null) {
            CgiCommand cmd = device.cmdMap.getItems().get(cmdKey.name());
            if(cmd!=null){
                return cmd.url;
            }
        }
        return cmdKey.fullCmd;
    }

}
