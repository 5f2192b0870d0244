package com.dalterex.app.ui.widget.dialogs;

import androidx.fragment.app.DialogFragment;

/** Base of the app's full-screen dialog steps (the firmware download and install dialogs). */
public class AbsDialogFragment extends DialogFragment {
}
