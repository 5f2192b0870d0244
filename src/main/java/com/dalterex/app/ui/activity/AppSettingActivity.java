/*
 * Settings screen for app language, time format, dark mode, software decoding and offline maps,
 * backed by the shared ConfigInfo held by DalterexSDK's ConfigMgr. onCreate wires up the config
 * and the views, then initDarkMode loads the stored indices and calls refreshSettings, which
 * builds the language and time-format label lists and shows the current choices. Clicking a row
 * opens a BottomSelectDialog, and the chosen index travels through onDialogSelected to
 * applySelection, keyed 1 for language, 2 for time format and 3 for dark mode. Language changes
 * are saved and restart MainActivity in a fresh task; time-format changes are saved and may be
 * pushed to a connected camera.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import common.NamedTask;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.db.PrefStore;
import com.dalterex.app.core.libs.maps.VMapView;
import com.dalterex.app.core.libs.maps.modle.MapType;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.model.ConfigInfo;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.config.ConfigTableView;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;

import app.detect.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import utils.FlagParser;
import util.StringUtils;

import config.AppConfigHolder;

import z5.LabelTranslator;

public class AppSettingActivity extends AbsActionbarActivity {
    public static final String TAG = "AppSettingActivity";
    public ConfigInfo configInfo;
    public ConfigMgr configManager;
    public ConfigTableView languageView;
    public ConfigTableView offlineMapView;

    public List<String> languageNames;
    public List<String> languageCodes;
    public List<String> timeFormatNames;
    public List<String> darkModeNames;
    /**
     * The index fields start at -1, meaning not yet resolved. They index into the matching name
     * lists, where position 0 of the language and time-format lists is the follow-system or
     * follow-language entry.
     */
    public int languageIndex = -1;
    public int timeFormatIndex = -1;
    public int darkModeIndex = -1;
    public ConfigTableView timeFormatView;
    public ConfigTableView darkModeView;
    public ConfigTableView softDecoderView;

    private void onDialogSelected(int selectIndex, BottomSelectDialog dialog, List data,
                                                final int res){
        // Closes the dialog first, then applies the picked index res under the dialog kind
        // selectIndex.
        dialog.dismiss();
        applySelection(selectIndex, res);
    }

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            int select = 0;
            switch (id) {
                case R.id.app_setting_language_layout: {
                    select = languageIndex;
                    showSelectDialog(1, select, languageNames);
                    break;
                }
                case R.id.app_setting_timeformat_layout: {
                    select = timeFormatIndex;
                    showSelectDialog(2, select, timeFormatNames);
                    break;
                }
                case R.id.app_setting_darkmode_layout: {
                    showSelectDialog(3, darkModeIndex, darkModeNames);
                    break;
                }
                case R.id.app_setting_soft_decoder: {
                    saveSoftDecoder();
                    break;
                }
                case R.id.app_setting_offline_map_layout: {
                    // The offline map screen depends on the default map provider: GOOGLE opens the
                    // Google offline page, and any other type opens the Baidu one.
                    if (VMapView.getDefaultMapType() == MapType.GOOGLE) {
                        startActivity(new Intent(getBaseContext(), OfflineGoogleMapActivity.class));
                    } else {
                        startActivity(new Intent(getBaseContext(), OfflineBaiduMapActivity.class));
                    }
                    break;
                }
            }
        }
    };

    public final void initDarkMode(){
        // The stored dark-mode index defaults to 0 and is used directly as a position in
        // darkmode_names, so it must stay within that array's size.
        darkModeIndex = PrefStore.get("dark_mode_index_tagint", 0);
        darkModeNames = new ArrayList<>();
        for (String name : getResources().getStringArray(R.array.darkmode_names)) {
            darkModeNames.add(name);
        }
        darkModeView.setText(darkModeNames.get(darkModeIndex));
        // The row is checked when hardware decoding is off, so checked means software decoding.
        softDecoderView.setChecked(!configInfo.getIsHwDecoder());
        // Runs last because initLanguage and initTimeFormat need configInfo and the views that
        // onCreate has already set up.
        refreshSettings();
    }

    public final void bindClickListeners() {
        darkModeView.setOnClickListener(clickListener);
        languageView.setOnClickListener(clickListener);
        timeFormatView.setOnClickListener(clickListener);
        softDecoderView.setOnClickListener(clickListener);
        offlineMapView.setOnClickListener(clickListener);
    }

    public final void findViews() {
        darkModeView = (ConfigTableView)findViewById(R.id.app_setting_darkmode_layout);
        languageView = (ConfigTableView) findViewById(R.id.app_setting_language_layout);
        timeFormatView = (ConfigTableView) findViewById(R.id.app_setting_timeformat_layout);
        softDecoderView = (ConfigTableView)findViewById(R.id.app_setting_soft_decoder);
        offlineMapView = (ConfigTableView) findViewById(R.id.app_setting_offline_map_layout);
        // Offline maps are hidden when the device feature check fails or in sargo mode. Time
        // format is hidden in wuling mode. The soft-decoder and dark-mode rows are hidden in every
        // mode.
        if (!DeviceUtils.isFeatureSupported(null)
                || DalterexSDK.appMode == AppMode.sargo) {
            offlineMapView.setVisibility(View.GONE);
        }
        if(DalterexSDK.appMode == AppMode.wuling){
            timeFormatView.setVisibility(View.GONE);
        }
        softDecoderView.setVisibility(View.GONE);
        darkModeView.setVisibility(View.GONE);
    }

    public final void applySelection(int selectIndex, int res) {
        if (selectIndex == 1) {
            // Comparing res with the current index makes re-picking the current entry a no-op, so
            // no save or restart happens.
            if(languageIndex != res) {
                languageIndex = res;
                // Entry 0 is follow system: the locale comes from ConfigMgr and the follow flag is
                // set to 1.
                if (languageIndex == 0) {
                    Locale local = configManager.getFollowSystemLanguage();
                    configInfo.language = local.getLanguage();
                    configInfo.country = local.getCountry();
                    configInfo.isLanguageFollowSystem = 1;
                } else {
                    // Codes have the form language_country. A code that does not split into
                    // exactly two parts leaves language and country unchanged, but the
                    // follow-system flag is still cleared.
                    String[] localStrs = languageCodes.get(languageIndex).split("_");
                    if (localStrs.length == 2) {
                        configInfo.language = localStrs[0];
                        configInfo.country = localStrs[1];
                    }
                    configInfo.isLanguageFollowSystem = 0;
                }
                languageView.setText(languageNames.get(languageIndex));
                // Saves first, then sets the current locale from the saved fields, then reloads
                // the error-code labels on a background thread.
                configManager.configDao.save(configInfo);
                configManager.setCurLocal(new Locale(configInfo.language, configInfo.country));
                //set err code
                new NamedTask("load_errcode") {
                    @Override
                    public void vrun() {
                        LabelTranslator.loadErrorCodes(AppConfigHolder.getInstance().context);
                    }
                }.start();

                // NEW_TASK plus CLEAR_TASK drops the existing back stack so MainActivity starts
                // again under the new locale, and this page then exits.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                exitPage();
            }
        } else if (selectIndex == 2) {
            if(timeFormatIndex != res) {
                timeFormatIndex = res;
                // Index 0 stores an empty format, meaning follow language; index n stores
                // getTimeFormates().get(n - 1). For example, picking entry 2 saves the second
                // format in the list.
                configManager.setTimeFormat(timeFormatIndex > 0 ? configManager.getTimeFormates().get(timeFormatIndex - 1) : "");
                // Rebuilds the labels and re-reads the index from the manager, so the row shows
                // what was saved.
                initTimeFormat();
                // In theta mode the new index is sent to a connected camera off the main thread;
                // the task reads timeFormatIndex when it runs, not when it was queued.
                if (DalterexSDK.appMode == AppMode.theta) {
                    CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                    if (cameraService.isCurDevConnected()) {
                        new NamedTask("sync_time_format") {
                            @Override
                            public void vrun() {
                                cameraService.syncTimeFormat(timeFormatIndex);
                            }
                        }.start();
                    }
                }
            }
        } else if(selectIndex == 3){
            if(darkModeIndex != res) {
                darkModeIndex = res;
                applyDarkMode(darkModeIndex);
                darkModeView.setText(darkModeNames.get(darkModeIndex));
            }
        }else {
            // Any other dialog kind just reloads language and time format from the config.
            refreshSettings();
        }
    }

    public final void showSelectDialog(int selectIndex, int select, List data) {
        BottomSelectDialog dialog = new BottomSelectDialog(this,
                (d, l, i) -> onDialogSelected(selectIndex, d, l, i ), select, data);
        dialog.enableCancel(true);
        dialog.showOn(this);
    }

    public final void saveSoftDecoder(){
        // Stores the inverse of the checkbox as the hardware-decoder flag and persists the whole
        // config.
        configInfo.setIsHwDecoder(!softDecoderView.isChecked());
        configManager.configDao.save(configInfo);
    }

    public final void initLanguage() {
        // The name and code lists are built only once per activity instance and kept in step, so
        // languageNames.get(i) labels languageCodes.get(i).
        if (languageNames == null) {
            languageNames = new ArrayList<>();
            languageCodes = new ArrayList<>();
            languageNames.add(getString(R.string.language_follow_system));
            languageCodes.add("system");
            List<String> supportLanguages = Arrays.asList(ConfigMgr.appInfo.supportLanguages);
            if (supportLanguages != null && supportLanguages.size() > 0) {
                for (String language : supportLanguages) {
                    // Each supported entry is read as a language_country code of at least five
                    // characters, so en_US gives en; a shorter string makes substring throw.
                    String languageCode = language.substring(0, 2);
                    String country = language.substring(3, 5);
                    Locale locale = new Locale(languageCode);
                    // The label is the language's name written in that language itself, passed
                    // through FlagParser.normalize.
                    String name = FlagParser.normalize(locale.getDisplayName(locale));

                    languageNames.add(name);
                    languageCodes.add(language);
                }
                //modify name.
                String[] customNames = getResources().getStringArray(R.array.app_language_names);
                String[] customCodes = getResources().getStringArray(R.array.app_language_codes);
                for (int i = 0; i < customCodes.length && i < customNames.length; i++) {
                    int index = languageCodes.indexOf(customCodes[i]);
                    if(index > -1 && !StringUtils.isEmpty(customNames[i])){
                        languageNames.remove(index);
                        languageNames.add(index, customNames[i]);
                    }
                }
            }
        }

        // An exact match on language_country, ignoring case, is tried first, so a config of pt and
        // BR matches a pt_br code.
        String curLanguage = configInfo.language + "_" + configInfo.country;
        if (!StringUtils.isEmpty(configInfo.language) &&
                !StringUtils.isEmpty(configInfo.country)) {
            for (int i = 0; i < languageCodes.size(); i++) {
                if (languageCodes.get(i).equalsIgnoreCase(curLanguage)) {
                    languageIndex = i;
                    break;
                }
            }
            // no exact match: fall back to matching the language part only
            if (languageIndex == -1) {
                for (int i = 0; i < languageCodes.size(); i++) {
                    String language = languageCodes.get(i).split("_")[0];
                    if (language.equalsIgnoreCase(configInfo.language)) {
                        languageIndex = i;
                        break;
                    }
                }
            }
        }
        // Follow-system mode, or no match at all, falls back to entry 0.
        if (configInfo.isLanguageFollowSystem == 1
                || languageIndex == -1) {
            languageIndex = 0;
        }
        languageView.setText(languageNames.get(languageIndex));
    }

    public final void initTimeFormat() {
        List<String> codes = configManager.getTimeFormates();
        timeFormatNames = new ArrayList<>();
        timeFormatNames.add(getString(R.string.time_format_follow_language));
        // The +1 skips past the follow-language entry at position 0.
        timeFormatIndex = configManager.getTimeFormatIndex() + 1;
        long now = System.currentTimeMillis();
        for (String format : codes) {
            // Each label is the current time rendered in that pattern, so the user sees a sample
            // time rather than the pattern text.
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            String time = dateFormat.format(now);
            timeFormatNames.add(time);
        }
        timeFormatView.setText(timeFormatNames.get(timeFormatIndex));
    }

    public final void refreshSettings() {
        initLanguage();
        initTimeFormat();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        setStatusBarStyle(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
        // The config must be assigned before initDarkMode, which reads configInfo for the decoder
        // and language rows.
        configManager = DalterexSDK.configMgr;
        configInfo = configManager.config;
        findViews();
        bindClickListeners();
        initDarkMode();
    }
}
