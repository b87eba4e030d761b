/*
 * Shows a paged, pull-to-refresh list of goods for the current user and opens a detail screen for
 * a tapped item. initView builds an empty adapter and loads the first page. A pull-down resets
 * begin to 0 and a pull-up raises it by one; both then go through getGoods, which posts begin,
 * userid and count and fills the adapter in its callback. begin and isRequesting are shared by the
 * pull handlers and the callbacks. A refused, failed or empty later page steps begin back, and a
 * reply whose page no longer matches begin is ignored.
 */
package com.pelvinia.shgqfsupply.ui.plentybuy;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.adapter.MainAdapter;
import com.pelvinia.shgqfsupply.model.beans.PlentyGoods;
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

public class GoodsListFragment extends BaseFragment implements OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {

	/**
	 * Page index sent to the server as begin. Page 0 is the first page, and a successful reply for
	 * it replaces the list instead of appending to it.
	 */
	private int begin = 0;

	private MainAdapter adapter;
	private PullToRefreshListView lv_main;
	/**
	 * Set when getGoods sends a request and cleared only by a reply or failure for the current
	 * page. A reply dropped as stale leaves it set for the newer request to clear.
	 */
	private boolean isRequesting = false;

	public GoodsListFragment() {
		super(R.layout.frg_goods_list);
	}

	@Override protected void initView() {

		titleTv.setText("商品列表");
		leftIv.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Assumes the host activity is HomeActivity; the cast fails in any other activity.
				HomeActivity homeActivity = (HomeActivity) getActivity();
				homeActivity.drawerLayout.openDrawer(Gravity.LEFT);
			}
		});

		lv_main = (PullToRefreshListView) rootView.findViewById(R.id.lv_main);
		lv_main.setOverScrollMode(PullToRefreshBase.OVER_SCROLL_NEVER);

		// Starts empty; rows arrive only through getGoods callbacks.
		adapter = new MainAdapter(new ArrayList<PlentyGoods>(), getActivity());

		lv_main.setAdapter(adapter);
		lv_main.setOnRefreshListener(this);

		lv_main.setOnItemClickListener(this);
		// First load goes out with begin still at its initial 0.
		getGoods();
	}

	public void getGoods() {

		// Only one pull-up runs at a time. A pull-up that lands here has already raised begin, so
		// that step is undone here. begin never drops below 0. A pull-down is always sent.
		if (isRequesting && begin != 0) {
			begin--;
			return;
		}
		isRequesting = true;
		// A reply is dropped once a pull-down has asked for page 0 since.
		final int page = begin;

		AjaxParams params = new AjaxParams();
		params.put("begin", begin + "");
		params.put("userid", ProjectApplication.getUserData().getUserid());
		params.put("count", Constants.COUNT + "");

		FinalHttpFactory.getFinalHttp().post(ProjectUrl.GET_GOODS_BUY_LIST, params,
				new ProjectAjaxCallBack("", getActivity(), false) {
					@Override public void onSuccess(Object o) {
						super.onSuccess(o);
						// Example: a pull-up sends page 3, then a pull-down sets begin to 0 and
						// sends page 0. When the page-3 reply arrives, 3 != 0, so it is skipped
						// without touching the list or isRequesting.
						if (page != begin) {
							return;
						}

						isRequesting = false;

						String str = (String) o;
						Log.v("result", str);

						JSONObject jsonObject = NetUtil.getJsonObject(str);

						// Ends the pull animation whether or not the status is good.
						lv_main.onRefreshComplete();

						if (NetUtil.getStatus(jsonObject)) {
							Gson g = new Gson();
							ArrayList<PlentyGoods> goodsList = g.fromJson(jsonObject.optString("data"),
									new TypeToken<ArrayList<PlentyGoods>>() {}.getType());
							if (goodsList != null && !goodsList.isEmpty()) {
								// Page 0 replaces the rows; any later page is appended below them.
								if (begin == 0) {
									adapter.clean();
								}
								adapter.addAll(goodsList);
								adapter.notifyDataSetChanged();
							} else {
								// An empty first page empties the list. An empty later page steps
								// begin back, so the next pull-up asks for this page again.
								if (begin == 0) {
									adapter.clean();
								}
								if (begin > 0) {
									begin--;
								}
							}
						} else {
							// Error status: the server's message is shown and a later page is
							// stepped back. For example, begin 3 becomes 2, so the next pull-up
							// asks for page 3 again.
							ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
							if (begin > 0) {
								begin--;
							}
						}
					}

					@Override public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (page != begin) {
							return;
						}
						// A transport failure also ends the pull animation and steps a later page
						// back, so the same page is retried on the next pull-up.
						lv_main.onRefreshComplete();
						isRequesting = false;
						if (begin > 0) {
							begin--;
						}
					}
				});
	}

	@Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Because begin is reset before getGoods, the guard there lets this request through even
		// while another is in flight.
		begin = 0;
		getGoods();
	}

	@Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Raised before the request. getGoods or its callbacks step it back if the page is
		// refused, fails or comes back empty.
		begin++;
		getGoods();
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position counts the inner ListView's header views, so they are subtracted to get the
		// adapter index.
		PlentyGoods plentyGoods = (PlentyGoods) adapter.getItem(position - lv_main
				.getRefreshableView().getHeaderViewsCount());

		Intent intent = new Intent(getActivity(), PlentyGoodsDetailActivity.class);

		// Only the product id is passed, under the key data.
		intent.putExtra("data", plentyGoods.getProductId());

		IntentUtil.startIntent(intent);
	}
}
