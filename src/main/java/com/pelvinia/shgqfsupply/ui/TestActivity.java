/*
 * Shows a paged list in a pull-to-refresh list view, fed by a POST request whose JSON answer is
 * parsed with Gson. The first load, pulling down, and tapping the reload view all fetch from
 * offset 0 and replace the adapter's content; reaching the last visible item fetches the next page
 * and appends it. The inherited offset and isUpFresh fields are the shared state: offset holds the
 * next page start, and isUpFresh blocks a second load-more while one is running. The base class
 * supplies the list view field, the reload view, limit, and the loading, error and list display
 * states.
 */
package com.pelvinia.shgqfsupply.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.adapter.BaseHotelListAdapter;
import com.pelvinia.shgqfsupply.model.beans.BaseModel;
import com.pelvinia.shgqfsupply.model.beans.Test;
import com.pelvinia.shgqfsupply.model.beans.TestData;
import com.pelvinia.shgqfsupply.model.common.Constants;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.common.BaseListActivity;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class TestActivity extends BaseListActivity {
    BaseHotelListAdapter baseHotelListAdapter;
    public TestActivity() {
        super(R.layout.test);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initListView();
    }

    protected void initListView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_baselist_lv);
        baseHotelListAdapter = new BaseHotelListAdapter(new ArrayList(), this);
        mPullToRefreshListView.setAdapter(baseHotelListAdapter);
        // Refreshes the header's last-updated label on every touch. Returning false leaves the
        // touch to the list, so pulling still works.
        mPullToRefreshListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("时间");
                return false;
            }
        });
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getListPost(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // isUpFresh stays true until that request succeeds or fails, so repeated last-item
                // callbacks while it runs start no second request.
                if (!isUpFresh) {
                    isUpFresh = true;
                    getListPost(true);
                }
            }
        });
        reloadLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListPost(false);
            }
        });
        getListPost(false);
    }

    /**
     * isLoadMore picks the mode. false resets offset to 0 and, on success, replaces the list; true
     * keeps the current offset and appends.
     */
    private void getListPost(final boolean isLoadMore) {
        if (!isLoadMore) {
            offset = 0;
        }
        AjaxParams params = new AjaxParams();
        params.put("type", "choice");
        params.put("limit", "" + limit);
        params.put("offset", "" + offset);
        FinalHttpFactory.getFinalHttp().post("http://api.hotel.example/hotel/list", params, new ProjectAjaxCallBack("", null, false) {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A failed first page shows the error state. A failed load-more only clears the
                // flag, which keeps the list and lets the next last-item event retry.
                if (!isLoadMore) {
                    setErrorContent();
                } else {
                    isUpFresh = false;
                }
            }

            @Override
            public void onSuccess(Object o){
                super.onSuccess(o);
                showTheList();
                // Offset moves by Constants.COUNT per success, not by limit or by how many items
                // came back. Two successes give offset 20 even if the second page was empty. It
                // also moves before parsing.
                offset += Constants.COUNT;
                Gson gson = new Gson();
                Type t = new TypeToken<BaseModel<TestData>>() {}.getType();
                BaseModel<TestData> baseModel = gson.fromJson(o.toString(), t);
                // An answer without data, as an error reply, counts as an empty page; the list
                // inside the data may be null or empty too.
                final ArrayList<Test> testList = baseModel.getData() == null ? null : (ArrayList) baseModel.getData().getList();
                if (testList == null || testList.size() == 0) {
                    ToastUtil.showToast("已无数据");
                }
                // A refresh clears the old items before the new ones are added, so a refresh that
                // returns nothing leaves the list empty. Only the refresh path ends the pull
                // animation, since load-more never starts one.
                if (!isLoadMore) {
                    mPullToRefreshListView.onRefreshComplete();
                    baseHotelListAdapter.clean();
                } else {
                    isUpFresh = false;
                }
                if (testList != null) {
                    for (int i = 0; i < testList.size(); i++) {
                        baseHotelListAdapter.add(testList.get(i));
                    }
                }
                // One notify after all adds redraws the list once per page instead of once per
                // item.
                baseHotelListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading state appears only for a first-page request over an empty list.
                // Pulling down over existing items keeps them visible while the request runs.
                if (!isLoadMore && baseHotelListAdapter.getCount() == 0) {
                    setLoadingContent();
                }
            }
        });
    }

}
