package com.android.filecache.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that images from the network or the file cache are loaded into. */
public class VNetworkImageView extends ImageView {

    public VNetworkImageView(Context context) {
        super(context);
    }

    public VNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
