/*
 * A ParallaxScrollView that reports zero top and bottom fading-edge strength on devices below
 * Honeycomb while its flag is set, and defers to the parent otherwise. The three constructors pass
 * straight through, so the view can be created in code or inflated from XML with or without a
 * style.
 */
package com.welvevan.cyprustimes.utils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.nirhart.parallaxscroll.views.ParallaxScrollView;

public class ObservableScrollView extends ParallaxScrollView {

    public static final String TAG = "ObservableScrollView";

    /**
     * Nothing in this class changes the flag, so in practice only the API level decides the result
     * below.
     */
    private boolean mDisableEdgeEffects = true;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // A strength of 0 means no fade is drawn at this edge.
        if (mDisableEdgeEffects && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 0.0f;
        } else {
            return super.getTopFadingEdgeStrength();
        }
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        if (mDisableEdgeEffects && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 0.0f;
        } else {
            return super.getBottomFadingEdgeStrength();
        }
    }
}
