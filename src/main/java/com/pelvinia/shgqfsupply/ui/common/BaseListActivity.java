/*
 * Base for list screens that swap between a pull-to-refresh list, a loading layout and a reload
 * layout inside the subclass's layout. onCreate looks up the three views after the parent's
 * onCreate, and setLoadingContent, setErrorContent and showTheList each leave exactly one of them
 * visible. getData and initView are empty defaults that subclasses override.
 */
package com.pelvinia.shgqfsupply.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.common.Constants;

public class BaseListActivity extends BaseActivity {
    protected PullToRefreshListView mPullToRefreshListView;

    /**
     * Data
     * */
    protected int offset = 0;
    protected int limit = Constants.COUNT;
    protected boolean isUpFresh = false;

    /**
     * 加载中相关
     * */
    protected RelativeLayout reloadLy;
    protected RelativeLayout loadingLy;

    public BaseListActivity(int layoutId) {
        super(layoutId);
    }

    public BaseListActivity(int layoutId, boolean mHasTitle) {
        super(layoutId ,mHasTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are assigned only after super.onCreate returns, so they are still null during
        // anything that call runs.
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_baselist_lv);
        reloadLy = (RelativeLayout) findViewById(R.id.common_progressbar_reload);
        loadingLy = (RelativeLayout) findViewById(R.id.common_progressbar_loading);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView() {

    }

    protected void setErrorContent(){
        // GONE rather than INVISIBLE frees the hidden views' space, so the visible one fills the
        // area.
        mPullToRefreshListView.setVisibility(View.GONE);
        reloadLy.setVisibility(View.VISIBLE);
        loadingLy.setVisibility(View.GONE);
    }

    protected void setLoadingContent(){
        mPullToRefreshListView.setVisibility(View.GONE);
        reloadLy.setVisibility(View.GONE);
        loadingLy.setVisibility(View.VISIBLE);
    }

    protected void showTheList(){
        mPullToRefreshListView.setVisibility(View.VISIBLE);
        reloadLy.setVisibility(View.GONE);
        loadingLy.setVisibility(View.GONE);
    }
}
