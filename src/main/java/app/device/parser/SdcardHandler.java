package app.device.parser;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import util.StringUtils;

/**
 * Reads an SD card status reply: its "value" is the card state (DeviceStatus codes). A change is
 * posted as 589832 with whether the storage can record.
 */
public class SdcardHandler {
    public void update(Device device, Map<String, String> values) {
        String value = values.get("value");
        if (!StringUtils.isNumeric(value)) {
            return;
        }
        int old = device.status.sdcardState;
        device.status.sdcardState = Integer.parseInt(value);
        if (old != device.status.sdcardState) {
            EventBus.getDefault().post(new CameraEBusMsg<Object>(589832, device.status.isStorageCanWork()));
        }
    }
}
