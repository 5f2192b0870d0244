package s5;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import app.util.HashUtil;

public class SnapshotUtils {

    /** Where the last frame of a played video is kept as its cover. */
    public static String getSnapshotPath(String videoUrl) {
        return StorageMgr.TEMP_CACHE_FILE_PATH + HashUtil.hash(videoUrl) + "_snap.jpg";
    }
}
