package app.device.hook;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.CmdRequest;
import com.dalterex.libs.transport.model.CmdResponse;

/**
 * A device family's part in sending a command: the command text, the value sent, what a reply
 * changes on the device, and the device's own events.
 */
public interface DeviceCmdHook {
    void onEvent(Device device, Object eventId, Object param);

    String resolveValue(AbsApi cmdKey, Device device);

    void applyResponse(AbsApi cmdKey, CmdResponse response);

    String getParamValue(AbsApi cmdKey, CmdRequest request);

    /** A value as a command sends it: a flag as 1/0, a file as its remote URL, null as nothing. */
    static String valueText(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof RemoteFile) {
            return ((RemoteFile) value).remoteUrl;
        }
        return value == null ? "" : String.valueOf(value);
    }
}
