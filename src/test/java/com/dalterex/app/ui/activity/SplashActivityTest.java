/*
 * Builds SplashActivity under Robolectric and follows the consent flow. On a first start a
 * PrivacyDialog shows. Agreeing stores true under the consent key and starts MainActivity;
 * refusing stores false, finishes the activity and kills the process. A stored true skips the
 * dialog. The policy page, reached through the dialog's link, leads to the same two outcomes, and
 * one test checks the contrast of the confirm button's text. The helpers that build the splash set
 * the splash field, and the assertions read it.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Process;
import android.text.Spanned;
import android.util.TypedValue;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.PrefStore;

import app.dialog.PrivacyDialog;
import link.ClickableLinkSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The app's start from its launcher: privacy consent, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The preference key the splash reads and writes for consent.
     */
    private static final String AGREED = "APP_POLICY_AGREE_tagboolean";

    private SplashActivity splash;

    private Dialog startFirstTime() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void assertMainOpened() {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.dalterex.app.ui.activity.MainActivity", next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private void assertAppEnded() {
        // With a default of true, this passes only if false was actually stored, not if the key is
        // simply absent.
        assertFalse(PrefStore.getBoolean(AGREED, true));
        assertTrue(splash.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Opens the policy page through the privacy link of the consent dialog. */
    private AppPolicyActivity openPolicyPage(Dialog dialog) {
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.privacy_content)).getText();
        ClickableLinkSpan[] links = text.getSpans(0, text.length(), ClickableLinkSpan.class);
        // The privacy link is taken to be the last clickable span in the dialog text.
        links[links.length - 1].onClick(null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(AppPolicyActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartAsksConsentAndAgreeingOpensTheMainScreen() {
        startFirstTime().findViewById(R.id.tv_confirm).performClick();
        assertTrue(PrefStore.getBoolean(AGREED, false));
        assertMainOpened();
    }

    /** Relative luminance of a colour (WCAG). */
    private static double luminance(int color) {
        double l = 0;
        double[] weights = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++) {
            // Shifts of 16, 8 and 0 pick red, green and blue in turn; white gives c = 1 for each,
            // so l = 0.2126 + 0.7152 + 0.0722 = 1, and black gives 0.
            double c = ((color >> (16 - 8 * i)) & 0xff) / 255.0;
            l += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    @Test
    public void theConsentTextStandsOutFromTheDialog() {
        Dialog dialog = startFirstTime();
        TypedValue value = new TypedValue();
        dialog.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        int text = ((TextView) dialog.findViewById(R.id.tv_confirm)).getCurrentTextColor();
        // An alpha of 255 keeps the text colour as it is, and an alpha of 0 leaves only the
        // background.
        int alpha = Color.alpha(text);
        // the text as drawn over the dialog's background
        int drawn = Color.rgb((Color.red(text) * alpha + Color.red(value.data) * (255 - alpha)) / 255,
                (Color.green(text) * alpha + Color.green(value.data) * (255 - alpha)) / 255,
                (Color.blue(text) * alpha + Color.blue(value.data) * (255 - alpha)) / 255);
        // Contrast is (lighter + 0.05) / (darker + 0.05); white on black gives 1.05 / 0.05 = 21,
        // and the test needs at least 3.
        double a = luminance(drawn) + 0.05, b = luminance(value.data) + 0.05;
        assertTrue(Math.max(a, b) / Math.min(a, b) >= 3);
    }

    @Test
    public void refusingConsentEndsTheApp() {
        startFirstTime().findViewById(R.id.tv_cancel).performClick();
        assertAppEnded();
    }

    @Test
    public void laterStartGoesStraightToTheMainScreen() {
        PrefStore.put(AGREED, true);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No dialog is expected to have been shown by this start.
        assertNull(ShadowDialog.getLatestDialog());
        assertMainOpened();
    }

    @Test
    public void agreeingOnThePolicyPageAgreesInTheDialog() {
        AppPolicyActivity policy = openPolicyPage(startFirstTime());
        policy.findViewById(R.id.btn_policy_agree).performClick();
        // The policy page finishes itself whichever button is pressed.
        assertTrue(policy.isFinishing());
        assertTrue(PrefStore.getBoolean(AGREED, false));
        assertMainOpened();
    }

    @Test
    public void rejectingOnThePolicyPageEndsTheApp() {
        AppPolicyActivity policy = openPolicyPage(startFirstTime());
        policy.findViewById(R.id.btn_policy_reject).performClick();
        assertTrue(policy.isFinishing());
        assertAppEnded();
    }
}
