package com.dalterex.app.core.modules.camera.db;

import com.dalterex.app.core.modules.camera.model.DeviceCloud;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera logo records from the app's server. Kept in memory for now.
 */
public class DeviceCloudDao {
    public final List<DeviceCloud> clouds = new CopyOnWriteArrayList<>();

    public DeviceCloud getByDeviceCloudUuid(String uuid) {
        for (DeviceCloud c : clouds) {
            if (c.uuid.equals(uuid)) {
                return c;
            }
        }
        return null;
    }

    public DeviceCloud getByDeviceCloudModel(String model) {
        for (DeviceCloud c : clouds) {
            if (c.model.equalsIgnoreCase(model)) {
                return c;
            }
        }
        return null;
    }
}
