package com.dalterex.app.core.modules.camera;

import android.content.Context;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.CmdResult;

/**
 * Loads a camera's settings: what it can do (capability), its current values (items), and the
 * labels shown for them.
 */
public abstract class AbsDeviceSettingRouter {
    public Context mContext;

    public AbsDeviceSettingRouter(Context context) {
        mContext = context;
    }

    public void loadingSettingCapability(Device device) {
    }

    public CmdResult loadingSettingItems(Device device) {
        return new CmdResult();
    }

    public abstract void updateLabels(Device device);

    /** Loads capability, then items, off the calling thread. */
    public void asynLoadingSetting(Device device) {
        new Thread(() -> {
            loadingSettingCapability(device);
            loadingSettingItems(device);
        }, "loading_setting").start();
    }
}
