/*
 * Drives the feedback screens against a StandInServer. Each test starts from a fresh
 * SplashActivity and MainActivity after the policy has been agreed. The first test waits for the
 * feedback types fetched at startup, opens the option list from the Me tab, picks a type and
 * checks the form's validation order. It then submits and inspects the fields the server received.
 * The second empties the server's types and expects the suggestion form straight away; the third
 * checks the terminal info that the main screen posts.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.PrefStore;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.ui.activity.fragment.MeTabFragment;
import com.dalterex.app.ui.widget.config.ConfigTableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

import api.ApiUrls;
import app.dialog.CommonDialog;
import standin.server.StandInServer;
import util.ThreadUtils;

/** Feedback as the launcher reaches it (Me tab, Feedback), against the stand-in app server. */
@RunWith(RobolectricTestRunner.class)
public class AppFeedbackActivityTest {
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Must be set before MainActivity starts, because its startup requests go to
        // ApiUrls.baseUrl.
        ApiUrls.baseUrl = server.baseUrl();
        PrefStore.put(SplashActivity.POLICY_AGREE_KEY, true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        ApiUrls.baseUrl = ApiUrls.DEFAULT_BASE_URL;
        server.stop();
    }

    /**
     * Polls every 100 ms for up to 20 s, running main-looper tasks between checks, and idles once
     * more at the end; it does not fail on timeout, so the caller's next assertion reports it.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ThreadUtils.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTypesComeFromTheServerAndASubmissionReachesIt() {
        // the types are fetched once the app has started after the user's agreement
        waitFor(() -> DalterexSDK.getModule(MsgerService.class).feedbackNao.getFeedbackTypes(false) != null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(main.tabs.size() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((MeTabFragment) main.tabs.get(main.tabs.size() - 1).getFragment()).rootView
                .findViewById(R.id.rl_feedback).performClick();
        AppFeedbackOptionActivity options = Robolectric.buildActivity(AppFeedbackOptionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = options.findViewById(R.id.recycler_view);
        // One row for each type the server holds.
        assertEquals(server.feedback.types.size(), list.getAdapter().getItemCount());

        ConfigTableView recording = (ConfigTableView) list.findViewHolderForAdapterPosition(2).itemView;
        recording.performClick();
        // Choosing a type closes the list and passes the type on in the intent.
        assertTrue(options.isFinishing());
        Intent form = shadowOf(options).getNextStartedActivity();
        // The row at position 2 carries type 3.
        assertEquals(3, form.getIntExtra("type", -1));
        AppFeedbackActivity feedback = Robolectric.buildActivity(AppFeedbackActivity.class, form).setup().get();

        // empty content is refused with its message, then an emptied contact with its own; nothing is sent
        EditText contact = feedback.findViewById(R.id.et_contact);
        contact.setText("me@example.com");
        // Content is checked before contact, so this first refusal is about the empty content even
        // though a contact is filled in.
        feedback.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(feedback.getString(R.string.feedback_hint_edit_issue), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("The video stops after a minute");
        contact.setText("");
        feedback.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(feedback.getString(R.string.lable_me_feedback_contact_des), ShadowToast.getTextOfLatestToast());
        // Neither refusal made a request.
        assertTrue(server.feedback.received.isEmpty());

        contact.setText("me@example.com");
        feedback.submitButton.performClick();
        // Sending happens off the main thread; the thanks dialog is looked up by its tag until it
        // appears.
        waitFor(() -> CommonDialog.findByTag("feedback_dlg_thanks") != null);
        CommonDialog thanks = CommonDialog.findByTag("feedback_dlg_thanks");
        assertEquals(feedback.getString(R.string.feedback_dlg_thanks), thanks.titleView.getText().toString());
        thanks.leftButton.performClick();
        assertTrue(feedback.isFinishing());
        Map<String, Object> sent = server.feedback.received.get(0);
        assertEquals("The video stops after a minute", sent.get("content"));
        // The received map holds JSON numbers as Double, so the expected values are written 3.0,
        // 0.0 and 1.0.
        assertEquals(3.0, sent.get("type"));
        assertEquals(0.0, sent.get("catalog"));
        assertEquals(1.0, sent.get("contactType"));
        assertEquals("me@example.com", sent.get("contact"));
        assertEquals(DalterexSDK.getModule(PhoneService.class).getImei(), sent.get("imei"));
    }

    @Test
    public void withoutTypesTheSuggestionFormOpens() {
        waitFor(() -> DalterexSDK.getModule(MsgerService.class).feedbackNao.getFeedbackTypes(false) != null);
        server.feedback.types.clear();
        // Calls getFeedbackTypes with true after the server's list has been cleared, so that the
        // option screen then finds no types.
        DalterexSDK.getModule(MsgerService.class).feedbackNao.getFeedbackTypes(true);
        AppFeedbackOptionActivity options = Robolectric.buildActivity(AppFeedbackOptionActivity.class).setup().get();
        Intent form = shadowOf(options).getNextStartedActivity();
        // With no types to list, the option screen skips the list and starts the form with type 1.
        assertEquals(1, form.getIntExtra("type", -1));
        AppFeedbackActivity feedback = Robolectric.buildActivity(AppFeedbackActivity.class, form).setup().get();
        assertEquals(feedback.getString(R.string.feedback_title_edit_suggest), feedback.titleView.getText().toString());
    }

    @Test
    public void theMainScreenPushesTheTerminalInfos() {
        waitFor(() -> !server.terminal.terminals.isEmpty());
        // Entries are keyed by the phone's IMEI.
        Map<String, Object> info = server.terminal.terminals.get(DalterexSDK.getModule(PhoneService.class).getImei());
        assertEquals(DalterexSDK.appMode.getModelName(), info.get("model"));
    }
}
