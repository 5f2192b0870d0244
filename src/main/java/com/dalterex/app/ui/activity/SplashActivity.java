package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dalterex.app.core.fw.db.PrefStore;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.dialog.PrivacyDialog;

/**
 * The launcher. Until the user has agreed to the privacy terms it shows them (PrivacyDialog,
 * with AppPolicyActivity as their full text); agreeing opens the main screen, refusing ends the
 * app there. Once agreed, it goes straight to the main screen. The core's delayed start
 * (DalterexSDK.initDelay: update check, album) runs only after the agreement.
 */
public class SplashActivity extends BaseActivity {

    public static final String POLICY_AGREE_KEY = "APP_POLICY_AGREE_tagboolean";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PrefStore.getBoolean(POLICY_AGREE_KEY, false)) {
            openMain();
            return;
        }
        PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setConfirmListener(v -> {
            PrefStore.put(POLICY_AGREE_KEY, true);
            dialog.dismiss();
            openMain();
        });
        dialog.show(this);
    }

    public final void openMain() {
        new Thread(DalterexSDK::initDelay, "sdk_init_delay").start();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
