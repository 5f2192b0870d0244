package com.dalterex.app.ui.widget.photoviewer;

import android.content.Context;
import android.util.AttributeSet;

import com.dalterex.app.ui.widget.viewpager.MyViewPager;

/** A ViewPager whose paging can be turned off, so a zoomed photo pans instead. */
public class PhotoViewPager extends MyViewPager {

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
