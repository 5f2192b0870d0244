/*
 * A loading dialog wrapping a MyLoadingView, looked up through findByTag under the fixed tag
 * "general_waiting_dlg". show() and create() return the tagged dialog if one is found, or build a
 * new one, and then set its message. dismissWaiting() dismisses whichever tagged dialog is found.
 * LOCK serializes lookup-and-create against dismissal. The dark or light look is applied only by
 * applyTheme(), which is reached through enableProgress().
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import util.StringUtils;

import com.dalterex.app.R;
import com.dalterex.app.ui.widget.dialogs.MyLoadingView;

public class WaitingDialog extends CommonDialog {

	public static final Object LOCK = new Object();
	public MyLoadingView loadingView;
	public int width;
	public int height;
	public boolean darkBackground;

	/**
	 * darkBackground is unboxed only when a new dialog is built, so null throws in that case
	 * alone. A reused dialog keeps its original background choice.
	 */
	public static WaitingDialog show(Context context, String message, Boolean darkBackground) {
		synchronized(LOCK) {
			WaitingDialog dlg = (WaitingDialog) findByTag("general_waiting_dlg");
			if(dlg == null) {
				dlg = new WaitingDialog(context, "general_waiting_dlg", message, darkBackground);
			}
			// Runs on a reused dialog too, so the text from the latest call wins.
			dlg.setMessage(message);
			return dlg;
		}
	}

	public static WaitingDialog create(Context context, String message, boolean darkBackground) {
		return show(context, message, darkBackground);
	}

	public static void dismissWaiting() {
		synchronized(LOCK) {
			CommonDialog dlg = getCurrent();
			if(dlg != null) {
				dlg.dismiss();
			}
		}
	}

	public static CommonDialog getCurrent() {
		CommonDialog dlg;
		dlg = findByTag("general_waiting_dlg");
		if(dlg != null) {
			return dlg;
		}
		return null;
	}

	public WaitingDialog(Context context, String tag, String message, boolean darkBackground) {
		super(context, tag);
		initSize(context);
		this.loadingView = new MyLoadingView(context);
		setContentView(loadingView, new ViewGroup.LayoutParams(width, height));
		this.darkBackground = darkBackground;
		setMessage(message);
	}

	public final void initSize(Context context) {
		final Resources res = context.getResources();
		DisplayMetrics outMetrics = res.getDisplayMetrics();
		// Both dimensions wrap content, so the dialog takes the loading view's own size.
		width = ViewGroup.LayoutParams.WRAP_CONTENT;
		height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public void applyTheme() {
		// Reset runs first, then the colors and background for the chosen mode are applied.
		loadingView.reset();
		if(darkBackground) {
			loadingView.setTextColor(R.color.white_full);
			loadingView.setBackgroundResource(R.drawable.wait_progress_gray_bg);
		} else {
			loadingView.setTextColor(R.color.color_333333);
			loadingView.setBackgroundResource(R.drawable.wait_progress_white_bg);
		}
	}

	public void enableProgress() {
		applyTheme();
	}

	public void setMessage(String msg) {
		// null or empty input becomes "", so setText never receives null.
		if(StringUtils.isEmpty(msg)) {
			msg = "";
		}
		loadingView.setText(msg);
	}
}
