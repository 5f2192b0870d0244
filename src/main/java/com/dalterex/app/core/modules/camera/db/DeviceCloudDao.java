/*
 * Keeps camera logo records in the device_cloud table and in a list that the constructor reads
 * once, in id order. Lookups search only that list, and save writes the row before adding the
 * record to the list.
 */
package com.dalterex.app.core.modules.camera.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalterex.app.core.modules.camera.model.DeviceCloud;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera logo records from the app's server: kept in the camera database, and in memory.
 */
public class DeviceCloudDao {
    public final List<DeviceCloud> clouds = new CopyOnWriteArrayList<>();
    private final SQLiteDatabase db;

    public DeviceCloudDao(CameraDb helper) {
        db = helper.getWritableDatabase();
        try (Cursor c = db.query("device_cloud", CameraDb.CLOUD_COLUMNS, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                clouds.add(new DeviceCloud(c.getLong(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5)));
            }
        }
    }

    /** Stores the record, replacing the one with the same uuid. */
    public void save(DeviceCloud cloud) {
        ContentValues values = new ContentValues();
        values.put("uuid", cloud.uuid);
        values.put("model", cloud.model);
        values.put("brand", cloud.brand);
        values.put("devLogoPath", cloud.devLogoPath);
        values.put("bigDevLogoPath", cloud.bigDevLogoPath);
        // The match is found in memory, not in the table. An existing uuid keeps its row id, and
        // the old object leaves the list before the new one is added, so the list holds one record
        // per uuid.
        DeviceCloud old = getByDeviceCloudUuid(cloud.uuid);
        if (old != null) {
            cloud.id = old.id;
            clouds.remove(old);
            db.update("device_cloud", values, "id = ?", new String[]{String.valueOf(cloud.id)});
        } else {
            // insert returns the new row id, or -1 if the row could not be written.
            cloud.id = db.insert("device_cloud", null, values);
        }
        clouds.add(cloud);
    }

    public DeviceCloud getByDeviceCloudUuid(String uuid) {
        for (DeviceCloud c : clouds) {
            if (c.uuid.equals(uuid)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Model matching ignores case and returns the first record in list order; a record replaced by
     * save moves to the end of the list.
     */
    public DeviceCloud getByDeviceCloudModel(String model) {
        for (DeviceCloud c : clouds) {
            if (c.model.equalsIgnoreCase(model)) {
                return c;
            }
        }
        return null;
    }
}
