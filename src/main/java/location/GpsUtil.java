package location;

import gps.GpsInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Decides which live GPS fixes are worth reporting, and keeps those as the live route.
 */
public class GpsUtil {
    private static final float MIN_MOVE_METERS = 10;
    /** The fixes reported since the live view last paused, oldest first. */
    public static final List<GpsInfo> liveCheckGpsPointList = new CopyOnWriteArrayList<>();

    /**
     * A fix is reported when it holds a position and is the first, or lies MIN_MOVE_METERS or more
     * from the last one reported (its distance, measured when it was read).
     */
    public static boolean isSignificantMove(GpsInfo gps) {
        if (!gps.hasFix() || (gps.distance >= 0 && gps.distance < MIN_MOVE_METERS)) {
            return false;
        }
        liveCheckGpsPointList.add(gps);
        return true;
    }

    public static boolean isReportable(GpsInfo gps) {
        return isSignificantMove(gps);
    }
}
