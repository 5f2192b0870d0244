package com.dalterex.app.core.modules.base.model;

/**
 * The app's own settings (ConfigMgr.config), saved by ConfigMgr.configDao.
 */
public class ConfigInfo {
    public String language = "";
    public String country = "";
    /** 1: the app follows the system language. */
    public int isLanguageFollowSystem = 1;
    public String speedUnit = "km/h";
    /** SimpleDateFormat pattern; empty follows the language. */
    public String timeFormat = "";
    public boolean isHwDecoder = true;

    public String getSpeedUnit() {
        return speedUnit;
    }

    public void setSpeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
    }

    public boolean getIsHwDecoder() {
        return isHwDecoder;
    }

    public void setIsHwDecoder(boolean isHwDecoder) {
        this.isHwDecoder = isHwDecoder;
    }
}
