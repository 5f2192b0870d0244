/*
 * Walks from SplashActivity through MainActivity's last tab (the Me tab) to AppAboutActivity,
 * building each screen from the intent its predecessor started. It then clicks each row of the
 * About screen and checks the effect: a started intent, a clipboard entry with a toast, or a
 * written QR code file.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.PrefStore;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.fragment.MeTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** About as the launcher reaches it (Me tab, About): the version, its links and copy rows. */
@RunWith(RobolectricTestRunner.class)
public class AppAboutActivityTest {

    @Test
    public void showsTheVersionAndItsRowsAct() {
        // With the policy already agreed, SplashActivity goes straight on to MainActivity, whose
        // intent is read back with getNextStartedActivity.
        PrefStore.put(SplashActivity.POLICY_AGREE_KEY, true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(main.tabs.size() - 1);
        // Idling lets the ViewPager create the Me tab's fragment, so its rootView exists before it
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ((MeTabFragment) main.tabs.get(main.tabs.size() - 1).getFragment()).rootView
                .findViewById(R.id.rl_about).performClick();
        AppAboutActivity about = Robolectric.buildActivity(AppAboutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals("1.0", ((TextView) about.findViewById(R.id.app_version_text)).getText().toString());

        about.findViewById(R.id.app_about_website).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.com", web.getDataString());

        about.findViewById(R.id.app_about_weibo).performClick();
        // The clipboard copy and its toast take effect only once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("@example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        // no privacy page on the web in this build: the app's own policy text
        about.findViewById(R.id.app_treaty_text).performClick();
        Intent policy = shadowOf(about).getNextStartedActivity();
        assertEquals(AppPolicyActivity.class.getName(), policy.getComponent().getClassName());
        // -1 is the default, so a missing extra fails instead of passing as 0.
        assertEquals(1, policy.getIntExtra("from_where", -1));

        // the app's QR code, shared as a picture
        about.findViewById(R.id.app_about_share).performClick();
        // Sharing starts a chooser, and the share intent itself travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri qrCode = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture goes out as a content URI of the app's file provider rather than as a file
        // path.
        assertEquals("com.dalterex.ibox.provider", qrCode.getAuthority());
        // The QR code must have been written as a non-empty PNG before it is shared.
        assertTrue(new File(StorageMgr.APP_SHARE_PATH, "qr_code.png").length() > 0);

        about.findViewById(R.id.app_about_feedback).performClick();
        assertEquals(AppFeedbackOptionActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
