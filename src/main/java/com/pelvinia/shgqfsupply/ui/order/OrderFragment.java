/*
 * Shows the logged-in user's orders as a paged list that reloads on pull-down and fetches the next
 * page on pull-up. initView sets up the list and adapter and loads the first page. Both pull
 * handlers adjust the page counter `begin` and call getList, which posts the user id, page and
 * page size. The reply callback then replaces or extends the adapter's rows. `begin` and
 * `isRequesting` are shared between the pull handlers and the asynchronous callbacks, which step
 * `begin` back when a page fails or comes back empty. Tapping a row opens OrderInfoActivity for
 * that order.
 */
package com.pelvinia.shgqfsupply.ui.order;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.adapter.OrderAdapter;
import com.pelvinia.shgqfsupply.model.beans.OrderObj;
import com.pelvinia.shgqfsupply.model.common.Constants;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.HomeActivity;
import com.pelvinia.shgqfsupply.ui.common.BaseFragment;
import com.pelvinia.shgqfsupply.util.IntentUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class OrderFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener {

    private OrderAdapter adapter;
    private PullToRefreshListView lv_orders;
    /**
     * Page index sent to the server, starting at 0. Pull-up raises it by one, and it is lowered
     * again whenever that page adds no rows, so the next pull-up asks for the same page.
     */
    private int begin = 0;
    /**
     * Set just before a post and cleared by the reply that is still current. While it is set, only
     * pull-ups are held back.
     */
    private boolean isRequesting = false;

    public OrderFragment() {
        super(R.layout.frg_order);
    }

    @Override
    protected void initView() {
        titleTv.setText("订单中心");
        leftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the drawer needs the host activity to be HomeActivity; under any other
                // host this cast throws ClassCastException.
                HomeActivity homeActivity = (HomeActivity) getActivity();
                homeActivity.drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        lv_orders = (PullToRefreshListView) rootView.findViewById(R.id.lv_order);
        // The adapter starts empty and is filled only by getList's callback.
        adapter = new OrderAdapter(new ArrayList<OrderObj>(), getActivity());
        lv_orders.setAdapter(adapter);
        lv_orders.setOnRefreshListener(this);
        lv_orders.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lv_orders.setOnItemClickListener(this);
        lv_orders.getRefreshableView().setHeaderDividersEnabled(false);
        // Turns off divider lines next to the inner ListView's header and footer views.
        lv_orders.getRefreshableView().setFooterDividersEnabled(false);
        // First load runs with begin still 0, so its reply takes the replace-the-list path.
        getList();
    }

    public void doClick(View view) {
        switch (view.getId()){

        }
    }

    public void getList() {
        // While a request is running, no pull-up is sent and its increment is undone. A pull-down
        // is always sent.
        if (isRequesting && begin != 0) {
            begin--;
        } else {
            isRequesting = true;
            // A reply is dropped once a pull-down has asked for page 0 since.
            final int page = begin;
            AjaxParams params = new AjaxParams();
            params.put("userid", ProjectApplication.getUserData().getUserid());
            // begin goes up by one per pull-up, so it counts pages, not rows; count is the page
            // size.
            params.put("begin", begin + "");
            params.put("count", Constants.COUNT + "");
            Log.v("params", params.getParamString());
            FinalHttpFactory.getFinalHttp().post(ProjectUrl.GET_ORDER_LIST, params, new ProjectAjaxCallBack("",
                    getActivity(), false) {

                @Override
                public void onSuccess(Object o) {
                    super.onSuccess(o);
                    if (page != begin) {
                        return;
                    }
                    String str = (String) o;
                    Log.v("result", str);
                    JSONObject object = NetUtil.getJsonObject(str);
                    Gson g = new Gson();

                    // Cleared before the status check, so a reply that carries a server error also
                    // lets pull-ups through again.
                    isRequesting = false;
                    if (NetUtil.getStatus(object)) {
                        ArrayList<OrderObj> temp = g.fromJson(object.optString("data"), new TypeToken<ArrayList<OrderObj>>() {
                        }.getType());
                        if (null != temp && !temp.isEmpty()) {
                            // Page 0 replaces all rows and later pages append. For example, after
                            // pages 0 and 1 are shown, a pull-down leaves only the fresh page 0.
                            if (begin == 0) {
                                adapter.clean();
                                adapter.addAll(temp);
                            } else {
                                adapter.addAll(temp);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page empties the list.
                            if (begin == 0) {
                                adapter.clean();
                            }
                            // Example: if page 3 comes back empty, begin drops to 2, so the next
                            // pull-up asks for page 3 again.
                            if (begin > 0) {
                                begin--;
                            }
                        }
                    } else {
                        ToastUtil.showToast(object.optString("errorMsg"));
                        // A server error message is shown, and begin steps back by one page but
                        // never below 0.
                        begin = begin == 0 ? 0 : --begin;
                    }
                    // Stops the refresh indicator on every reply that was not dropped as stale.
                    lv_orders.onRefreshComplete();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    if (page != begin) {
                        return;
                    }
                    lv_orders.onRefreshComplete();
                    // A network failure rolls back the page just like a server error.
                    begin = begin == 0 ? 0 : --begin;
                    isRequesting = false;
                }
            });
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        begin = 0;
        getList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        begin++;
        getList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions also count the list's header views, so they are subtracted to get the
        // adapter index. With one header, position 1 maps to item 0.
        OrderObj obj = (OrderObj) adapter.getItem(position - lv_orders.getRefreshableView().getHeaderViewsCount());
        Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
        // The order id travels as the "data" extra, which OrderInfoActivity.getData reads back.
        intent.putExtra("data", obj.getId());
        IntentUtil.startIntent(intent);
    }

}
