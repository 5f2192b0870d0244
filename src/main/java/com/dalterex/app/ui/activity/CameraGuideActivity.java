/*
 * Runs a two-step guide for adding a camera, and the back button's visibility records which step
 * is showing. Step one shows an intro image and description picked from the app mode's type.
 * Pressing the add button moves to step two, which shows the back button, a second image and text,
 * and, depending on the mode and settings, a password hint and a help link. Pressing the add
 * button again on step two opens the add-camera screen and finishes with RESULT_OK. The close
 * button finishes with RESULT_CANCELED, while the back button and system back return from step two
 * to step one.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.utils.ActivityUtils;

import s5.PlatformUtils;
import util.StringUtils;

public class CameraGuideActivity extends AbsActionbarActivity {
    public ImageView closeButton;
    public ImageView backButton;
    public ImageView guideImage;
    public TextView titleText;
    public TextView descText;
    public TextView addCameraButton;
    public TextView pwdHint;
    public TextView helpButton;
    /**
     * Set in initViews to whether the help link string is non-empty; when false the help button
     * stays hidden on both steps.
     */
    public boolean helpEnabled = false; // 是否支持帮助
    /**
     * True only for the peztio and navycrest modes; only then does step two show the password
     * hint.
     */
    public boolean isSpecialMode = false;
    /**
     * The step-one image and description are kept in fields so the back branch can restore step
     * one without repeating the mode checks.
     */
    public int guideImageRes;
    public int descRes;

    /**
     * One listener serves all four buttons and picks the action by comparing view ids, so
     * initViews must have filled every view field before any click arrives.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == closeButton.getId()) {
                setResultAndFinish(false);
            } else if (v.getId() == backButton.getId()) {
                // Hiding the back button is what marks step one as current, and the add branch
                // reads that state on the next press.
                backButton.setVisibility(View.GONE);

                guideImage.setBackgroundResource(guideImageRes);
                titleText.setText(R.string.dlg_add_camera_title1);
                descText.setText(descRes);

                // The step-two branch only ever shows the hint and help button, so they must be
                // hidden here or they would stay visible on step one.
                pwdHint.setVisibility(View.GONE);
                addCameraButton.setText(R.string.comm_btn_next_step);
                helpButton.setVisibility(View.GONE);
            } else if (v.getId() == addCameraButton.getId()) {
                // A visible back button means step two is on screen, so this press completes the
                // guide instead of advancing it.
                if (backButton.getVisibility() == View.VISIBLE) {
                    ActivityUtils.startAddCamera(CameraGuideActivity.this);
                    setResultAndFinish(true);

                } else {
                    backButton.setVisibility(View.VISIBLE);
                    guideImage.setBackgroundResource(R.drawable.guide_add_camera_img2);
                    titleText.setText(R.string.dlg_add_camera_title2);
                    descText.setText(R.string.dlg_add_camera_desc2);
                    if (isSpecialMode) {
                        pwdHint.setVisibility(View.VISIBLE);
                    }
                    addCameraButton.setText(R.string.comm_btn_add_camera);
                    if (helpEnabled) {
                        helpButton.setVisibility(View.VISIBLE);
                    }
                }

            } else if (v.getId() == helpButton.getId()) {
                // Opens the help page in WebActivity, passing the page title and the URL from the
                // same link string that set helpEnabled.
                PlatformUtils.beforeOpenWeb();
                Intent intent = new Intent(getBaseContext(), WebActivity.class);
                intent.putExtra("title", getString(R.string.lable_me_help));
                intent.putExtra("web_url", getString(R.string.link_help));
                CameraGuideActivity.this.startActivity(intent);
            }
        }
    };
    /**
     * Maps true to RESULT_OK and false to RESULT_CANCELED, and always attaches an empty Intent as
     * the result data.
     */
    public final void setResultAndFinish(boolean result) {
        setResult(result ? RESULT_OK : RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // On step two, system back goes to step one through the same click path as the back button
        // rather than leaving the screen.
        if (this.backButton.getVisibility() == View.VISIBLE) {
            clickListener.onClick(backButton);
        } else {
            super.onBackPressed();
        }
    }
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_camera_guide_layout);
        // 初始化状态栏
        initStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
        // Must run before bindClickListeners, which dereferences the view fields that initViews
        // assigns.
        initViews();
        bindClickListeners();
    }

    public void bindClickListeners() {
        closeButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        addCameraButton.setOnClickListener(clickListener);
        helpButton.setOnClickListener(clickListener);
    }

    public void initViews() {
        // 初始化所有视图控件
        closeButton = (ImageView) findViewById(R.id.btn_close_dialog);
        backButton = (ImageView) findViewById(R.id.iv_back);
        guideImage = (ImageView) findViewById(R.id.iv_guide);
        titleText = (TextView) findViewById(R.id.iv_hint_title);
        descText = (TextView) findViewById(R.id.iv_hint_desc);
        addCameraButton = (TextView) findViewById(R.id.btn_add_camera);
        pwdHint = (TextView) findViewById(R.id.iv_hint_pwd);
        helpButton = (TextView) this.findViewById(R.id.btn_add_help);
        helpButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Hidden at the start because the help link belongs only to step two.
        helpButton.setVisibility(View.GONE);
        helpEnabled = StringUtils.isNotEmpty(this.getString(R.string.link_help));
        isSpecialMode = DalterexSDK.appMode == AppMode.peztio || DalterexSDK.appMode == AppMode.navycrest;

        // A mode type of 0 selects the standard image and description; any other type selects the
        // action-cam variants.
        guideImageRes = DalterexSDK.appMode.type == 0 ? R.drawable.guide_add_camera_img1 : R.drawable.guide_add_camera_img1_actioncam;
        guideImage.setBackgroundResource(guideImageRes);
        descRes = DalterexSDK.appMode.type == 0 ? R.string.dlg_add_camera_desc1 : R.string.dlg_add_camera_desc1_actioncam;
        descText.setText(descRes);

    }
}
