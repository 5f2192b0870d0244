/*
 * Starts MainActivity the way the launcher does: it builds SplashActivity with consent already
 * stored, then builds the activity the splash started. It checks the tab strip's titles in each
 * app mode, that the pager's page decides which tab fragment is current and selected, and that the
 * first Back shows a toast without finishing. The app mode is a static field on DalterexSDK, so
 * the @After method restores it for later tests.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.db.PrefStore;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen as the launcher opens it after consent: its tabs, their hooks and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        // With consent stored the splash skips its dialog and starts the main screen; that intent
        // is taken from the splash's shadow.
        PrefStore.put("APP_POLICY_AGREE_tagboolean", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // Drains work posted during setup so the tabs and fragments are in place before the tests
        // read them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private String tabTitles(MainActivity main) {
        ViewGroup strip = main.findViewById(R.id.main_tabs);
        StringBuilder titles = new StringBuilder();
        // Each child of the strip is read as a TextView; titles are joined with single spaces and
        // the trailing one is trimmed, giving for example "Camera Album Me".
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.append(((TextView) strip.getChildAt(i)).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    @After
    public void defaultMode() {
        DalterexSDK.appMode = AppMode.Viidure;
    }

    @Test
    public void startShowsTheTabs() {
        assertEquals("Camera Album Me", tabTitles(start()));
    }

    @Test
    public void ruicamModeAddsTheBluetoothTab() {
        DalterexSDK.appMode = AppMode.ruicam;
        assertEquals("Camera Album Bluetooth Me", tabTitles(start()));
    }

    @Test
    public void switchingTabsCallsTheirHooks() {
        MainActivity main = start();
        BaseTabFragment camera = (BaseTabFragment) main.tabs.get(0).getFragment();
        BaseTabFragment album = (BaseTabFragment) main.tabs.get(1).getFragment();
        assertTrue(main.currentFragment == camera && camera.tabSelected);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        assertTrue(main.currentFragment == album && album.tabSelected && !camera.tabSelected);
    }

    @Test
    public void firstBackShowsTheExitMessage() {
        MainActivity main = start();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.main_msg_press_again_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
    }
}
