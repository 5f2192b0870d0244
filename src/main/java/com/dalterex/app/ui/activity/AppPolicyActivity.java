/*
 * Displays the license text with the app name and company filled in, and records whether the user
 * agrees. Agreeing stores true under the splash screen's policy key and finishes, which fires the
 * static callback once and clears it. Rejecting stores false and drops the callback so it does not
 * fire, then asks the application to exit.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import util.StringUtils;
import util.Callback;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.PrefStore;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.text.MessageFormat;

public class AppPolicyActivity extends BaseActivity {
    public TextView contentView;
    public TextView titleView;
    /**
     * Static so a caller can set it before launching this screen; finish invokes it at most once
     * and then sets it to null.
     */
    public static  Callback callBack;
    public final void initViews(){
        titleView = (TextView)findViewById(R.id.tv_policy_title);
        contentView = (TextView)findViewById(R.id.tv_policy_content);
        // MessageFormat puts the app name in placeholder {0} and the company string in {1}.
        String content = MessageFormat.format(getString(R.string.app_license),
                getString(R.string.app_name), getString(R.string.privacy_company));
        contentView.setText(content);
    }

    @Override
    public void finish() {
        super.finish();
        if(callBack != null){
            callBack.onResult(null);
            callBack = null;
        }
    }

    public void onActionAgree(View v){
        PrefStore.put(SplashActivity.POLICY_AGREE_KEY,
                true);
        finish();
    }

    public void onActionReject(View v){
        PrefStore.put(SplashActivity.POLICY_AGREE_KEY,
                false);
        callBack = null;
        MyApplication.getInstance().exitApp();
    }

    /**
     * The body is empty and super is not called, so the back key does nothing and the user has to
     * choose agree or reject.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_policy);
        setStatusBarStyle(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
        initViews();
    }
}
