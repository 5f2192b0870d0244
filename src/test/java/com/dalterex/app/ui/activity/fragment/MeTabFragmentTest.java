/*
 * Opens MainActivity through the splash screen, switches to its last tab and checks where each row
 * of that tab leads under different app modes. opened() clicks a row and pops the intent it
 * started, and open() reduces that intent to its class name. Tests that change DalterexSDK.appMode
 * do so before start(), since the tab is built during start(); the @After method restores the
 * default mode.
 */
package com.dalterex.app.ui.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.db.PrefStore;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.ui.activity.AppAboutActivity;
import com.dalterex.app.ui.activity.AppFeedbackOptionActivity;
import com.dalterex.app.ui.activity.AppSettingActivity;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.activity.SplashActivity;
import com.dalterex.app.ui.activity.VipServiceActivity;
import com.dalterex.app.ui.activity.WebActivity;

import app.update.JavaScriptBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Me tab as the launcher opens it: each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MeTabFragmentTest {
    private MainActivity main;
    private MeTabFragment tab;

    private void start() {
        // Without the agreed policy the splash would not start MainActivity.
        PrefStore.put(SplashActivity.POLICY_AGREE_KEY, true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(main.tabs.size() - 1);
        // Runs the posted page and fragment work so rootView exists.
        shadowOf(Looper.getMainLooper()).idle();
        tab = (MeTabFragment) main.tabs.get(main.tabs.size() - 1).getFragment();
    }

    /** The screen the row opens. */
    private String open(int row) {
        // Fails with a NullPointerException if the row started nothing.
        return opened(row).getComponent().getClassName();
    }

    private Intent opened(int row) {
        tab.rootView.findViewById(row).performClick();
        // Robolectric records started activities without running them, so this pops the intent the
        // click produced.
        return shadowOf(main).getNextStartedActivity();
    }

    @After
    public void defaultMode() {
        // The mode is static, so it is restored for the tests that follow.
        DalterexSDK.appMode = AppMode.Viidure;
    }

    @Test
    public void eachRowOpensItsScreen() {
        start();
        assertEquals(AppSettingActivity.class.getName(), open(R.id.rl_app_setting));
        assertEquals(AppAboutActivity.class.getName(), open(R.id.rl_about));
        assertEquals(AppFeedbackOptionActivity.class.getName(), open(R.id.rl_feedback));
        // The help row opens the web screen, with the page's address in the web_url extra.
        assertEquals("https://www.example.com/help", opened(R.id.rl_help).getStringExtra("web_url"));
        // no messages in this build; the VIP row is joyhouse's
        assertEquals(View.GONE, tab.rootView.findViewById(R.id.rl_msg).getVisibility());
        assertEquals(View.GONE, tab.rootView.findViewById(R.id.rl_vip_service).getVisibility());
    }

    @Test
    public void joyhouseHasTheVipServiceRow() {
        // Set before start(), since the tab decides which rows to show when built.
        DalterexSDK.appMode = AppMode.joyhouse;
        start();
        assertEquals(VipServiceActivity.class.getName(), open(R.id.rl_vip_service));
    }

    @Test
    public void peztioRatesOnAPageThatReachesTheAppAndContactsByMail() throws Exception {
        DalterexSDK.appMode = AppMode.peztio;
        start();
        // Contact opens a mailto intent rather than a screen of the app.
        assertEquals("mailto:support@example.com", opened(R.id.rl_contact_us).getDataString());
        Intent rate = opened(R.id.rl_comment);
        assertEquals("https://www.example.com/rate", rate.getStringExtra("web_url"));
        // The web screen is built from the rate intent to check that its page can reach the app.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, rate).setup().get();

        // The bridge is found under the name the web screen registers it with on its WebView.
        JavaScriptBridge bridge = (JavaScriptBridge) shadowOf(web.webView).getJavascriptInterface("ExampleJavaScriptHandler");
        String data = bridge.commWebInvokeAppJsInterface("{\"action\":\"GET_APP_DATA\"}");
        // The GET_APP_DATA action answers with JSON holding the app's version.
        assertEquals(ConfigMgr.appInfo.appVersion, new JSONObject(data).getString("appVersion"));
    }
}
