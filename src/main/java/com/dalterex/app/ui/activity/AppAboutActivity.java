/*
 * Shows the app's about screen: a version label and rows for the website, email, social accounts,
 * update check, sharing, policy texts, feedback and up to four extra info or link rows. onCreate
 * binds the layout, hides the extra rows whose string resources are empty, creates the update
 * handler and then calls initViews. initViews hides more rows based on empty strings and the app
 * mode, and registers this activity as the click listener. onClick dispatches on view id to open
 * URLs or other screens, copy text to the clipboard, start an update check, or copy a bundled QR
 * image to the share folder before sharing it.
 */
package com.dalterex.app.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.IoUtil;
import b7.Logger;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.utils.ActivityUtils;
import com.dalterex.app.ui.utils.ShareHelper;
import com.dalterex.app.ui.widget.config.ConfigTableView;

import app.update.UpdateHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import util.StringUtils;

public class AppAboutActivity extends AbsActionbarActivity implements View.OnClickListener {
    public static final String TAG = "AppAboutActivity";

    /**
     * Created in onCreate before initViews runs; the update row's click calls
     * checkNewVersion(true) on it.
     */
    public UpdateHandler updateChecker;

    public TextView versionText;

    public ConfigTableView feedbackRow;

    /**
     * Assigned in onCreate, where each row is hidden when its string resource is empty, so a build
     * switches these rows on through resources alone.
     */
    public ConfigTableView extendInfo0Row, extendInfo1Row;
    public ConfigTableView extendLink0Row, extendLink1Row;

    /**
     * Puts plain text on the system clipboard and confirms with a toast; used for the weibo value
     * and the two extra info values.
     */
    public final void copyToClipboard(String info){
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("text", info);
        cm.setPrimaryClip(mClipData);
        showToast(getString(R.string.comm_msg_copy_success));
    }

    /**
     * Must run after onCreate has assigned versionText, feedbackRow and the extra rows, because it
     * dereferences them to register listeners.
     */
    public final void initViews(){
        versionText.setText(ConfigMgr.appInfo.appVersion);

        findViewById(R.id.app_about_grade).setVisibility(View.GONE);
        // A contact row is hidden when its string resource is empty, so a build without a website,
        // email, weibo or wechat value simply omits that row.
        if (StringUtils.isEmpty(getString(R.string.app_website))) {
            findViewById(R.id.app_about_website).setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(getString(R.string.app_email))) {
            findViewById(R.id.app_about_email).setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(getString(R.string.app_weibo))) {
            findViewById(R.id.app_about_weibo).setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(getString(R.string.app_wechat))) {
            findViewById(R.id.app_about_wechat).setVisibility(View.GONE);
        }
        // Sharing is offered in one app mode only; every other mode hides the share row.
        if(DalterexSDK.appMode != AppMode.Viidure){
            findViewById(R.id.app_about_share).setVisibility(View.GONE);
        }

        // Adds the new-version flag icon when the update module reports a newer app version.
        if(DalterexSDK.getModule(UpdateService.class).getNewAppVersion() != null){
            ((ConfigTableView)findViewById(R.id.app_about_update)).setFlagIcon(ContextCompat.getDrawable(this, R.drawable.more_icon_version_new));
        }

        // In one app mode the update row is hidden entirely, even if it was flagged just above.
        if(DalterexSDK.appMode == AppMode.ibox){
            findViewById(R.id.app_about_update).setVisibility(View.GONE);
        }

        // Listeners are also set on rows hidden above; views set to GONE receive no touches, so
        // registering them has no visible effect.
        findViewById(R.id.app_about_grade).setOnClickListener(this);
        findViewById(R.id.app_about_website).setOnClickListener(this);
        findViewById(R.id.app_about_email).setOnClickListener(this);
        findViewById(R.id.app_about_weibo).setOnClickListener(this);
        findViewById(R.id.app_about_wechat).setOnClickListener(this);
        findViewById(R.id.app_about_update).setOnClickListener(this);
        findViewById(R.id.app_about_share).setOnClickListener(this);

        extendInfo0Row.setOnClickListener(this);
        extendInfo1Row.setOnClickListener(this);
        extendLink0Row.setOnClickListener(this);
        extendLink1Row.setOnClickListener(this);

        findViewById(R.id.app_treaty_text).setOnClickListener(this);
        findViewById(R.id.app_service_text).setOnClickListener(this);
        feedbackRow.setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        // Shared by the two policy cases, each of which loads a different URL resource into it.
        String url;
        switch (v.getId()) {
            case R.id.app_about_feedback:
                startActivity(new Intent(AppAboutActivity.this, AppFeedbackOptionActivity.class));
                break;

            case R.id.app_about_website:
                openUrl(getString(R.string.app_website));
                break;

            case R.id.app_about_email:
                ActivityUtils.sendEmail(this, getString(R.string.app_email));
                break;

            case R.id.app_about_weibo:
                copyToClipboard(getString(R.string.app_weibo));
                break;

            case R.id.app_about_wechat:
                startActivity(new Intent(AppAboutActivity.this, WechatPublicActivity.class));
                break;

            case R.id.app_about_update:
                updateChecker.checkNewVersion(true);
                break;

            case R.id.app_about_share:
                Logger.w(TAG, "share path:"+ StorageMgr.APP_SHARE_PATH);
                // The QR image is kept in the share folder under a fixed name, so the asset is
                // copied only on the first share or after that file is removed.
                File qrCodePath = new File(StorageMgr.APP_SHARE_PATH + "qr_code.png");
                if(!qrCodePath.exists()){
                    InputStream is = null;
                    FileOutputStream out = null;
                    try {
                        is = getAssets().open("qr_code.png");
                        out = new FileOutputStream(qrCodePath);
                        byte[] buffer = new byte[1024];
                        int length;
                        // Copies in chunks of up to 1024 bytes until read returns -1 at the end of
                        // the asset.
                        while ((length = is.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                        }
                    } catch (Exception e) {
                        // On copy failure the partial file is removed and sharing is skipped
                        Logger.w(TAG, "copy qr code failed:" + e);
                        // The output stream is closed before the delete; the finally block then
                        // closes it a second time.
                        IoUtil.close(out);
                        qrCodePath.delete();
                        // Leaves the whole switch once the finally block has run, so the shareFile
                        // call below is not reached.
                        break;
                    } finally {
                        IoUtil.close(is);
                        IoUtil.close(out);
                    }
                }
                // Runs only when the file is already on disk or the copy above succeeded.
                ShareHelper.getInstance().shareFile(this, "com.dalterex.ibox.provider", StorageMgr.APP_SHARE_PATH + "qr_code.png", ShareHelper.SHARE_TYPE_IMG);
                break;

            case R.id.app_treaty_text:
                // When the policy URL resource is empty the text is shown in the app instead:
                // AppPolicyActivity gets from_where 1 for this privacy row and 0 for the service
                // row below.
                url = getString(R.string.privacy_url);
                if(StringUtils.isEmpty(url)) {
                    Intent intent = new Intent(AppAboutActivity.this, AppPolicyActivity.class);
                    intent.putExtra("from_where", 1);
                    startActivity(intent);
                }else{
                    openUrl(url);
                }
                break;

            case R.id.app_service_text:
                url = getString(R.string.user_service_url);
                if(StringUtils.isEmpty(url)) {
                    Intent intent = new Intent(AppAboutActivity.this, AppPolicyActivity.class);
                    intent.putExtra("from_where", 0);
                    startActivity(intent);
                }else{
                    openUrl(url);
                }
                break;

            case R.id.app_about_extend_info_0:
                // Info rows copy their value to the clipboard, while the link rows below open
                // theirs as a URL.
                copyToClipboard(getString(R.string.app_info_value_0));
                break;

            case R.id.app_about_extend_info_1:
                copyToClipboard(getString(R.string.app_info_value_1));
                break;

            case R.id.app_about_extend_link_0:
                openUrl(getString(R.string.app_link_url_0));
                break;

            case R.id.app_about_extend_link_1:
                openUrl(getString(R.string.app_link_url_1));
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_about);

        // isBlack is true for any non-empty status_bar_black resource; the resource's actual text
        // is not used.
        boolean isBlack = !StringUtils.isEmpty(getString(R.string.status_bar_black));
        setStatusBarStyle(0, isBlack);

        feedbackRow = findViewById(R.id.app_about_feedback);

        extendInfo0Row = findViewById(R.id.app_about_extend_info_0);
        // Each extra row is shown only when its string resource is non-empty.
        extendInfo0Row.setVisibility(StringUtils.isEmpty(getString(R.string.app_info_value_0)) ? View.GONE:View.VISIBLE);
        extendInfo1Row = findViewById(R.id.app_about_extend_info_1);
        extendInfo1Row.setVisibility(StringUtils.isEmpty(getString(R.string.app_info_value_1)) ? View.GONE:View.VISIBLE);

        extendLink0Row = findViewById(R.id.app_about_extend_link_0);
        extendLink0Row.setVisibility(StringUtils.isEmpty(getString(R.string.app_link_value_0)) ? View.GONE:View.VISIBLE);
        extendLink1Row = findViewById(R.id.app_about_extend_link_1);
        extendLink1Row.setVisibility(StringUtils.isEmpty(getString(R.string.app_link_value_1)) ? View.GONE:View.VISIBLE);

        versionText = findViewById(R.id.app_version_text);
        // Created before initViews so the update row's click has a handler to call.
        updateChecker = new UpdateHandler(this);
        initViews();
    }

}
