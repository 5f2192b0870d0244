/*
 * Opens the SQLite file camera.db at schema version 1 and, on first open, creates two tables from
 * the column lists. The DAOs pass the same lists to their queries, so cursor positions match the
 * order their constructors read them in. Upgrades change nothing.
 */
package com.dalterex.app.core.modules.camera.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's camera database: the known cameras and the cloud logo records.
 */
public class CameraDb extends SQLiteOpenHelper {
    /** The device table's columns, in the order of Device's long constructor. */
    static final String[] DEVICE_COLUMNS = {"id", "devType", "useType", "mailSocketPort", "loginLevel",
            "devUuid", "appModel", "model", "brand", "sp", "soc", "emmc", "orderNum", "deviceName",
            "ipAddrStr", "version", "hardversion", "uCode", "lastAccessDate", "weight", "bssid", "ssid",
            "wifiPwd", "gpsid", "innerModel", "innerVersion", "edogModel", "edogVersion", "radarModel",
            "radarVersion", "updateUrlAction", "supportMailSocket", "sdCapacity", "camCount", "encodec"};
    static final String[] CLOUD_COLUMNS = {"id", "uuid", "model", "brand", "devLogoPath", "bigDevLogoPath"};

    public CameraDb(Context context) {
        super(context, "camera.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTable("device", DEVICE_COLUMNS));
        db.execSQL(createTable("device_cloud", CLOUD_COLUMNS));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Builds the CREATE statement. Column 0 is always declared as the auto-incrementing integer
     * key, so the loop starts at 1 and adds the rest with no declared type. For the cloud list
     * this gives "CREATE TABLE device_cloud (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid, model,
     * brand, devLogoPath, bigDevLogoPath)".
     */
    private static String createTable(String name, String[] columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 1; i < columns.length; i++) {
            sql.append(", ").append(columns[i]);
        }
        return sql.append(")").toString();
    }
}
