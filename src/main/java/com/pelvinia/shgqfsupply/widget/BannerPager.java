/*
 * Adds nothing to ViewPager beyond its two constructors; the attribute one lets layouts inflate
 * it.
 */
package com.pelvinia.shgqfsupply.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for the banner on the goods manager screen.
 */
public class BannerPager extends ViewPager {

    public BannerPager(Context context) {
        super(context);
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
