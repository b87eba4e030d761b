/*
 * Collects the bank, holder name, card number and amount for a withdrawal and checks the amount
 * against the figure passed in by the caller. It then posts the form to GET_CASH. On a true status
 * it sets RESULT_OK and finishes, which makes IncomeFragment reload its figures.
 */
package com.pelvinia.shgqfsupply.ui.income;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.common.BaseActivity;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class PayOutActivity extends BaseActivity {
	private float balance;

	public PayOutActivity() {
		super(R.layout.act_pay_out);
	}

	@Override
	protected void getData() {
		// Defaults to 0 when the "data" extra is absent; any positive amount then fails the check
		// in doClick.
		balance = getIntent().getFloatExtra("data",0);
	}

	private EditText et_bank;
	private EditText et_name;
	private EditText et_card;
	private EditText et_count;

	@Override
	protected void initView() {
		titleTv.setText("支付转出");
		et_bank = (EditText) findViewById(R.id.et_bank);
		et_name = (EditText) findViewById(R.id.et_name);
		et_card = (EditText) findViewById(R.id.et_card);
		et_count = (EditText) findViewById(R.id.et_count);
	}

	public void doClick(View view) {
		switch (view.getId()) {
			case R.id.btn_sure:
				// Fields are checked in the order card, bank, name, amount, and only the first
				// empty one is reported.
				if (TextUtils.isEmpty(et_card.getText().toString())) {
					ToastUtil.showToast("请填写卡号");
				} else if (TextUtils.isEmpty(et_bank.getText().toString())) {
					ToastUtil.showToast("请填写开户银行");
				} else if (TextUtils.isEmpty(et_name.getText().toString())) {
					ToastUtil.showToast("请填写姓名");
				} else if (TextUtils.isEmpty(et_count.getText().toString())) {
					ToastUtil.showToast("请填写提现金额");
				} else {
					float value;
					try {
						value = Float.parseFloat(et_count.getText().toString());
					} catch (NumberFormatException e) {
						e.printStackTrace();
						// Unparsable text such as "1.2.3" becomes 0 and is rejected by the value
						// <= 0 branch.
						value = 0;
					}
					// An amount equal to the figure passes; with 50.0 passed in, the input "50"
					// goes on to commit.
					if (value>balance) {
						ToastUtil.showToast("余额不足");
					} else if (value <= 0) {
						ToastUtil.showToast("请填写正确的提现金额");
					} else {
						commit();
					}

				}

				break;

		}
	}


	/**
	 * Sends the raw text of each field rather than the parsed float, so "050" is posted as typed.
	 */
	public void commit() {
		AjaxParams params = new AjaxParams();
		// 设置请求的参数
		String id = ProjectApplication.getUserData().getUserid();
		params.put("userid",id );
		params.put("je", et_count.getText().toString());
		params.put("yhk", et_card.getText().toString());
		params.put("hm", et_name.getText().toString());
		params.put("khh", et_bank.getText().toString());

		Log.v("url", ProjectUrl.LOGIN);
		FinalHttpFactory.getFinalHttp().post(ProjectUrl.GET_CASH,//请求路径
				params,
				new ProjectAjaxCallBack("", this, true) {
					@Override
					public void onSuccess(Object response) {
						super.onSuccess(response);

						String result = (String) response;
						Log.v("result", result);
						JSONObject json = NetUtil.getJsonObject(result);
						if (NetUtil.getStatus(json)) {
							// The result must be set before finish() for the caller to see
							// RESULT_OK.
							setResult(RESULT_OK);
							ToastUtil.showToast("提交成功");
							finish();
						} else {
							ToastUtil.showToast(json.optString("errorMsg"));
						}

					}
				});
	}
}
