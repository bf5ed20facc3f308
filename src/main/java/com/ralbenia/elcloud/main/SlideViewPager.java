package com.ralbenia.elcloud.main;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The slide view's pager: page changes can be animated, and pages beside the current one can be
 * faded by a factor of their distance from it.
 */
public class SlideViewPager extends ViewPager {
    public boolean animationEnabled = true;
    public boolean fadeEnabled = false;
    public float fadeFactor = 0f;

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, (page, position) ->
                page.setAlpha(fadeEnabled ? Math.max(0f, 1f - fadeFactor * Math.abs(position)) : 1f));
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setFadeFactor(float factor) {
        fadeFactor = factor;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, animationEnabled);
    }
}
