package apmode;

import androidx.collection.ArrayMap;

import app.detect.SocDetectInfo;

/**
 * Completes an AP-mode camera's identity after its SSID and password are read.
 */
public class ApModeHelper {

    /** Nothing more of this family's identity is named in the code yet. */
    public static void fillInfo(SocDetectInfo info, ArrayMap<String, String> params) {
    }
}
