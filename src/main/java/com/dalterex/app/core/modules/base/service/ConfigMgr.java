/*
 * Loads the app's settings from PrefStore when built, then fills the static appInfo with the
 * package's version name and the locale those settings pick. Time-format changes go back to
 * PrefStore through configDao, while setCurLocal changes the locale without saving it.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.dalterex.app.core.fw.db.PrefStore;
import com.dalterex.app.core.modules.base.model.ConfigInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Holds the app's settings (config), their store (configDao) and the app's own facts (appInfo).
 */
public class ConfigMgr {
    /**
     * Static, so every ConfigMgr shares it and each new one overwrites its version and locale.
     */
    public static final AppInfo appInfo = new AppInfo();

    public ConfigInfo config;
    public ConfigDao configDao = new ConfigDao();

    public ConfigMgr(Context context) {
        try {
            appInfo.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package name the manager can't resolve leaves the version empty.
            appInfo.appVersion = "";
        }
        config = configDao.load();
        // Needs config loaded first; any value but 1 uses the stored codes, so language "fr" with
        // country "FR" gives Locale fr_FR.
        appInfo.curLocale = config.isLanguageFollowSystem == 1 ? getFollowSystemLanguage()
                : new Locale(config.language, config.country);
    }

    public Locale getFollowSystemLanguage() {
        // Reads the system-wide configuration rather than the app's own resources.
        return Resources.getSystem().getConfiguration().locale;
    }

    public void setCurLocal(Locale locale) {
        appInfo.curLocale = locale;
        // Also sets the process-wide default locale, which default-locale formatting elsewhere
        // then uses.
        Locale.setDefault(locale);
    }

    /** The date-time patterns the user can choose besides "follow language". */
    public List<String> getTimeFormates() {
        return Arrays.asList("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss");
    }

    /** The index of the chosen pattern in getTimeFormates(), -1 when following the language. */
    public int getTimeFormatIndex() {
        // indexOf gives -1 for any pattern outside the list, so a stored pattern not offered here
        // also gives -1.
        return getTimeFormates().indexOf(config.timeFormat);
    }

    public void setTimeFormat(String format) {
        config.timeFormat = format;
        // Saves the whole config, so unsaved changes to its other fields are written too.
        configDao.save(config);
    }

    public static class AppInfo {
        public String appVersion;
        public Locale curLocale;
        /** "ll_CC" codes of the languages the app has texts for. */
        public String[] supportLanguages = {"en_US"};
    }

    /** Keeps ConfigInfo in PrefStore. */
    public static class ConfigDao {
        public void save(ConfigInfo c) {
            PrefStore.put("config_language_tagstring", c.language);
            PrefStore.put("config_country_tagstring", c.country);
            PrefStore.put("config_language_follow_tagint", c.isLanguageFollowSystem);
            PrefStore.put("config_speed_unit_tagstring", c.speedUnit);
            PrefStore.put("config_time_format_tagstring", c.timeFormat);
            PrefStore.put("config_hw_decoder_tagboolean", c.isHwDecoder);
        }

        public ConfigInfo load() {
            // Each key falls back to the fresh ConfigInfo's default, so a key never saved keeps
            // the field's initial value.
            ConfigInfo c = new ConfigInfo();
            c.language = PrefStore.get("config_language_tagstring", c.language);
            c.country = PrefStore.get("config_country_tagstring", c.country);
            c.isLanguageFollowSystem = PrefStore.get("config_language_follow_tagint", c.isLanguageFollowSystem);
            c.speedUnit = PrefStore.get("config_speed_unit_tagstring", c.speedUnit);
            c.timeFormat = PrefStore.get("config_time_format_tagstring", c.timeFormat);
            c.isHwDecoder = PrefStore.getBoolean("config_hw_decoder_tagboolean", c.isHwDecoder);
            return c;
        }
    }
}
