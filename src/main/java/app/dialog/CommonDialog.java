/*
 * Builds a message dialog on the app's common layout and keeps a static registry, keyed by tag, of
 * the dialogs showing now. setViewType must run before any text, color or listener setter, because
 * it inflates the layout and looks up the views those setters use. show adds the dialog to the
 * registry; dismiss removes it and cancels any timeout that showWithTimeout posted on the main
 * looper. The alias setters and show names each delegate to one base setter or show method.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalterex.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's dialog: a message with one button (left) or two (left cancels, right confirms), or a
 * subclass's own content. While showing it can be found by its tag. Callers name the buttons,
 * listeners and show calls in several ways; the extra names are one-line delegates.
 */
public class CommonDialog extends Dialog {

    public enum ButtonType { ONE_BUTTON_VIEW, TWO_BUTTON_VIEW }

    /**
     * One entry per tag, so a second dialog shown with the same tag replaces the first in lookups;
     * every access locks the map.
     */
    private static final Map<String, CommonDialog> SHOWING = new HashMap<>();

    public final Context mContext;
    public final String tag;
    public TextView titleView, leftButton, rightButton;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs dismiss when a timeout fires; it is one instance so that removeCallbacks can cancel it.
     */
    private final Runnable timeout = this::dismiss;

    public CommonDialog(Context context, String tag) {
        this(context, R.style.widget_dialog_style, tag);
    }

    public CommonDialog(Context context, int themeResId, String tag) {
        super(context, themeResId);
        this.mContext = context;
        this.tag = tag;
    }

    /** The showing dialog with this tag, or null. */
    public static CommonDialog findByTag(String tag) {
        synchronized (SHOWING) {
            return SHOWING.get(tag);
        }
    }

    /** Uses the message layout; a button dismisses the dialog until it is given a listener. */
    public void setViewType(ButtonType type) {
        setContentView(R.layout.dialog_common_layout);
        titleView = findViewById(R.id.dialog_content);
        leftButton = findViewById(R.id.tv_cancel);
        rightButton = findViewById(R.id.tv_confirm);
        // One-button mode hides the right button, leaving only the left one.
        rightButton.setVisibility(type == ButtonType.TWO_BUTTON_VIEW ? View.VISIBLE : View.GONE);
        // These defaults only close the dialog. The listener setters replace them, after which a
        // click no longer dismisses unless the new listener does.
        leftButton.setOnClickListener(v -> dismiss());
        rightButton.setOnClickListener(v -> dismiss());
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes the message text view, not the window title, so setViewType must have run first.
        titleView.setText(title);
    }

    public void setLeftText(String text) {
        leftButton.setText(text);
    }

    public void setCancelText(String text) {
        setLeftText(text);
    }

    public void setNegativeText(String text) {
        setLeftText(text);
    }

    public void setButtonText(String text) {
        setLeftText(text);
    }

    public void setRightText(String text) {
        rightButton.setText(text);
    }

    public void setConfirmText(String text) {
        setRightText(text);
    }

    public void setPositiveText(String text) {
        setRightText(text);
    }

    public void setConfirmTextColor(int colorRes) {
        rightButton.setTextColor(ContextCompat.getColor(mContext, colorRes));
    }

    public void setPositiveTextColor(int colorRes) {
        setConfirmTextColor(colorRes);
    }

    public void setConfirmColor(int colorRes) {
        setConfirmTextColor(colorRes);
    }

    public void setLeftListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setButtonListener(View.OnClickListener listener) {
        setLeftListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setRightListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    /** The owner hears the cancel button too; the dialog still closes. */
    public void setListener(View.OnClickListener listener) {
        // Replaces the left button's listener: dismiss runs first, then the caller's listener.
        leftButton.setOnClickListener(v -> {
            dismiss();
            listener.onClick(v);
        });
    }

    public void setOwner(Activity activity) {
        setOwnerActivity(activity);
    }

    @Override
    public void show() {
        synchronized (SHOWING) {
            // The dialog is registered before super.show, so findByTag finds it as soon as it is
            // shown.
            SHOWING.put(tag, this);
        }
        super.show();
    }

    /** Shows the dialog over the activity, unless that is closing. */
    public void show(Activity activity) {
        // A finishing or destroyed activity cannot host the dialog's window, so the show is
        // skipped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        setOwner(activity);
        show();
    }

    public void showOn(Activity activity) {
        show(activity);
    }

    public void showIn(Activity activity) {
        show(activity);
    }

    public void showInActivity(Activity activity) {
        show(activity);
    }

    public void showDialog(Activity activity) {
        show(activity);
    }

    /** Sets the single button's text and shows the dialog. */
    public void showConfirm(String buttonText) {
        setButtonText(buttonText);
        show();
    }

    /** Shows the dialog over the activity and dismisses it after the given seconds. */
    public void showWithTimeout(Activity activity, int seconds) {
        show(activity);
        // A timeout from an earlier call is removed so only the newest delay counts; 3 seconds
        // dismisses 3000 ms after this call.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, seconds * 1000L);
    }

    public void showOn(Activity activity, int seconds) {
        showWithTimeout(activity, seconds);
    }

    public void showFor(Activity activity, int seconds) {
        showWithTimeout(activity, seconds);
    }

    public void startTimeout(Activity activity, int seconds) {
        showWithTimeout(activity, seconds);
    }

    public void setTimeout(Activity activity, int seconds) {
        showWithTimeout(activity, seconds);
    }

    @Override
    public void dismiss() {
        // The pending timeout is cancelled so it cannot fire after the dialog has closed.
        handler.removeCallbacks(timeout);
        synchronized (SHOWING) {
            // This remove drops the entry only while it still points at this dialog, so closing an
            // older dialog with the same tag keeps a newer one findable.
            SHOWING.remove(tag, this);
        }
        super.dismiss();
    }
}
