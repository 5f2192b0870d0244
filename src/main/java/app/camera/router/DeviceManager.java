package app.camera.router;

import command.ApiCommand;
import command.CommandResult;

/**
 * Holds the AP-mode camera session (devApiType 4); session is null until a camera is connected.
 */
public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    public Session session;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return session != null && session.getState() == 1;
    }

    /** No AP-mode link is written in this build yet, so every command fails unanswered. */
    public CommandResult send(ApiCommand command) {
        return new CommandResult(-1, null);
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
