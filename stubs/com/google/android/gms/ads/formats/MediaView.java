/*
 * Stand-in for the AdMob SDK's com.google.android.gms.ads.formats.MediaView (pre-20), which cannot be had
 * here: the frame a native ad's media would fill. The plain ads have no media, so it stays empty.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
