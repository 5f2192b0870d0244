package com.dalterex.app.core.modules.base;

import android.content.Context;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.llmgr.LlService;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.core.modules.update.service.UpdateService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.detect.SettingsTable;

/**
 * The app core: its mode, settings and module registry. init() at start, initDelay() after it.
 */
public class DalterexSDK {
    /** The brand variant; Viidure is the plain one (no brand menu or command map of its own). */
    public static AppMode appMode = AppMode.Viidure;
    public static boolean IS_DEBUG = false;
    public static ConfigMgr configMgr;
    public static StorageMgr baseStorage = new StorageMgr();
    /** The connected camera's settings table, null until one is loaded. */
    public static SettingsTable settingTable;

    public static Context context;
    public static final Map<String, AbsService> modules = new LinkedHashMap<>();
    public static final Set<String> initedModules = Collections.synchronizedSet(new HashSet<>());

    public static Context getContext() {
        return context;
    }

    /** Sets up storage and settings, registers the modules and runs their init(). */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        StorageMgr.reInitGlobalPath(context);
        configMgr = new ConfigMgr(context);
        initedModules.clear();
        registerModule("module_phone", new PhoneService(context));
        registerModule("module_ll", new LlService(context));
        registerModule("module_camera", new CameraService(context));
        registerModule("module_album", new AlbumService(context));
        registerModule("module_msger", new MsgerService(context));
        registerModule("module_update", new UpdateService(context));
        for (AbsService module : modules.values()) {
            module.init();
        }
    }

    /** Runs every module's delayed init; a module counts as inited after it. */
    public static void initDelay() {
        for (Map.Entry<String, AbsService> e : new ArrayList<>(modules.entrySet())) {
            e.getValue().initDelay();
            e.getValue().initInnerDelay();
            initedModules.add(e.getKey());
        }
    }

    public static void onDestroy() {
        for (AbsService module : modules.values()) {
            module.onDestroy();
        }
    }

    public static void registerModule(String name, AbsService module) {
        modules.put(name, module);
    }

    public static boolean isModuleInited(String name) {
        return initedModules.contains(name);
    }

    public static Object getModule(String name) {
        return modules.get(name);
    }

    public static <T> T getModule(Class<T> cls) {
        for (AbsService module : modules.values()) {
            if (cls.isInstance(module)) {
                return cls.cast(module);
            }
        }
        return null;
    }
}
