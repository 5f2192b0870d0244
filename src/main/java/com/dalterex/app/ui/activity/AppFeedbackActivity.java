/*
 * Collects a suggestion or issue report and submits it through the feedback data object in a
 * background task. onCreate calls initViews, which picks normal or order mode from the app mode
 * and shows either the contact fields or the order fields. It then calls initData, which builds
 * the Feedback from the launch intent's type and catalog extras and wires the submit button.
 * submitFeedback validates the input for the current mode, refuses to send while a camera device
 * is found on the current Wi-Fi, and holds the submitting flag until the task answers with a
 * thanks dialog or an error toast.
 */
package com.dalterex.app.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import c7.BackgroundTask;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.msger.db.FeedbackNao;
import com.dalterex.app.core.modules.msger.model.Feedback;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.ui.activity.abs.InternetActivity;
import com.dalterex.app.ui.utils.DialogUtils;

import app.dialog.CommonDialog;

import s5.PlatformUtils;
import util.StringUtils;

import z2.NetworkUtils;

/**
 * AppFeedbackActivity
 * <p>
 * 意见问题反馈
 */
public class AppFeedbackActivity extends InternetActivity implements View.OnClickListener {

    public static final String TAG = AppAboutActivity.class.getSimpleName();

    public TextView titleView;

    public EditText contentEdit;
    public EditText contactEdit;
    public RadioGroup contactTypeGroup;
    public RadioButton mailRadio, phoneRadio;

    public TextView submitButton;

    /**
     * True in every app mode but one; false switches the form to the order fields, which
     * submitFeedback then requires.
     */
    public boolean normalMode = true;

    public FeedbackNao feedbackNao;

    /**
     * Guards against double submission: set just before the background task starts and cleared in
     * onPostExecute, so taps in between return at once.
     */
    public boolean submitting;

    /**
     * Built once in initData and reused for every submit attempt; each attempt rewrites contact,
     * contactType and content rather than starting fresh.
     */
    public Feedback feedback;

    /**
     * Looked up only in order mode and read only when normalMode is false, so they stay null in
     * normal mode.
     */
    public EditText vipOrderNoEdit;
    public EditText vipPhoneEdit;
    public EditText vipEmailEdit;
    public EditText vipAddrEdit;

    public ViewGroup orderLayout, contactLayout;

    public final void copyToClipboard(String info) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("text", info);
        cm.setPrimaryClip(mClipData);
        showToast(getString(R.string.comm_msg_copy_success));
    }

    /**
     * Their View parameter matches the signature the platform requires for a layout's
     * android:onClick handler.
     */
    public void onActionPhone1(View v) {
        Uri phoneUri = Uri.parse("tel:8(800) 000-00-01");
        // ACTION_DIAL only opens the dialer with the number filled in; no call is placed and no
        // call permission is needed.
        startActivity(new Intent(Intent.ACTION_DIAL, phoneUri));
    }

    public void onActionPhone2(View v) {
        Uri phoneUri = Uri.parse("tel:8(800) 000-00-02");
        startActivity(new Intent(Intent.ACTION_DIAL, phoneUri));
    }

    public void onActionFbtTelegram(View v) {
        openUrl("https://t.me/example_support");
    }

    public void onActionFbWhatsapp(View v) {
        openUrl("https://api.whatsapp.com/send/?phone=70000000001");
    }

    public final void openUrl(String url) {
        if (!url.startsWith("http") && !url.startsWith("tmall")) {
            url = "http://" + url;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri contentUrl = Uri.parse(url);
        intent.setData(contentUrl);
        startActivity(intent);
    }

    /**
     * Checks run in a fixed order: contact, content, mode checks, camera Wi-Fi, then the upload.
     * Any failed check shows a hint and returns without setting submitting.
     */
    public final void submitFeedback() {
        if (submitting) {
            return;
        }

        int contactType = 0;
        // getCheckedRadioButtonId returns -1 when nothing is checked. Otherwise the checked
        // button gives contactType 1 (mail) or 2 (phone).
        int contactTypeId = contactTypeGroup.getCheckedRadioButtonId();
        String contact = contactEdit.getText().toString();
        // A contact is kept only when a type is checked and the text is non-empty; otherwise both
        // fields are cleared. Example: phone checked and "123" typed gives contactType 2 and
        // contact "123".
        if (contactTypeId >= 0 && !StringUtils.isEmpty(contact)) {
            contactType = contactTypeId == R.id.rb_phone ? 2 : 1;
            feedback.contactType = contactType;
            feedback.contact = contact;
        } else {
            feedback.contactType = 0;
            feedback.contact = null;
        }
        feedback.content = contentEdit.getText().toString();

        if (StringUtils.isEmpty(feedback.content)) {
            // Catalog 1 gets the suggestion hint; any other catalog gets the issue hint, matching
            // the title chosen in initData.
            showToast(feedback.catalog == 1 ? R.string.feedback_hint_edit_suggest : R.string.feedback_hint_edit_issue);
            return;
        }

        if (normalMode) {
            // Normal mode demands a contact only while the network is connected; offline, a
            // submission without a contact passes this check.
            if (StringUtils.isEmpty(feedback.contact) && NetworkUtils.isConnected()) {
                showToast(R.string.lable_me_feedback_contact_des);
                return;
            }
        } else {
            // In order mode the email field replaces any contact set above, while contactType
            // keeps the value chosen from the radio group.
            feedback.contact = vipEmailEdit.getText().toString();

            String orderNo = vipOrderNoEdit.getText().toString();
            String phone = vipPhoneEdit.getText().toString();
            String addr = vipAddrEdit.getText().toString();

            // Order number, phone and email are required in that order, and the first empty one
            // gets an error mark and focus. The address may be empty.
            if (StringUtils.isEmpty(orderNo)) {
                vipOrderNoEdit.setError(getString(R.string.comm_hint_no_setting));
                vipOrderNoEdit.requestFocus();
                return;
            }

            if (StringUtils.isEmpty(phone)) {
                vipPhoneEdit.setError(getString(R.string.comm_hint_no_setting));
                vipPhoneEdit.requestFocus();
                return;
            }

            if (StringUtils.isEmpty(feedback.contact)) {
                vipEmailEdit.setError(getString(R.string.comm_hint_no_setting));
                vipEmailEdit.requestFocus();
                return;
            }
            // Prepends the order data as bracketed fields: order "A1", phone "555", an empty
            // address and content "broken" give "[A1][555][]broken".
            feedback.content = "[" + orderNo + "][" + phone + "][" + addr + "]" + feedback.content;
        }

        // Comes after input validation, so the typed text stays in place when the user is told to
        // leave the camera's Wi-Fi first.
        if (DalterexSDK.getModule(CameraService.class).getDeviceOfCurWiFi() != null) {
            showErrorToast(R.string.fb_log_disconnect_cam_first);
            return;
        }

        submitting = true;
        // submit
        new BackgroundTask<Object, Boolean>() {
            @Override
            public Boolean doInBackground(Object param) {
                // Runs off the UI thread; onPostExecute shows a false result as a network error.
                return feedbackNao.addFeedback(feedback);
            }

            @Override
            public void onPostExecute(Boolean result) {
                submitting = false;
                if (result) {
                    showThanksDialog();
                } else {
                    showErrorToast(R.string.comm_network_err);
                }
            }
        }.execute();
    }

    public final void initData() {
        feedback = new Feedback();
        // Both extras have defaults when absent: type 1 and catalog 0, which the form treats as an
        // issue report.
        feedback.type = getIntent().getIntExtra("type", 1);
        // 1 suggestion, otherwise issue
        feedback.catalog = getIntent().getIntExtra("catalog", 0);
        feedback.imei = DalterexSDK.getModule(PhoneService.class).getImei();

        // Must be set before any submit, since the background task calls addFeedback on it.
        feedbackNao = DalterexSDK.getModule(MsgerService.class).feedbackNao;

        if (feedback.catalog == 1) {
            titleView.setText(R.string.feedback_title_edit_suggest);
            contentEdit.setHint(R.string.feedback_hint_edit_suggest);
        } else {
            titleView.setText(R.string.feedback_title_edit_issue);
            contentEdit.setHint(R.string.feedback_hint_edit_issue);
        }

        // Mail is preselected, so a typed contact counts as email unless the user picks phone.
        mailRadio.setChecked(true);
        phoneRadio.setVisibility(shouldShowPhone() ? View.VISIBLE : View.GONE);

        // submit
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    public final void initViews() {
        // Must run before initData, which writes to titleView, contentEdit and the radio buttons
        // found here.
        normalMode = DalterexSDK.appMode != AppMode.joyhouse;

        titleView = findViewById(R.id.tv_title);
        contentEdit = findViewById(R.id.et_content);

        contactEdit = findViewById(R.id.et_contact);
        contactTypeGroup = findViewById(R.id.radio_group);
        mailRadio = findViewById(R.id.rb_mail);
        phoneRadio = findViewById(R.id.rb_phone);

        submitButton = findViewById(R.id.app_feedback_submit);

        if (DalterexSDK.appMode == AppMode.peztio || DalterexSDK.appMode == AppMode.navycrest) {
            findViewById(R.id.feedback_contact_des).setVisibility(View.VISIBLE);
        }

        contactLayout = findViewById(R.id.feedback_contact_layout);
        orderLayout = findViewById(R.id.feedback_order_layout);
        if (normalMode) {
            contactLayout.setVisibility(View.VISIBLE);
            orderLayout.setVisibility(View.GONE);
        } else {
            contactLayout.setVisibility(View.GONE);
            orderLayout.setVisibility(View.VISIBLE);

            vipOrderNoEdit = findViewById(R.id.et_vip_order_no);
            vipPhoneEdit = findViewById(R.id.et_vip_phone);
            vipEmailEdit = findViewById(R.id.et_vip_email);
            vipAddrEdit = findViewById(R.id.et_vip_addr);

            // In order mode these two rows are the only views routed to this activity's onClick.
            findViewById(R.id.vip_email).setOnClickListener(this);
            findViewById(R.id.vip_line).setOnClickListener(this);
        }
    }

    /**
     * Two app modes never show the phone option; otherwise it shows for two other modes or when
     * the platform reports phone contact support.
     */
    public final boolean shouldShowPhone() {
        if (DalterexSDK.appMode == AppMode.peztio || DalterexSDK.appMode == AppMode.navycrest) {
            return false;
        }
        return DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gocam || PlatformUtils.supportsPhoneContact();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_email:
                try {
                    // If no app handles mailto, startActivity throws and the catch copies the
                    // address to the clipboard instead.
                    Uri emaiUri = Uri.parse("mailto:" + getString(R.string.app_email));
                    startActivity(new Intent("android.intent.action.SENDTO", emaiUri));
                } catch (Exception e) {
                    copyToClipboard(getString(R.string.app_email));
                }
                break;

            case R.id.vip_line:
                openUrl(getString(R.string.app_link_url_0));
                break;
        }
    }

    /**
     * Shown only after a successful upload; its button dismisses the dialog and finishes this
     * activity.
     */
    public final void showThanksDialog() {
        final CommonDialog dialog = DialogUtils.createMessageDialog(this, getString(R.string.feedback_dlg_thanks), "feedback_dlg_thanks");
        dialog.showOn(this);
        dialog.setButtonText(getString(R.string.comm_btn_iknown));
        dialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_feedback);

        boolean isBlack = !StringUtils.isEmpty(getString(R.string.status_bar_black));
        setStatusBarStyle(0, isBlack);

        initViews();
        initData();
    }

}
