// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): NativeExpressAdView.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Ad slot: a type only, no ad is ever loaded or shown. */
public class NativeExpressAdView extends View {

    public NativeExpressAdView(Context context) {
        this(context, null);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }
}
