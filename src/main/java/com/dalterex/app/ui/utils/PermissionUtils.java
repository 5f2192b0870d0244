/*
 * Requests runtime permission groups through XXPermissions and reports the result through optional
 * callbacks. Each group pairs a title string id with its permission names. requestPermissions
 * turns the outcome into calls on allGranted, allDenied or finished. When permissions are denied
 * permanently, it can show a dialog that links to the app's settings page. A storage grant first
 * refreshes StorageMgr's global path and only then runs the caller's callback.
 */
package com.dalterex.app.ui.utils;

import android.Manifest;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import b7.Logger;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.service.StorageMgr;

import d7.Callback;

import java.util.Arrays;
import java.util.List;

import permission.OnPermissionCallback;
import permission.XXPermissions;

import app.dialog.CommonDialog;

/**
 * @Description: app 相关权限请求
 */
public class PermissionUtils {
    /**
     * These groups are public and mutable static fields, shared by all callers. Only Storage has a
     * title id; Location and Bluetooth use 0, so their settings dialog has no group name.
     */
    public static PermissionGroup Storage = new PermissionGroup(R.string.menu_sd_list,
            Arrays.asList(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ));
    public static PermissionGroup Location = new PermissionGroup(0,
            Arrays.asList(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            ));

    public static PermissionGroup Bluetooth =
            new PermissionGroup(0,
                    Arrays.asList(
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_ADVERTISE
                    ));

    /**
     * 是否拥有权限
     * @param ctx 上下文
     * @param permissions permissions
     * @return boolean
     */
    public static boolean hasPermissions(Context ctx, String ... permissions) {
        // Checks every permission passed in, not just one of them.
        return XXPermissions.isGranted(ctx, permissions);
    }

    /**
     * 声请蓝牙权限
     * @param ctx ctx
     * @param granted granted
     * @param finished finished
     */
    public static void requestBluetoothPermission(Context ctx, Callback granted,Callback finished) {
        requestPermissions(ctx, Bluetooth, true, granted, null,
                finished);
    }



    /**
     * 申请定位权限
     * @param ctx context
     */
    public static void requestLocationPermission(Context ctx, Callback granted,Callback finished) {
        requestPermissions(ctx, Location,true, granted,null,
                finished);
    }



    /**
     * 申请存储权限
     * @param ctx context
     */
    public static void requestStoragePermission(Context ctx, Callback granted,Callback finished) {
        // reInitStoragePath wraps granted, so the global path is refreshed before the caller's
        // callback runs.
        requestPermissions(ctx, Storage,true,()->reInitStoragePath(ctx,granted), null,
                finished);
    }


    /**
     * 获取到权限后更新全局路径
     * @param callback callback
     */
    public static void reInitStoragePath(Context ctx, Callback callback) {
        Logger.w("PermissionUtils","gain storage permission, update global path");
        // This runs only after a full grant, because it is the allGranted callback of the storage
        // request.
        StorageMgr.reInitGlobalPath(ctx);
        if(callback!=null) callback.call();
    }




    /**
     * 请求权限
     */
    public static void requestPermissions(Context ctx, PermissionGroup group ,boolean showDialog, Callback allGranted, Callback allDenied, Callback finished) {
        int resId = group.resId;
        // An id of 0 or below skips the resource lookup and gives an empty title.
        String tipTitle = resId<=0 ? "" : ctx.getString(resId);
        XXPermissions.with(ctx)
                .permission(group.permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGrantedRight) {
                        // A partial grant calls allDenied, and a full grant calls allGranted.
                        // Neither path calls finished.
                        if (!allGrantedRight) {
                            if (allDenied != null) allDenied.call();
                        } else {
                            if (allGranted != null) allGranted.call();
                        }
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean hasForeverDenied) {
                        // finished runs on every denial, before the optional settings dialog. The
                        // dialog appears only if some permission was denied permanently and
                        // showDialog is true.
                        if (finished != null) finished.call();
                        if (hasForeverDenied && showDialog) {
                            showGoToSettingsDialog(ctx,tipTitle, permissions);
                        }
                    }
                });
    }

    /**
     * 去设置页
     * @param ctx 上下文
     * @param permissions 权限
     */
    public static void showGoToSettingsDialog(Context ctx,String groupName, List<String> permissions) {
        // The group title is formatted into the tip string, and only the permissions passed to
        // onDenied are sent on to the settings page.
        CommonDialog dlg = DialogUtils.createTwoButtonDialog(ctx,String.format(ctx.getString(R.string.tips_denied_permission_go_to_setting),groupName),"request_permission_dlg");
        dlg.setLeftText(ctx.getString(R.string.comm_btn_cancel));
        dlg.setRightText(ctx.getString(R.string.comm_btn_confirm));
        dlg.setRightClickListener(v -> onSettingsDialogConfirm(dlg, ctx, permissions,v));
        // Shown with show rather than showInActivity, because only a plain Context is available
        // here.
        dlg.show();
    }

    /**
     * 前往应用程序设置页
     *
     * @param dialog dialog
     * @param ctx    activity
     */
    public static void onSettingsDialogConfirm(CommonDialog dialog, Context ctx,List<String> permissions,View v) {
        // The dialog is dismissed before XXPermissions.startPermissionActivity is called with the same permission list.
        dialog.dismiss();
        XXPermissions.startPermissionActivity(ctx, permissions);
    }

    /**
     * 权限组
     */
    public static class PermissionGroup{
        public int resId;
        public List<String> permissions;

        /**
         * Stores the list as given, so changes made to that list later are seen by the group.
         */
        public PermissionGroup(int resId, List<String> permissions) {
            this.resId = resId;
            this.permissions = permissions;
        }
    }

}
