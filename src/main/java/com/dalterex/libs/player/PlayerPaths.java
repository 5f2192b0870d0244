package com.dalterex.libs.player;

import com.dalterex.app.core.modules.base.service.StorageMgr;

/** Where the player library keeps its files: the app's cache folder. */
public class PlayerPaths {

    public static String getRootDir() {
        return StorageMgr.TEMP_CACHE_FILE_PATH;
    }
}
