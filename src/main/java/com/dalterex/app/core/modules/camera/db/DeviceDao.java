package com.dalterex.app.core.modules.camera.db;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cameras the app knows. Kept in memory for now.
 */
public class DeviceDao {
    public final List<Device> devices = Collections.synchronizedList(new ArrayList<>());

    /** Stores the device, replacing the record of the same camera. */
    public void save(Device device) {
        synchronized (devices) {
            int i = devices.indexOf(device);
            if (i < 0) {
                devices.add(device);
            } else {
                devices.set(i, device);
            }
        }
    }

    /** Copies the device's last access time to the records with its BSSID. */
    public void updateLastLoginByBssid(Device device) {
        synchronized (devices) {
            for (Device d : devices) {
                if (d.bssid != null && d.bssid.equals(device.bssid)) {
                    d.lastAccessDate = device.lastAccessDate;
                }
            }
        }
    }

    public void updateCamCount(Device device) {
        synchronized (devices) {
            int i = devices.indexOf(device);
            if (i >= 0) {
                devices.get(i).camCount = device.camCount;
            }
        }
    }

    /** The devices, last accessed first. */
    public List<Device> getDevicesOrderByAccessDate() {
        List<Device> list;
        synchronized (devices) {
            list = new ArrayList<>(devices);
        }
        Collections.sort(list, (a, b) -> Long.compare(b.lastAccessDate, a.lastAccessDate));
        return list;
    }
}
