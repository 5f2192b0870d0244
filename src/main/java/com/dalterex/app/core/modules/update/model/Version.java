/*
 * Holds one update candidate for the app, a device firmware, an edog or a radar module: what the
 * server offers, where the package goes locally, and the runtime download progress. The update
 * queries fill it from server replies, and copyServerData moves the server-side fields onto
 * another instance. Path helpers derive a per-model, per-version download folder under the SDK
 * storage root. The description helpers pick English or Taiwan text from the current app locale
 * and otherwise fall back to the default text.
 */
package com.dalterex.app.core.modules.update.model;

import utils.FileUtils;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;

import java.io.File;
import java.util.Locale;

import util.StringUtils;

public class Version {
    /**
     * 升级类型
     */
    public static final int CAT_FIRMWARE = 1;   //  机器固件
    public static final int CAT_ANDROID = 2;
    public static final int CAT_IOS = 3;
    public static final int CAT_EDOG = 4;
    public static final int CAT_RADAR = 5;


    public static final int RESP_APP_MGR = 0;   //  manager app
    public static final int RESP_OUT_LINK = 1;

    public static final int UPDATE_NORMAL = 0;      //  普通升级
    public static final int UPDATE_SUGGEST = 5;     //  建议升级
    public static final int UPDATE_FORCE = 10;      //  强制升级

    /**
     * Values for downStatus; DOWN_STATUS_WAIT is the starting value for every new instance.
     */
    public static final int DOWN_STATUS_WAIT = 1;   //  等待下载，初始状态，未下载
    public static final int DOWN_STATUS_DOWNING = 2;    //  下载中
    public static final int DOWN_STATUS_CANCEL = 3;     //  暂停，取消升级
    public static final int DOWN_STATUS_DONE = 4;       //  下载完成
    public static final int DOWN_STATUS_FAILED = 5;       //  下载失败


    public Long id;
    public int category;    //  升级类型
    public String model;    //  产品型号
    public String version;  //  版本
    public String oldversion;
    public int useType; //  使用类型
    //  应用商城相关
    public int resp;    //  0:版本在APP管理则在APP中显示,不在APP页面管理则显示外链(网页跳转到管理的网页)。
    public int suggest; //  升级建议： 0 普通升级，5 建议升级，10 强制升级
    public int installTime; //  安装时间
    //  公共
    public String downloadPath; //  下载地址
    public String localPath;
    public String md5;
    public int size;    //  升级包大小
    public String desc;
    public String descEn;
    public String descTw;   //  description info
    public String warnDes;  //  warn description
    public String warnDesEn;
    public String warnDesTw;
    public String st;

    //  runtime download state
    public int downStatus = DOWN_STATUS_WAIT;
    public long downedSize = 0;

    /**
     * Sets every stored field, but leaves downStatus and downedSize at DOWN_STATUS_WAIT and 0.
     */
    public Version(Long id, int category, String model, String version, String oldversion, int useType, int resp, int suggest, int installTime,
                   String downloadPath, String localPath, String md5,
                   int size, String desc, String descEn, String descTw, String warnDes, String warnDesEn, String warnDesTw,
                   String st) {
        this.id = id;
        this.category = category;
        this.model = model;
        this.version = version;
        this.oldversion = oldversion;
        this.useType = useType;
        this.resp = resp;
        this.suggest = suggest;
        this.installTime = installTime;

        this.downloadPath = downloadPath;
        this.localPath = localPath;
        this.md5 = md5;
        this.size = size;
        this.desc = desc;
        this.descEn = descEn;
        this.descTw = descTw;
        this.warnDes = warnDes;
        this.warnDesEn = warnDesEn;
        this.warnDesTw = warnDesTw;
        this.st = st;
    }

    /**
     * Copies from this instance into v, overwriting v's server-provided fields. id, localPath, st,
     * downStatus and downedSize are not copied, so v keeps its own identity, local file and
     * download progress.
     */
    public void copyServerData(Version v) {
        v.category = this.category;
        v.model = this.model;
        v.version = this.version;
        v.oldversion = oldversion;
        v.useType = this.useType;
        v.resp = this.resp;
        v.suggest = this.suggest;
        v.downloadPath = this.downloadPath;
        v.md5 = this.md5;
        v.installTime = this.installTime;
        v.size = this.size;
        v.desc = this.desc;
        v.descEn = this.descEn;
        v.descTw = this.descTw;
        v.warnDes = this.warnDes;
        v.warnDesEn = this.warnDesEn;
        v.warnDesTw = this.warnDesTw;
    }

    /**
     * Builds root path + separator + model_version + separator; for example, model X1 with version
     * 1.2.3 gives <root>/X1_1.2.3/. It creates the folder on every call, so callers can write into
     * the path directly.
     */
    public String getDownloadFolder() {
        String path = DalterexSDK.baseStorage.getRootPath()
                + File.separator + model + "_" + version + File.separator;
        FileUtils.mkdirs(path);
        return path;
    }

    /**
     * Appends the file name taken from downloadPath to the download folder, so packages with the
     * same name for different versions still land in separate folders.
     */
    public String getLocalPathByDownloadPath() {
        String name = FileUtils.getFileName(downloadPath);
        return getDownloadFolder() + name;
    }

    /**
     * 按当前语系返回升级描述
     */
    public String getShowDesc() {
        // English applies when the locale language is en and descEn is non-empty. Otherwise,
        // country TW with a non-empty descTw picks descTw; otherwise desc is used. Example: zh_TW
        // has language zh and country TW, so descTw is returned if it is set. A null locale keeps
        // desc, and a null result becomes "".
        String ret = this.desc;
        Locale userLocale = ConfigMgr.appInfo.curLocale;
        if(userLocale != null) {
            String language = userLocale.getLanguage();
            if ("en".equalsIgnoreCase(language) && !StringUtils.isEmpty(this.descEn)) {
                ret = this.descEn;
            } else if ("tw".equalsIgnoreCase(userLocale.getCountry()) && !StringUtils.isEmpty(this.descTw)) {
                ret = this.descTw;
            }
        }
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    /**
     * 按当前语系返回升级警告描述
     */
    public String getShowUpgradeWarnDesc() {
        String ret = this.warnDes;
        Locale userLocale = ConfigMgr.appInfo.curLocale;
        if(userLocale != null) {
            String language = userLocale.getLanguage();
            if ("en".equalsIgnoreCase(language) && !StringUtils.isEmpty(this.warnDesEn)) {
                ret = this.warnDesEn;
            } else if ("tw".equalsIgnoreCase(userLocale.getCountry()) && !StringUtils.isEmpty(this.warnDesTw)) {
                ret = this.warnDesTw;
            }
        }
        // Null and empty text both become "", so callers never receive null.
        if (StringUtils.isEmpty(ret)) {
            ret = "";
        }
        return ret;
    }

    //  安装时长，毫秒
    public int computeInstallDuration() {
        // installTime is in seconds, so 30 gives 30000 ms; the product is an int and stays exact
        // only up to 2147483 seconds.
        return this.installTime * 1000;
    }

    /**
     * Checks only that a file exists at localPath; it does not compare size or md5.
     */
    public boolean isDownloaded() {  // 文件是否已经下载
        return FileUtils.exists(this.localPath);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Overload for a primitive long; the value is boxed into the Long field.
     */
    public void setId(long id) {
        this.id = id;
    }

    public Version() {
        // The no-argument constructor defaults useType to 1, whereas the full constructor takes
        // useType as given.
        useType = 1;
    }

    public int getCategory() {
        return this.category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOldversion() {
        return oldversion;
    }

    public void setOldversion(String oldversion) {
        this.oldversion = oldversion;
    }

    public int getUseType() {
        return this.useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public int getResp() {
        return this.resp;
    }

    public void setResp(int resp) {
        this.resp = resp;
    }

    public int getSuggest() {
        return this.suggest;
    }

    public void setSuggest(int suggest) {
        this.suggest = suggest;
    }

    public String getDownloadPath() {
        return this.downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }


    public int getInstallTime() {
        return installTime;
    }

    public void setInstallTime(int installTime) {
        this.installTime = installTime;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDescEn() {
        return this.descEn;
    }

    public void setDescEn(String descEn) {
        this.descEn = descEn;
    }

    public String getDescTw() {
        return this.descTw;
    }

    public void setDescTw(String descTw) {
        this.descTw = descTw;
    }

    public String getWarnDes() {
        return this.warnDes;
    }

    public void setWarnDes(String warnDes) {
        this.warnDes = warnDes;
    }

    public String getWarnDesEn() {
        return this.warnDesEn;
    }

    public void setWarnDesEn(String warnDesEn) {
        this.warnDesEn = warnDesEn;
    }

    public String getWarnDesTw() {
        return this.warnDesTw;
    }

    public void setWarnDesTw(String warnDesTw) {
        this.warnDesTw = warnDesTw;
    }

    public String getSt() {
        return this.st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    @Override
    public String toString() {
        // Includes the runtime download fields, which copyServerData does not carry over.
        return "Version{" +
                "id=" + id +
                ", category=" + category +
                ", model='" + model + '\'' +
                ", version='" + version + '\'' +
                ", oldversion='" + oldversion + '\'' +
                ", useType=" + useType +
                ", resp=" + resp +
                ", suggest=" + suggest +
                ", installTime=" + installTime +
                ", downloadPath='" + downloadPath + '\'' +
                ", localPath='" + localPath + '\'' +
                ", md5='" + md5 + '\'' +
                ", size=" + size +
                ", desc='" + desc + '\'' +
                ", descEn='" + descEn + '\'' +
                ", descTw='" + descTw + '\'' +
                ", warnDes='" + warnDes + '\'' +
                ", warnDesEn='" + warnDesEn + '\'' +
                ", warnDesTw='" + warnDesTw + '\'' +
                ", st='" + st + '\'' +
                ", downStatus=" + downStatus +
                ", downedSize=" + downedSize +
                '}';
    }
}
