/*
 * Stores update records in the SQLite table version of update.db and turns rows into Version
 * objects and back. The constructor opens the database, creating the table the first time. Both
 * finders go through query, which builds each Version from the columns by position. save inserts
 * or updates depending on whether the object already has an id. The three public methods are
 * synchronized on the instance, so threads sharing one instance take turns on the one database
 * handle.
 */
package com.dalterex.app.core.modules.update.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.update.model.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * The version table: one record per update model (app, camera, e-dog, radar), with the path of its
 * downloaded package. Kept in the app's update database.
 */
public class VersionDaoPlus {
    /** The columns, in the order of Version's long constructor (desc, an SQL word, is "description"). */
    private static final String[] COLUMNS = {"id", "category", "model", "version", "oldversion", "useType",
            "resp", "suggest", "installTime", "downloadPath", "localPath", "md5", "size", "description", "descEn",
            "descTw", "warnDes", "warnDesEn", "warnDesTw", "st"};

    /**
     * Opened once in the constructor and shared by every query and save of this instance.
     */
    private final SQLiteDatabase db;

    public VersionDaoPlus() {
        // SQLiteOpenHelper runs onCreate only when update.db has no schema yet, at version 1, so
        // the table is created once and later constructions just open the file.
        db = new SQLiteOpenHelper(DalterexSDK.getContext(), "update.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE version (id INTEGER PRIMARY KEY AUTOINCREMENT, category INTEGER,"
                        + " model TEXT, version TEXT, oldversion TEXT, useType INTEGER, resp INTEGER, suggest INTEGER,"
                        + " installTime INTEGER, downloadPath TEXT, localPath TEXT, md5 TEXT, size INTEGER,"
                        + " description TEXT, descEn TEXT, descTw TEXT, warnDes TEXT, warnDesEn TEXT, warnDesTw TEXT,"
                        + " st TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /** The record of the model, or null. */
    public synchronized Version findVersion(String model) {
        List<Version> list = query("model = ?", model);
        // Rows come back ordered by id, so when several rows share the model the earliest inserted
        // is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized List<Version> findVersionsByCategory(int category) {
        // The category is bound as text, but the INTEGER column's affinity makes SQLite compare it
        // as a number, so "2" matches rows stored as 2.
        return query("category = ?", String.valueOf(category));
    }

    /** Inserts a new record (and sets its id) or updates the stored one. */
    public synchronized void save(Version v) {
        // Every column except id is written, so an update replaces all stored fields with the
        // object's current values.
        ContentValues values = new ContentValues();
        values.put("category", v.category);
        values.put("model", v.model);
        values.put("version", v.version);
        values.put("oldversion", v.oldversion);
        values.put("useType", v.useType);
        values.put("resp", v.resp);
        values.put("suggest", v.suggest);
        values.put("installTime", v.installTime);
        values.put("downloadPath", v.downloadPath);
        values.put("localPath", v.localPath);
        values.put("md5", v.md5);
        values.put("size", v.size);
        values.put("description", v.desc);
        values.put("descEn", v.descEn);
        values.put("descTw", v.descTw);
        values.put("warnDes", v.warnDes);
        values.put("warnDesEn", v.warnDesEn);
        values.put("warnDesTw", v.warnDesTw);
        values.put("st", v.st);
        // A null id marks an object never saved. db.insert returns the new row id, or -1 when the
        // insert fails, and that value is kept on the object, so a later save of the same object
        // takes the update branch.
        if (v.id == null) {
            v.id = db.insert("version", null, values);
        } else {
            db.update("version", values, "id = ?", new String[]{String.valueOf(v.id)});
        }
    }

    private List<Version> query(String where, String arg) {
        List<Version> list = new ArrayList<>();
        // The cursor is closed by try-with-resources even if a getter throws.
        try (Cursor c = db.query("version", COLUMNS, where, new String[]{arg}, null, null, "id")) {
            while (c.moveToNext()) {
                // Each getter index is that column's position in COLUMNS, e.g. 9 reads
                // downloadPath, so COLUMNS, this call and the CREATE TABLE must change together.
                list.add(new Version(c.getLong(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8), c.getString(9), c.getString(10),
                        c.getString(11), c.getInt(12), c.getString(13), c.getString(14), c.getString(15),
                        c.getString(16), c.getString(17), c.getString(18), c.getString(19)));
            }
        }
        return list;
    }
}
