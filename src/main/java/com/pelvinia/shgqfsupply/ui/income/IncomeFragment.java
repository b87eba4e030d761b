/*
 * Fetches the current user's income figures from the server once the view is built and shows them
 * in two labels. The figure kept in `balance` is what the pay-out button checks before starting
 * PayOutActivity. That activity gets the figure as a float extra and is started for a result with
 * `GET_CASH`. When it returns RESULT_OK, the figures are fetched again. The network callback and
 * the click handler share the `balance` string.
 */
package com.pelvinia.shgqfsupply.ui.income;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.IncomeObj;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.HomeActivity;
import com.pelvinia.shgqfsupply.ui.common.BaseFragment;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 我的收入
 */
public class IncomeFragment extends BaseFragment {
	/**
	 * Request code for PayOutActivity; onActivityResult refreshes only when a result carries this
	 * code.
	 */
	private int GET_CASH = 11;

	public IncomeFragment() {
		super(R.layout.frg_income);
	}

	private TextView tv_balance;
	private TextView tv_total;

	@Override
	protected void initView() {
		titleTv.setText("我的收入");
		leftIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires the host to be HomeActivity; any other host throws
				// ClassCastException on tap.
				HomeActivity activity = ((HomeActivity) getActivity());
				activity.drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		tv_balance = (TextView) rootView.findViewById(R.id.tv_balance);
		tv_total = (TextView) rootView.findViewById(R.id.tv_total);

		leftIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity activity = ((HomeActivity) getActivity());
				activity.drawerLayout.openDrawer(Gravity.LEFT);
			}
		});

		// The request runs after both labels are looked up, because its callback writes to them.
		getIncome();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == GET_CASH)
				getIncome();
		}
	}

	public void doClick(View view) {
		switch (view.getId()) {
			case R.id.btn_pay:
				Intent intent = new Intent(getActivity(), PayOutActivity.class);
				float bal;
				try {
					// the balance is still null until the income request has answered
					bal = balance != null ? Float.parseFloat(balance) : 0;
				} catch (NumberFormatException e) {
					e.printStackTrace();
					bal = 0;
				}
				// A missing, unparsable, zero or negative figure ends here with bal <= 0; for
				// example "abc" becomes 0, so a toast is shown and no activity starts.
				if (bal > 0) {
					intent.putExtra("data", bal);
					startActivityForResult(intent, GET_CASH);
				} else
					ToastUtil.showToast("余额不足 不能提现");


				break;

		}
	}


	/**
	 * Text of the last successfully received figure; null until the first income response with a
	 * status of true arrives.
	 */
	private String balance;

	/**
	 * Posts the user id to MY_INCOME. On a true status it parses the "data" object into IncomeObj
	 * and fills the labels; otherwise it toasts the server's errorMsg.
	 */
	public void getIncome() {
		AjaxParams params = new AjaxParams();
		String id = ProjectApplication.getUserData().getUserid();
		params.put("userid",id );
		Log.v("params",params.getParamString());
		FinalHttpFactory.getFinalHttp().post(ProjectUrl.MY_INCOME,//请求路径
				params,
				new ProjectAjaxCallBack("", getActivity(), true) {
					@Override
					public void onSuccess(Object response) {
						super.onSuccess(response);

						String result = (String) response;
						Log.v("result", result);
						JSONObject json = NetUtil.getJsonObject(result);
						Gson gson = new Gson();
						if (NetUtil.getStatus(json)) {
							IncomeObj obj = gson.fromJson(json.optString("data"),
									new TypeToken<IncomeObj>() {
									}.getType());
							if (obj != null) {
								// The stored figure is the income value, the same one shown in
								// tv_total.
								balance = obj.getIncome();
								tv_total.setText("￥" + obj.getIncome());
								tv_balance.setText("￥" + obj.getExpenditure());
							}
						} else {
							ToastUtil.showToast(json.optString("errorMsg"));
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
}
