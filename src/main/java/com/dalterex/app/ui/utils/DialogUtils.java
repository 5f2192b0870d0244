/*
 * Builds and shows the app's CommonDialog instances and its bottom share dialog. The two factories
 * set the button layout and title, and every other helper here goes through one of them. The
 * network dialogs add cancel and select-network labels and wire the right button to a handler.
 * That handler dismisses the dialog, runs the caller's callback and opens network selection
 * through ActivityUtils.
 */
package com.dalterex.app.ui.utils;

import android.content.Context;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.ShareViewLayout;
import com.dalterex.app.ui.widget.dialogs.BottomShareDialog;

import d7.Callback;

import app.dialog.CommonDialog;

public class DialogUtils {

    /**
     * The dialog is only configured, not shown. Callers add button texts and listeners and then
     * show it. The tag is passed unchanged to the CommonDialog constructor.
     */
    public static CommonDialog createTwoButtonDialog(Context ctx, String title, String tag) {
        CommonDialog dlg = new CommonDialog(ctx, tag);
        dlg.setViewType(CommonDialog.ButtonType.TWO_BUTTON_VIEW);
        dlg.setTitle(title);
        return dlg;
    }

    public static CommonDialog createOneButtonDialog(Context ctx, String title, String tag) {
        CommonDialog dlg = new CommonDialog(ctx, tag);
        dlg.setViewType(CommonDialog.ButtonType.ONE_BUTTON_VIEW);
        dlg.setTitle(title);
        return dlg;
    }

    // The names other callers use for the two factories above.
    public static CommonDialog createConfirmDialog(Context ctx, String title, String tag) {
        return createTwoButtonDialog(ctx, title, tag);
    }

    public static CommonDialog createDialog(Context ctx, String title, String tag) {
        return createTwoButtonDialog(ctx, title, tag);
    }

    public static CommonDialog createMessageDialog(Context ctx, String title, String tag) {
        return createOneButtonDialog(ctx, title, tag);
    }

    public static CommonDialog createNoticeDialog(Context ctx, String title, String tag) {
        return createOneButtonDialog(ctx, title, tag);
    }

    /** A two-button dialog already shown on the activity. */
    public static CommonDialog showConfirmDialog(BaseActivity act, String title, String tag) {
        CommonDialog dlg = createTwoButtonDialog(act, title, tag);
        dlg.showInActivity(act);
        return dlg;
    }

    /**
     * This and showOpenWifiDialog both open the same internet-network dialog, so changing one
     * changes the other.
     */
    public static void showSwitchNetworkDialog(BaseActivity act, Callback confirmCallback) {
        showInternetNetworkDialog(act, confirmCallback);
    }

    public static void showOpenWifiDialog(BaseActivity act, Callback confirmCallback) {
        showInternetNetworkDialog(act, confirmCallback);
    }

    /**
     * Despite its generic name, this opens the fetch-version network dialog.
     */
    public static void show(BaseActivity act, Callback confirmCallback) {
        showFetchVersionNetworkDialog(act, confirmCallback);
    }

    public static void showInternetNetworkDialog(BaseActivity act, Callback confirmCallback) {
        // This dialog and the fetch-version dialog share the tag "select_internet_dlg" and differ
        // only in title text and confirm handler.
        CommonDialog dialog = createTwoButtonDialog(act, act.getString(R.string.label_select_internet_network), "select_internet_dlg");
        dialog.setLeftText(act.getString(R.string.comm_btn_cancel));
        dialog.setRightText(act.getString(R.string.label_select_network));
        // Only the right button gets a listener here. The left cancel button keeps whatever
        // behaviour CommonDialog gives it by default.
        dialog.setRightClickListener(v -> onSelectNetworkConfirm(dialog, confirmCallback, act, v));
        dialog.showInActivity(act);
    }

    /**
     * 确认选择连接网络
     */
    public static void onSelectNetworkConfirm(CommonDialog dialog, Callback confirmCallback, BaseActivity act, View v) {
        // Dismissing first closes the dialog before the callback runs. The callback then runs
        // before network selection opens, so caller state is updated ahead of that screen.
        dialog.dismiss();
        confirmCallback.call();
        ActivityUtils.selectNetwork(act);
    }

    public static void showFetchVersionNetworkDialog(BaseActivity act, Callback confirmCallback) {
        CommonDialog dialog = createTwoButtonDialog(act, act.getString(R.string.label_fetch_version_select_network), "select_internet_dlg");
        dialog.setLeftText(act.getString(R.string.comm_btn_cancel));
        dialog.setRightText(act.getString(R.string.label_select_network));
        dialog.setRightClickListener(v -> onFetchVersionNetworkConfirm(dialog, confirmCallback, act, v));
        dialog.showInActivity(act);
    }

    /**
     * 确认前往更新设备版本选择网络
     */
    public static void onFetchVersionNetworkConfirm(CommonDialog dialog, Callback confirmCallback, BaseActivity act, View v) {
        // Same order as onSelectNetworkConfirm: dismiss, then the caller's callback, then network
        // selection.
        dialog.dismiss();
        confirmCallback.call();
        ActivityUtils.selectNetwork(act);
    }

    /**
     * 创建分享弹窗
     * @param act activity
     * @param shareInfoListener 分享弹窗信息监听器
     * @return BottomShareDialog
     */
    public static BottomShareDialog createBottomShareDialog(BaseActivity act, int containerId, ShareViewLayout.ShareInfoListener shareInfoListener) {
        // The dialog must exist before the cancel listener is set, because the lambda dismisses
        // that same dialog instance.
        ShareViewLayout shareViewLayout = new ShareViewLayout(act, containerId);
        BottomShareDialog dialog = new BottomShareDialog(act, shareViewLayout, false);
        shareViewLayout.setCancelOnClickListener(v -> onShareCancel(dialog, v));
        shareViewLayout.setShareInfoListenser(shareInfoListener);
        return dialog;
    }

    /**
     * 点击取消时
     * @param v 当前按钮 view
     */
    public static void onShareCancel(BottomShareDialog dialog, View v) {
        dialog.dismiss();
    }
}
