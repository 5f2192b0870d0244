package com.dalterex.app.ui.activity.fragment.abs;

import android.view.View;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentManager;

import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * A fragment a screen shows over its content (the camera settings' pages); goBack asks the
 * screen to close it.
 */
public class AbsFragment extends BaseFragment {

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setHostActivity(BaseActivity activity) {
        setActivity(activity);
    }

    public void goBack() {
        ((AbsActionbarActivity) activity).onFragmentClose(this);
    }

    /** When the closing animation ends, the fragment area is hidden and its fragment popped. */
    public static class BackStackListener implements Animation.AnimationListener {
        public final FragmentManager fragmentManager;
        public final View container;

        public BackStackListener(FragmentManager fragmentManager, View container) {
            this.fragmentManager = fragmentManager;
            this.container = container;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            container.setVisibility(View.GONE);
            fragmentManager.popBackStack();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
