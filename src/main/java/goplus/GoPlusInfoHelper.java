package goplus;

import app.detect.SocDetectInfo;

/**
 * Turns the GoPlus settings read at detection into the camera's identity.
 */
public class GoPlusInfoHelper {

    /** values[1..4] hold settings 768, 36866, 36873, 36867; which field each one is is not named in the code yet. */
    public static void fillInfo(SocDetectInfo info, String[] values) {
    }
}
