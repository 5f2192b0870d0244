/*
 * A consent dialog showing the privacy text with two link spans, sized to a fraction of the
 * screen. initView builds the text from string resources in this order: a bold-styled lead, the
 * service link and a connector (only when user_service_url is non-empty), the policy link, and a
 * closing part. Each link opens its URL via ActivityUtils.openUrl. When its URL is empty, it
 * instead starts AppPolicyActivity and sets that activity's static callBack, so confirming there
 * clicks this dialog's confirm button. Cancel records refusal, dismisses and calls the
 * application's exit(). BACK and outside touches do nothing, and confirm behavior comes from
 * setConfirmListener.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.PrefStore;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.AppPolicyActivity;
import com.dalterex.app.ui.activity.SplashActivity;
import com.dalterex.app.ui.utils.ActivityUtils;
import com.dalterex.app.ui.utils.DensityUtils;

import link.ClickableLinkSpan;

import span.SpanStyles;
import span.SpanTextHelper;

import util.StringUtils;

public class PrivacyDialog extends CommonDialog {
    public static final String TAG = "PrivacyDialog";

    public TextView privacyText, cancelButton, confirmButton;
    public View contentView;

    public PrivacyDialog(Context context) {
        super(context, TAG);
        // Together with onKeyBack, this leaves the buttons as the only way to close the dialog.
        setCanceledOnTouchOutside(false);
        initView();
        bindListeners();
    }

    public final void bindListeners() {
        cancelButton.setOnClickListener(this::onCancelClicked);
        setOnKeyListener(PrivacyDialog::onKeyBack);
    }

    private void onCancelClicked(View view) {
        // Refusal is written under SplashActivity's key before dismissing, and exit() runs last.
        PrefStore.put(SplashActivity.POLICY_AGREE_KEY, Boolean.FALSE);
        dismiss();
        MyApplication.getInstance().exit();
    }

    public final void initView() {

        contentView = View.inflate(mContext, R.layout.dialog_privacy_layout, null);
        // An empty URL resource makes the matching link fall back to AppPolicyActivity instead of
        // openUrl.
        final String ucenterText = mContext.getString(R.string.user_service_url);
        final String treatyUrl = mContext.getString(R.string.privacy_url);

        DisplayMetrics metrics = DensityUtils.getDisplayMetrics(mContext);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        final double dialogW = 0.85;
        // The shorter screen side is scaled by 0.85 in both orientations. For example, portrait
        // 1080x1920 and landscape 1920x1080 both give 918 px.
        if(width > height) {
            width = (int) (height * dialogW);
        }else{
            width = (int) (width * dialogW);
        }

        setContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        // These lookups work only after setContentView above.
        privacyText = (TextView) findViewById(R.id.privacy_content);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);

        // Caps the text at 60% of screen height, e.g. 1152 px on a 1920 px tall screen.
        // LinkMovementMethod below also scrolls, so longer text stays reachable.
        privacyText.setMaxHeight((int) (metrics.heightPixels * 0.6));
        ClickableLinkSpan userCenterSpan = new ClickableLinkSpan() {

            @Override
            public void onClick(View arg0) {
                if(StringUtils.isEmpty(ucenterText)) {
                    Intent intent = new Intent(mContext, AppPolicyActivity.class);
                    // fromWhere is set to 0 on this span and to 1 on the policy span below, and is
                    // passed on to AppPolicyActivity.
                    intent.putExtra("from_where", fromWhere);
                    mContext.startActivity(intent);
                    // The callback is static and is set after starting the activity. When it
                    // fires, it clicks confirmButton and runs whatever setConfirmListener
                    // installed.
                    AppPolicyActivity.callBack = data -> onPolicyConfirmed(data);
                } else {
                    ActivityUtils.openUrl(mContext, ucenterText);
                }
            }

            private Object onPolicyConfirmed(Object data) {
                confirmButton.callOnClick();
                return null;
            }};
        userCenterSpan.setLinkColor(ContextCompat.getColor(getContext(), R.color.color_font_link));
        userCenterSpan.setUnderline(true);
        userCenterSpan.fromWhere = 0;

        SpannableString spanableInfo = new SpannableString(mContext.getString(R.string.app_service_text));
        // The span covers the whole string, so the entire label is tappable.
        spanableInfo.setSpan(userCenterSpan, 0,
                spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableLinkSpan treatySpan = new ClickableLinkSpan() {

            @Override
            public void onClick(View arg0) {
                if(StringUtils.isEmpty(treatyUrl)) {
                    Intent intent = new Intent(mContext, AppPolicyActivity.class);
                    intent.putExtra("from_where", fromWhere);
                    mContext.startActivity(intent);
                    AppPolicyActivity.callBack = data -> onPolicyConfirmed(data);
                } else {
                    ActivityUtils.openUrl(mContext, treatyUrl);
                }
            }

            private Object onPolicyConfirmed(Object data) {
                confirmButton.callOnClick();
                return null;
            }
        };
        treatySpan.setLinkColor(ContextCompat.getColor(getContext(), R.color.color_font_link));
        treatySpan.setUnderline(true);
        treatySpan.fromWhere = 1;
        SpannableString treatyText = new SpannableString(mContext.getString(R.string.app_treaty_text));
        treatyText.setSpan(treatySpan, 0,
                treatyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        String text1 = getContext().getString(R.string.content_privacy_policy_1);
        String text11 = getContext().getString(R.string.content_privacy_policy_1_1);
        String text12 = getContext().getString(R.string.content_privacy_policy_1_2);
        SpannableString spanString1 = SpanTextHelper.build(text1,
                new SpanStyles.StyleBuilder().typeface(Typeface.DEFAULT_BOLD).build(),
                text11, text12);
        // setText replaces any earlier content. Everything after this point is appended in display
        // order.
        privacyText.setText(spanString1);

        // The service link and its space-padded connector appear only together. Without them, the
        // lead runs straight into the policy link.
        if(!StringUtils.isEmpty(ucenterText)) {
            privacyText.append(spanableInfo);
            privacyText.append(" "+mContext.getString(R.string.app_and_text)+" ");
        }
        privacyText.append(treatyText);
        privacyText.append(mContext.getString(R.string.content_privacy_policy_3));

        // Without LinkMovementMethod the ClickableLinkSpans would not respond to taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setLongClickable(false);
    }

    /**
     * Returns true for BACK on both down and up events, which consumes it. Any other key returns
     * false.
     */
    public static boolean onKeyBack(DialogInterface dialog, int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return false;
    }

    /**
     * The confirm button gets its handler only here. The AppPolicyActivity callback triggers this
     * same handler.
     */
    public void setConfirmListener(View.OnClickListener listener){
        confirmButton.setOnClickListener(listener);
    }

}
