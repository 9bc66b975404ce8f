/*
 * Builds a plain native-ad view in code. The constructor stacks three text views in a vertical
 * column, setStyles paints the background and text colours from NativeAdStyles, and setNativeAd
 * fills the three texts from a NativeAd.
 */
package com.elbelio.smartremote.rokuremote.nativeTemplate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

import ads.NativeAdStyles;

/**
 * Shows a native ad's headline, body and call to action, one under the other.
 */
public class TemplateView extends FrameLayout {
    private final TextView headline;
    private final TextView body;
    private final TextView callToAction;

    /**
     * The children are created here rather than inflated, so a layout that declares this view uses
     * this two-argument constructor and needs no layout file of its own.
     */
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        headline = new TextView(context);
        body = new TextView(context);
        callToAction = new TextView(context);
        column.addView(headline);
        column.addView(body);
        column.addView(callToAction);
        addView(column);
    }

    /**
     * setStyles and setNativeAd touch separate properties, so they can be called in either order.
     */
    public void setStyles(NativeAdStyles styles) {
        setBackgroundColor(styles.backgroundColor);
        headline.setTextColor(styles.textColor);
        body.setTextColor(styles.textColor);
        callToAction.setTextColor(styles.textColor);
    }

    public void setNativeAd(NativeAd nativeAd) {
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        callToAction.setText(nativeAd.getCallToAction());
    }
}
