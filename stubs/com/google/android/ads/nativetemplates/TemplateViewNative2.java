// Stand-in for the Google native ad templates view: a plain container; it loads no ads.
// The app's layout supplies its children (shimmer_view_container, reladview) and toggles them.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateViewNative2 extends FrameLayout {

    private NativeAd nativeAd;

    public TemplateViewNative2(Context context) {
        super(context);
    }

    public TemplateViewNative2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
