package app.camera.router;

/**
 * Holds the AP-mode camera session (devApiType 4); session is null until a camera is connected.
 */
public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    public Session session;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public static class Session {
        // 1 once connected.
        int state;
        final DeviceInfoHelper.Info info = new DeviceInfoHelper.Info();

        public int getState() {
            return state;
        }
    }
}
