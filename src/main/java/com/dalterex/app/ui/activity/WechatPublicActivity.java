/*
 * Shows the account name in one selectable text view built in code, so the user can copy it and
 * look the account up in WeChat; it sets no click action.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

/** The app's WeChat public account (app_wechat), to follow it in WeChat. */
public class WechatPublicActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about_row_wechat);
        TextView account = new TextView(this);
        account.setText(getString(R.string.app_wechat));
        account.setTextIsSelectable(true);
        setContentView(account);
    }
}
