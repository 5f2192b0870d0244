// Stand-in for the iCatch camera SDK (not served by any registry): the display's pixels per inch,
// for a renderer.
package com.icatchtek.pancam.customer.type;

public class ICatchGLDisplayPPI {
    public final float xdpi;
    public final float ydpi;

    public ICatchGLDisplayPPI(float xdpi, float ydpi) {
        this.xdpi = xdpi;
        this.ydpi = ydpi;
    }
}
