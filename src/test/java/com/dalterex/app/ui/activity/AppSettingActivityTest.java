/*
 * Opens AppSettingActivity the way the launcher does, through SplashActivity, MainActivity's last
 * tab and its settings row, then makes choices in its bottom select dialogs. One test changes the
 * time format and the language and checks the restart intent. It then rebuilds ConfigMgr to
 * confirm that both choices were stored and are shown again. The other checks that a chosen time
 * format is used by the camera list's last-access time.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.PrefStore;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.fragment.MeTabFragment;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** App settings as the launcher reaches them (Me tab, Settings): language and time format. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {

    private static AppSettingActivity openSettings() {
        PrefStore.put(SplashActivity.POLICY_AGREE_KEY, true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(main.tabs.size() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((MeTabFragment) main.tabs.get(main.tabs.size() - 1).getFragment()).rootView
                .findViewById(R.id.rl_app_setting).performClick();
        return Robolectric.buildActivity(AppSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Opens the row's choices and picks the one at index. */
    private static void choose(AppSettingActivity settings, int row, int index) {
        settings.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each row's choices open as a popup window, so the latest one belongs to the row just
        // clicked.
        BottomSelectDialog dialog = (BottomSelectDialog) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) dialog.contentView.findViewById(R.id.ll_select_items)).getChildAt(index).performClick();
        // Lets the choice's handlers run before the caller checks their effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void languageAndTimeFormatAreKeptAfterARestart() {
        AppSettingActivity settings = openSettings();
        // The time format is picked first, because picking the language finishes this screen.
        choose(settings, R.id.app_setting_timeformat_layout, 2);
        choose(settings, R.id.app_setting_language_layout, 1);
        // the new language rebuilds the app from its main screen
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK drops the old screens, so the whole app is rebuilt in the new
        // language.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());

        // a restart reads the settings back, and the screen shows them chosen
        DalterexSDK.configMgr = new ConfigMgr(RuntimeEnvironment.getApplication());
        assertEquals(new Locale("en", "US"), ConfigMgr.appInfo.curLocale);
        AppSettingActivity again = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        assertEquals(1, again.languageIndex);
        assertEquals(2, again.timeFormatIndex);
        // Index 2 of the time format choices is "MM/dd/yyyy HH:mm:ss".
        assertEquals("MM/dd/yyyy HH:mm:ss", DalterexSDK.configMgr.config.timeFormat);
    }

    @Test
    public void timesAreShownInTheChosenFormat() {
        // Index 3 is "dd/MM/yyyy HH:mm:ss", the day-first pattern checked below.
        choose(openSettings(), R.id.app_setting_timeformat_layout, 3);
        Device car = new Device();
        car.devUuid = car.deviceName = "Car";
        car.lastAccessDate = 1700000000000L;
        // Saving the device lets CameraListActivity read it from devDao.
        DalterexSDK.getModule(CameraService.class).devDao.save(car);

        CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class).setup().get();
        TextView time = ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.tv_camera_time);
        // The row ends with " :" and the time; SimpleDateFormat uses the default time zone, the
        // same one the app formats with.
        assertTrue(time.getText().toString().endsWith(" :" + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(car.lastAccessDate)));
    }
}
