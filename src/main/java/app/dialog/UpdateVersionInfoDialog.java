/*
 * A dialog that lists version entries as HTML in a scrollable TextView: a heading line and a
 * description for each Version. The constructor stores the context and the list, calls initViews
 * to inflate the layout and find the views, then calls bindData to fill them. The order matters,
 * because bindData uses the views initViews found. Cancel dismisses, BACK and outside touches do
 * nothing, and confirm behavior comes from setConfirmListener.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.update.model.Version;

import java.util.List;

public class UpdateVersionInfoDialog extends CommonDialog {
    public static final String TAG = "UpdateVersionInfoDialog";
    public List<Version> versions;


    public View contentView;
    public TextView titleText;
    public TextView contentText;
    public TextView confirmButton;
    public TextView cancelButton;
    public Context context;



    public UpdateVersionInfoDialog(Context context, List<Version> versions) {
        super(context, R.style.widget_dialog_style, TAG);
        this.context = context;
        this.versions = versions;
        setCanceledOnTouchOutside(false);
        initViews();
        bindData();
    }

    public final void bindData() {
        titleText.setText(context.getString(R.string.update_title_version_info));
        contentText.setText(Html.fromHtml(buildVersionHtml(versions)));
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        cancelButton.setOnClickListener(this::onCancelClicked);
        setOnKeyListener(UpdateVersionInfoDialog::onKeyBack);
    }


    public final void initViews() {
        // LinearLayout.LayoutParams is used because the plain ViewGroup kind has no bottomMargin.
        // The margin comes from the dp_96 dimension.
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) lp).bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_96);
        contentView = View.inflate(context, R.layout.dialog_update_versioninfo_layout, null);
        setContentView(contentView, lp);
        titleText = findViewById(R.id.des_title);
        contentText = findViewById(R.id.dialog_content);
        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton = findViewById(R.id.tv_cancel);
    }

    public final String buildVersionHtml(List<Version> versions){
        StringBuilder sb = new StringBuilder();
        // The color resource is read as a string so it can go straight into the font tag's color
        // attribute.
        String textColor = getContext().getString(R.color.color_font_normal);
        // versions must be non-null. An empty list yields an empty string and blank content.
        for(Version v : versions){
            sb.append("<font color='").append(textColor).append("' size='14px'\"> ");
            // With a second "@@" segment, the heading is that segment, a space and the version:
            // model "A@@B" and version "2.1" give "B 2.1". Without "@@" the heading is just "2.1".
            if(v.model.split("@@").length > 1) {
                sb.append(v.model.split("@@")[1]).append(" ").
                        append(v.version);
            }else {
                sb.append(v.version);
            }
            sb.append("</font><br>");

            sb.append("<font color='").append(textColor).append("' size='14px'\"> ");
            // Raw newlines are collapsed by Html.fromHtml, so they are turned into <br> to keep
            // the line breaks.
            sb.append(v.getShowDesc().replace("\n", "<br>"));
            sb.append("</font><br>");
        }
        return sb.toString();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }
    public static boolean onKeyBack(DialogInterface dialogInterface, int keyCode, KeyEvent event){
        // Consumes BACK on both down and up events, so the key cannot close the dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return false;
    }

    /**
     * 设置取消键可见状态
     */
    public void setCancelVisible(boolean visible){
        // GONE removes the button from the layout entirely rather than leaving a blank space.
        cancelButton.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * No other code in this class attaches a handler to confirmButton.
     */
    public void setConfirmListener(View.OnClickListener confirmListener){
        confirmButton.setOnClickListener(confirmListener);
    }
}
