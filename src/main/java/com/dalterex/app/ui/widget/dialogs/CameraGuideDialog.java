package com.dalterex.app.ui.widget.dialogs;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.dialog.CommonDialog;
import util.Callback;

/**
 * Tells how to join the camera's Wi-Fi (the add-camera guide's second step); its button runs the
 * callback, which takes the user to the Wi-Fi settings.
 */
public class CameraGuideDialog extends CommonDialog {
    private final BaseActivity activity;

    public CameraGuideDialog(BaseActivity activity, Callback callback) {
        super(activity, "camera_guide_dlg");
        this.activity = activity;
        setViewType(ButtonType.TWO_BUTTON_VIEW);
        setTitle(activity.getString(R.string.dlg_add_camera_desc2));
        setLeftText(activity.getString(R.string.comm_btn_cancel));
        setRightText(activity.getString(R.string.comm_btn_add_camera));
        setRightClickListener(v -> {
            dismiss();
            callback.call(null);
        });
    }

    public void showGuide() {
        show(activity);
    }
}
