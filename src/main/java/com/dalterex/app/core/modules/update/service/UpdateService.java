/*
 * Keeps a local table of app and firmware versions in step with two remote version sources, then
 * answers which stored versions are newer than what the app or a device reports. It also hands a
 * device upload to a chosen updater. init must run first, because every other method uses the DAO
 * and the two query objects it creates. checkVersion writes merged server data into stored
 * records, and getNewAppVersion and getNewDevVersion read those records back. updateDev lets one
 * upload run at a time through the isUploading flag.
 */
package com.dalterex.app.core.modules.update.service;

import android.content.Context;
import android.text.TextUtils;

import b7.Logger;
import common.NamedTask;

import executor.AsyncRunner;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.update.db.JIUDIUpdateNao;
import com.dalterex.app.core.modules.update.db.UpdateNao;
import com.dalterex.app.core.modules.update.db.VersionDaoPlus;
import com.dalterex.app.core.modules.update.model.UpdateException;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.custom.HisiJingShiUpdater;
import com.dalterex.app.core.modules.update.service.custom.NormalUpdater;

import java.util.ArrayList;
import java.util.List;

import callback.UploadListener;

import utils.FlagParser;
import utils.FileUtils;
import s5.PlatformUtils;
import util.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class UpdateService extends AbsService {
    public static final int FORMAL_VER = 1;
    public static final int EXP_VER = 2;
    public static final int EXP_NIGHTLY = 3;

    public static int updateType = FORMAL_VER;

    public static final String TAG = "UpdateService";

    /**
     * Joins brand and model in makeUpdateModel; the resulting keys are compared with
     * Version.getModel().
     */
    public static final String DEV_UMODEL_SPLIT = "@@";

    public VersionDaoPlus versionDao;
    /**
     * Set for the length of one updateDev call; a second call while it is true fails at once with
     * error code 2.
     */
    public boolean isUploading = false;
    public UpdateNao updateNao;
    public JIUDIUpdateNao jiudiUpdateNao;

    public UpdateService(Context context) {
        super(context);
    }

    /**
     * An empty current version always counts as lower, and an empty new version never does, so
     * isLower("", "") is true. Otherwise only a negative versionCompare result means newer.
     */
    public static boolean isLower(String curVer, String newVer) {
        if (StringUtils.isEmpty(curVer)) {
            return true;
        } else if (StringUtils.isEmpty(newVer)) {
            return false;
        }

        int rst = FlagParser.versionCompare(curVer, newVer);
        Logger.info(TAG, "isLower curVer = " + curVer + ",newVer = " + newVer + ",  CommonUtil.versionCompare rst = " + rst);
        if (rst >= 0) {
            return false;
        }

        return true;
    }

    /**
     * On a refresh, or on the main thread, the method starts a NamedTask that calls back with
     * refresh false, so the work runs on that task's thread.
     */
    public void checkVersion(final boolean refresh) {
        if (refresh || PlatformUtils.isMainThread()) {
            new NamedTask("UpdateService_checkVersion") {

                @Override
                public void vrun() {
                    checkVersion(false);
                }
            }.start();
            return;
        }

        // Both sources are merged into one list, and each entry is matched to its stored record by
        // model; a missing record starts as an empty Version.
        List<Version> versionList = updateNao.queryVersion();
        versionList.addAll(jiudiUpdateNao.queryVersion());
        for (Version version : versionList) {
            Version dbVersion = versionDao.findVersion(version.model);

            if (dbVersion == null) {
                dbVersion = new Version();
            }

            // A downloaded file survives only while the server's download path, version and md5
            // match the stored ones (an empty server value never forces a delete) and the stored
            // path equals the one derived from the download path. Any mismatch deletes the file
            // and clears localPath.
            if (!StringUtils.isEmpty(dbVersion.localPath)) {
                boolean isNeedDeleteLocalInfo = (!StringUtils.isEmpty(version.downloadPath) && !version.downloadPath.equalsIgnoreCase(dbVersion.downloadPath)) || (!StringUtils.isEmpty(version.version) && !version.version.equalsIgnoreCase(dbVersion.version)) || (!StringUtils.isEmpty(version.md5) && !version.md5.equalsIgnoreCase(dbVersion.md5)) || (!dbVersion.localPath.equalsIgnoreCase(version.getLocalPathByDownloadPath()));

                Logger.info(TAG, "isNeedDeleteLocalInfo " + isNeedDeleteLocalInfo + " " + dbVersion);
                if (isNeedDeleteLocalInfo) {
                    FileUtils.deleteFile(dbVersion.localPath);
                    dbVersion.localPath = null;
                }
            }

            version.copyServerData(dbVersion);

            // The stored record is saved, with the server data copied onto it, not the server
            // entry itself.
            versionDao.save(dbVersion);
        }
    }

    public Version getNewAppVersion() {
        Version tmp = versionDao.findVersion(DalterexSDK.appMode.getModelName());
        if (tmp != null && isLower(ConfigMgr.appInfo.appVersion, tmp.version)) {
            return tmp;
        }

        return null;
    }

    private static String makeUpdateModel(String brandName, String model) {
        if (StringUtils.isEmpty(brandName) || StringUtils.isEmpty(model)) {
            return null;
        }

        return brandName + DEV_UMODEL_SPLIT + model;
    }

    public static String getUpdateRegion() {
        return PlatformUtils.isChinaRegion() ? "china" : "other";
    }

    public static String makeUpdateDeviceUmodel(Device device) {
        return makeUpdateModel(device.getBrand(), device.getModel());
    }

    public static String makeUpdateDeviceInnerUmodel(Device device) {
        return makeUpdateModel(device.getBrand(), device.getInnerModel());
    }

    /**
     * Unlike the other builders, falls back to the bare edog model when the brand or edog model is
     * empty.
     */
    public static String makeUpdateEdogUmodel(Device device) {
        String model = makeUpdateModel(device.getBrand(), device.getEdogModel());
        if (TextUtils.isEmpty(model)) {
            model = device.getEdogModel();
        }
        return model;
    }

    public static String makeUpdateRadarUmodel(Device device) {
        return makeUpdateModel(device.getBrand(), device.getRadarModel());
    }

    /**
     * Uses stored versions of categories 1, 4 and 5. For each version, devices are checked in
     * order, and a main or inner umodel match ends the search even when nothing is added. Such a
     * match is kept only when the device's OTA version equals oldversion, ignoring case. Edog and
     * radar matches are kept only when isLower holds; a radar match that is not lower goes on to
     * the next device.
     */
    public List<Version> getNewDevVersion(List<Device> devices) {
        if (devices == null || devices.isEmpty()) {
            return null;
        }
        List<Version> tmp = new ArrayList<>();

        List<Version> vers = new ArrayList<>();
        List<Version> lists = versionDao.findVersionsByCategory(1);
        if (lists != null) {
            vers.addAll(lists);
        }
        lists = versionDao.findVersionsByCategory(4);
        if (lists != null) {
            vers.addAll(lists);
        }
        lists = versionDao.findVersionsByCategory(5);
        if (lists != null) {
            vers.addAll(lists);
        }

        for (Version version : vers) {
            for (Device device : devices) {
            	String umodel = makeUpdateDeviceUmodel(device);
            	String innerUmodel = makeUpdateDeviceInnerUmodel(device);
            	String edogUmodel = makeUpdateEdogUmodel(device);
            	String radarUmodel = makeUpdateRadarUmodel(device);
            	
            	if (version.getModel().equals(umodel) || version.getModel().equals(innerUmodel)) {
                    if (StringUtils.isNotEmpty(device.getOtaVersion())
                            && device.getOtaVersion().equalsIgnoreCase(version.oldversion)) {
                        tmp.add(version);
                    }
                    break;
                } else if (version.getModel().equals(edogUmodel) && isLower(device.getEdogVersion(), version.version)) {
                    tmp.add(version);
                    break;
                } else if (version.getModel().equals(radarUmodel)) {
                	if (isLower(device.getRadarVersion(), version.version)) {
                        tmp.add(version);
                        break;
                	}
                } 
            }
        }

        return tmp;
    }

    @Override
    public void init() {
        versionDao = new VersionDaoPlus();
        updateNao = new UpdateNao();
        jiudiUpdateNao = new JIUDIUpdateNao();
    }

    @Override
    public void initDelay() {
        AsyncRunner.execute(new Runnable() {

            @Override
            public void run() {
                checkVersion(false);
                // Sticky, so subscribers that register after the sync still receive it.
                EventBus.getDefault().postSticky(new CameraEBusMsg<>(589836, null));
            }
        });
    }

    @Override
    public void onDestroy() {

    }

    public boolean updateDev(Device device, Version version, UploadListener listener) {
        if (isUploading) {
            Logger.info(TAG, "uploading " + version.getModel());
            listener.onUpError(new UpdateException(2, "annother upload is working."));
            return false;
        }
        isUploading = true;

        // Only devType 3 with this sp value (case ignored) goes to HisiJingShiUpdater; all other
        // devices use NormalUpdater.
        if (device.devType == 3) {
            if ("JUNTAIDA".equalsIgnoreCase(device.sp)) {
                HisiJingShiUpdater hisiJingShiUpdater = new HisiJingShiUpdater();
                boolean ret = hisiJingShiUpdater.updateDev(device, version, listener);
                isUploading = false;
                return ret;
            }
        }

        NormalUpdater normalUpdater = new NormalUpdater();
        boolean ret = normalUpdater.updateDev(device, version, listener);
        isUploading = false;
        return ret;
    }

    public boolean serviceNetWorkSuccess() {
        return jiudiUpdateNao.isServiceNetWorkSuccess && updateNao.isServiceNetWorkSuccess;
    }
}
