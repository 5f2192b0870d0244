/*
 * Describes a device's cloud record, chiefly two logo locations, and works out where its logo
 * image should be read from. makeLocalPath maps the big logo, or else the small one, to a file of
 * the same name under StorageMgr.APP_SKIN_RES_PATH and stores that in localPath. isLocalExist
 * returns that file only when it already exists. makeCurPath uses localPath when that file exists
 * and otherwise falls back to the remote path, so it returns the remote path until makeLocalPath
 * has run.
 */
package com.dalterex.app.core.modules.camera.model;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.File;

import utils.FileUtils;
import util.StringUtils;

public class DeviceCloud {
    public Long id;
    /**
     * 设备唯一uuid
     */
    public String uuid = "";
    public String model = "";
    public String brand = "";
    /**
     * 设备logo路径
     */
    public String devLogoPath = "";
    public String bigDevLogoPath = "";
    /**
     * Null until makeLocalPath sets it; makeCurPath reads it without calling makeLocalPath itself.
     */
    public String localPath;

    public DeviceCloud(Long id, String uuid, String model, String brand, String devLogoPath, String bigDevLogoPath) {
        super();
        this.id = id;
        this.uuid = uuid;
        this.model = model;
        this.brand = brand;
        this.devLogoPath = devLogoPath;
        this.bigDevLogoPath = bigDevLogoPath;
    }

    public DeviceCloud() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBigDevLogoPath() {
        return bigDevLogoPath;
    }

    public String getBrand() {
        return brand;
    }

    public String getDevLogoPath() {
        return devLogoPath;
    }

    public Long getId() {
        return id;
    }


    public String getModel() {
        return model;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBigDevLogoPath(String bigDevLogoPath) {
        this.bigDevLogoPath = bigDevLogoPath;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDevLogoPath(String devLogoPath) {
        this.devLogoPath = devLogoPath;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns null both when no logo path is set and when the file is missing. Calling it also
     * refreshes localPath as a side effect.
     */
    public File isLocalExist() {
        String path = makeLocalPath();
        File f = null;
        if (!StringUtils.isEmpty(path)) {
            f = new File(path);
            if (f.exists()) {
                return f;
            }
        }
        return null;
    }

    public String makeCurPath() {
        String path = null;
        if (!StringUtils.isEmpty(localPath)) {
            File f = new File(localPath);
            if (f.exists()) {
                path = localPath;
            }
        }
        if (StringUtils.isEmpty(path)) {
            path = makeRemotePath();
        }
        return path;
    }

    /**
     * When both logo paths are empty, localPath keeps its previous value, which may be null.
     */
    public String makeLocalPath() {
        if (!StringUtils.isEmpty(bigDevLogoPath)) {
            String name = FileUtils.getFileName(bigDevLogoPath);
            localPath = StorageMgr.APP_SKIN_RES_PATH + name;
        } else if (!StringUtils.isEmpty(devLogoPath)) {
            String name = FileUtils.getFileName(devLogoPath);
            localPath = StorageMgr.APP_SKIN_RES_PATH + name;
        }
        return localPath;
    }

    /**
     * The big logo wins when both paths are set; the result is null when neither is.
     */
    public String makeRemotePath() {
        String path = null;
        if (!StringUtils.isEmpty(bigDevLogoPath)) {
            path = bigDevLogoPath;
        } else if (!StringUtils.isEmpty(devLogoPath)) {
            path = devLogoPath;
        }
        return path;
    }
}
