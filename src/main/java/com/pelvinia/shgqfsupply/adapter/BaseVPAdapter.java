/*
 * Holds the page data, context and click listener for pager adapters, and supplies the view-as-key
 * half of PagerAdapter: isViewFromObject compares by identity and destroyItem detaches the key
 * view.
 */
package com.pelvinia.shgqfsupply.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Base of the pager adapters: subclasses give getCount and instantiateItem, which must add the
 * page view to the container and return it as the page key.
 */
public abstract class BaseVPAdapter<T> extends PagerAdapter {

    protected ArrayList<T> mList;
    protected Context mContext;
    protected OnCustomListener listener;

    public BaseVPAdapter(ArrayList<T> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    public void setListener(OnCustomListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because every key returned by instantiateItem is the page view itself.
        container.removeView((View) object);
    }
}
