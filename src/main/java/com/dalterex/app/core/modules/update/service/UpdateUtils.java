/*
 * Holds a version check that NormalUpdater uses to pick a fixed upload URL and a separate finish
 * path for older DB-1 devices.
 */
package com.dalterex.app.core.modules.update.service;

import com.dalterex.app.core.modules.camera.model.Device;

import util.StringUtils;

public class UpdateUtils {

    /**
     * 判断设备是否为版本低于 V1.46 的 DB-1
     */
    public static boolean isDb1OldVersion(Device device) {
        return !StringUtils.isEmpty(device.getModel())
                && device.getModel().equals("DB-1")
                && UpdateService.isLower(device.getVersion(), "DB-1 V1.46");
    }
}
