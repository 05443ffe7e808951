/*
 * ViewPager that ignores touch input while paging is disabled: both touch hooks return false, so
 * the pager neither swipes nor steals touches from its pages' children.
 */
package com.jalrera.starcke.customwidgits;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose touch swipes can be switched off; setCurrentItem still changes the page.
 */
public class NoSwipePager extends ViewPager {

    private boolean isPagingEnabled = true;

    public NoSwipePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean isPagingEnabled) {
        this.isPagingEnabled = isPagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuit: super is not called at all when disabled, so the pager starts no drag.
        return isPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isPagingEnabled && super.onInterceptTouchEvent(event);
    }
}
