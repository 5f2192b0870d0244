/*
 * Keeps known cameras in the device table and in a synchronized list that the constructor fills
 * once, in id order. Each write changes the list and the table together. A given device is matched
 * to a stored one by Device.equals, through indexOf and remove, while the BSSID update matches on
 * that field instead.
 */
package com.dalterex.app.core.modules.camera.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cameras the app knows: kept in the camera database, and in memory as devices.
 */
public class DeviceDao {
    public final List<Device> devices = Collections.synchronizedList(new ArrayList<>());
    private final SQLiteDatabase db;

    public DeviceDao(CameraDb helper) {
        db = helper.getWritableDatabase();
        try (Cursor c = db.query("device", CameraDb.DEVICE_COLUMNS, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                devices.add(fromCursor(c));
            }
        }
    }

    /** Stores the device, replacing the record of the same camera. */
    public void save(Device device) {
        ContentValues values = toValues(device);
        synchronized (devices) {
            // A caller may pass a fresh object for a camera already stored. With no id, it takes
            // the stored record's id, so its row is updated rather than inserted again, and it
            // then replaces that record in the list at the same position.
            int i = devices.indexOf(device);
            if (device.id == null && i >= 0) {
                device.id = devices.get(i).id;
            }
            if (device.id == null) {
                // insert returns the new row id, so later updates and deletes reach the same row.
                device.id = db.insert("device", null, values);
            } else {
                db.update("device", values, "id = ?", new String[]{String.valueOf(device.id)});
            }
            if (i < 0) {
                devices.add(device);
            } else {
                devices.set(i, device);
            }
        }
    }

    /** Copies the device's last access time to the records with its BSSID. */
    public void updateLastLoginByBssid(Device device) {
        // With no BSSID there is nothing to match, so neither the list nor the table changes.
        if (device.bssid == null) {
            return;
        }
        synchronized (devices) {
            // Every stored record with that BSSID gets the time, even when the passed device is
            // not itself in the list.
            for (Device d : devices) {
                if (device.bssid.equals(d.bssid)) {
                    d.lastAccessDate = device.lastAccessDate;
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put("lastAccessDate", device.lastAccessDate);
        db.update("device", values, "bssid = ?", new String[]{device.bssid});
    }

    public void updateCamCount(Device device) {
        synchronized (devices) {
            int i = devices.indexOf(device);
            if (i >= 0) {
                // The stored instance, which may be a different object from the argument, takes
                // the count and supplies the row id.
                Device d = devices.get(i);
                d.camCount = device.camCount;
                ContentValues values = new ContentValues();
                values.put("camCount", d.camCount);
                db.update("device", values, "id = ?", new String[]{String.valueOf(d.id)});
            }
        }
    }

    /** The devices, last accessed first. */
    public List<Device> getDevicesOrderByAccessDate() {
        List<Device> list;
        synchronized (devices) {
            // Iterating a synchronized list needs its lock, so the copy is made under the lock and
            // sorted outside it, leaving the shared order untouched. Comparing b to a sorts in
            // descending order, so times 300 and 100 come out as 300, then 100.
            list = new ArrayList<>(devices);
        }
        Collections.sort(list, (a, b) -> Long.compare(b.lastAccessDate, a.lastAccessDate));
        return list;
    }

    public void delete(Device device) {
        devices.remove(device);
        // A device that was never saved has no id, so no row is deleted.
        if (device.id != null) {
            db.delete("device", "id = ?", new String[]{String.valueOf(device.id)});
        }
    }

    public void deleteAll() {
        devices.clear();
        db.delete("device", null, null);
    }

    private static ContentValues toValues(Device d) {
        Object[] row = {d.devType, d.useType, d.mailSocketPort, d.loginLevel, d.devUuid, d.appModel,
                d.model, d.brand, d.sp, d.soc, d.emmc, d.orderNum, d.deviceName, d.ipAddrStr, d.version,
                d.hardversion, d.uCode, d.lastAccessDate, d.weight, d.bssid, d.ssid, d.wifiPwd, d.gpsid,
                d.innerModel, d.innerVersion, d.edogModel, d.edogVersion, d.radarModel, d.radarVersion,
                d.updateUrlAction, d.supportMailSocket, d.sdCapacity, d.camCount, d.encodec};
        ContentValues values = new ContentValues();
        for (int i = 0; i < row.length; i++) {
            // row holds every column except id, in DEVICE_COLUMNS order, so value i goes to column
            // i + 1. Any value that is not an Integer or a Long, null included, is put as a
            // String.
            String column = CameraDb.DEVICE_COLUMNS[i + 1];
            if (row[i] instanceof Integer) {
                values.put(column, (Integer) row[i]);
            } else if (row[i] instanceof Long) {
                values.put(column, (Long) row[i]);
            } else {
                values.put(column, (String) row[i]);
            }
        }
        return values;
    }

    private static Device fromCursor(Cursor c) {
        Device d = new Device(c.getLong(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4),
                c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9),
                c.getString(10), c.getString(11), c.getString(12), c.getString(13), c.getString(14),
                c.getString(15), c.getString(16), c.getInt(17), c.getLong(18), c.getInt(19),
                c.getString(20), c.getString(21), c.getString(22), c.getString(23), c.getString(24),
                c.getString(25), c.getString(26), c.getString(27), c.getString(28), c.getString(29),
                c.getString(30), c.getInt(31), c.getLong(32), c.getInt(33), c.getInt(34));
        // detection gives both the same value; a restored camera keeps it until it is found again
        d.devApiType = d.devType;
        return d;
    }
}
