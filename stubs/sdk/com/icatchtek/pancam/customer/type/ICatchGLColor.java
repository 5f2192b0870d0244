// Stand-in for the iCatch camera SDK (not served by any registry): a renderer's background colour.
package com.icatchtek.pancam.customer.type;

public class ICatchGLColor {
    public static final ICatchGLColor BLACK = new ICatchGLColor(0xFF000000);

    public final int argb;

    public ICatchGLColor(int argb) {
        this.argb = argb;
    }
}
