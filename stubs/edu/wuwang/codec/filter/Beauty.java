/* Stand-in for the unserved edu.wuwang.codec camera/recording library: the beauty filter; its
 * level (setFlag) lightens the stand-in preview colour of CameraView. */
package edu.wuwang.codec.filter;

import android.content.res.Resources;

public class Beauty {

    private int flag;

    public Beauty(Resources resources) {
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /** The filter applied to one ARGB colour: each level mixes in 10% white. */
    public int apply(int color) {
        float mix = Math.min(1f, Math.max(0, flag) * 0.1f);
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        r = (int) (r + (255 - r) * mix);
        g = (int) (g + (255 - g) * mix);
        b = (int) (b + (255 - b) * mix);
        return (color & 0xff000000) | (r << 16) | (g << 8) | b;
    }
}
