package app.camera.router;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.BaseResult;

import java.nio.charset.StandardCharsets;

import api.ApiConfigRegistry;
import app.socket.SocketDataHandler;
import mstarparser.MstarParser;

/**
 * Takes the status datagrams an MStar camera sends (key=value lines, as its CGI replies) to its
 * device, through the family's hook, as a status reply would.
 */
public class DeviceUdpListener implements SocketDataHandler {
    private final Device device;

    public DeviceUdpListener(Device device) {
        this.device = device;
    }

    @Override
    public void onDataReceived(byte[] data, int size) {
        BaseResult msg = new MstarParser().parse(new String(data, 0, size, StandardCharsets.UTF_8), 200);
        if (msg.values != null && !msg.values.isEmpty()) {
            ApiConfigRegistry.getInstance().getConfig(device.devApiType).hook
                    .onEvent(device, AbsApi.Basic_Msg_MailBox_2, msg.values);
        }
    }

    @Override
    public void onStatusChanged(int status) {
    }
}
