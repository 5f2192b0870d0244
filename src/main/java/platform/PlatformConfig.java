package platform;

/**
 * Platform facts found when a camera is detected.
 */
public class PlatformConfig {
    /** The NVT camera runs the new (Neo) platform: set from its command codes 1503 and 3501. */
    public static boolean isNeoMe = false;
}
