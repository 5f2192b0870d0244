package com.dalterex.app.ui.activity.abs;

import com.dalterex.app.ui.activity.fragment.abs.BaseFragment;

/**
 * A screen under the app's action bar that can show fragments over its content, with the
 * animations it swaps them with and the hooks its fragments call.
 */
public class AbsActionbarActivity extends BaseActivity {

    public int getFragmentEnterAnim() {
        return android.R.anim.slide_in_left;
    }

    public int getFragmentExitAnim() {
        return android.R.anim.slide_out_right;
    }

    public int getContentEnterAnim() {
        return android.R.anim.fade_in;
    }

    public int getContentExitAnim() {
        return android.R.anim.fade_out;
    }

    /** A fragment shown over the content asks to be closed. */
    public void onFragmentClose(BaseFragment fragment) {
        onBackPressed();
    }

    /** A fragment asks the screen to reload what it shows. */
    public void onReloadRequested() {
    }
}
