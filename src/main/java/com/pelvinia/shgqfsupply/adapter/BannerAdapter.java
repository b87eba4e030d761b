/*
 * ViewPager adapter over a list of views that fakes endless paging by reporting far more pages
 * than there are items. Each page is a new full-size ImageView showing the app icon. A click on a
 * page is passed to the listener with the page number wrapped back into the list's index range.
 */
package com.pelvinia.shgqfsupply.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.util.GetResourceUtil;

import java.util.ArrayList;

public class BannerAdapter extends BaseVPAdapter<View> {

    @SuppressWarnings("unchecked")
    public BannerAdapter(ArrayList<View> list, Context context) {
        super(list, context);
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 pages, and a single item gives 1 page so that it does not
        // loop. Two or more items give 10000 pages.
        int count = 0;
        if (mList != null && mList.size() != 0) {
            count = mList.size() == 1 ? 1 : 10000;
        }
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView iv = new ImageView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iv.setLayoutParams(params);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The page number is wrapped to a list index; with 3 items, page 7 reports 7 %
                    // 3 = 1.
                    listener.onCustomerListener(iv, position % mList.size());
                }
            }
        });

        //------加载默认图
        iv.setImageDrawable(GetResourceUtil.getDrawable(R.drawable.app_icon));
        // The new ImageView is added to the pager and returned as the key for this page.
        container.addView(iv);
        return iv;
    }

}
