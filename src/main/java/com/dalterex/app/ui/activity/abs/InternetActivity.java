package com.dalterex.app.ui.activity.abs;

/**
 * A screen that talks to the app's servers (feedback); it has nothing beyond an action-bar screen.
 */
public class InternetActivity extends AbsActionbarActivity {
}
