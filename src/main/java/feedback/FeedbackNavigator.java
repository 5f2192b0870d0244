package feedback;

import android.content.Context;
import android.content.Intent;

import com.dalterex.app.ui.activity.AppFeedbackActivity;

/**
 * Opens the feedback form for an issue type. Type 1 is the suggestion form (catalog 1), every
 * other type an issue report (catalog 0).
 */
public class FeedbackNavigator {

    public static void open(Context context, int type) {
        Intent intent = new Intent(context, AppFeedbackActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("catalog", type == 1 ? 1 : 0);
        context.startActivity(intent);
    }
}
