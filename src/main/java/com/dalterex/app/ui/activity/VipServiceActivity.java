/*
 * Builds a plain vertical layout in code with two tappable lines. The first shows the service mail
 * address, and a tap starts a mail to it through ActivityUtils.sendEmail. The second shows the
 * chat line's label, and a tap opens its link.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.utils.ActivityUtils;

/** The VIP (after-sales) service: its mail address and its chat line (app_email, app_link_url_0). */
public class VipServiceActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.me_row_vip);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView email = new TextView(this);
        email.setText(getString(R.string.app_email));
        email.setOnClickListener(v -> ActivityUtils.sendEmail(this, getString(R.string.app_email)));
        TextView line = new TextView(this);
        line.setText(getString(R.string.app_link_value_0));
        // The label that is shown (app_link_value_0) and the address that is opened
        // (app_link_url_0) are separate strings, and the view intent goes to whichever app handles
        // that link.
        line.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_link_url_0)))));
        content.addView(email);
        content.addView(line);
        setContentView(content);
    }
}
