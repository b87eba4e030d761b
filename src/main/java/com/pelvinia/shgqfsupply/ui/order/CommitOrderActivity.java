/*
 * Turns a cart list passed in the intent into an order. The user picks pickup or delivery, then
 * the order is submitted. On success a payment URL is requested and opened in an ACTION_VIEW
 * intent. The chosen mode is held only in the visibility of `ll_get`; visible means pickup. The
 * totals, the pickers and the submit check all read that visibility. On submit, doClick validates
 * the mode's fields and builds the order JSON. commit() then sends it, and its success handler
 * calls pay() with the returned order number.
 */
package com.pelvinia.shgqfsupply.ui.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.adapter.BuyOrderAdapter;
import com.pelvinia.shgqfsupply.model.beans.AddressObj;
import com.pelvinia.shgqfsupply.model.beans.ShoppingCarObj;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.common.BaseActivity;
import com.pelvinia.shgqfsupply.ui.plentybuy.SelectAddressActivity;
import com.pelvinia.shgqfsupply.util.StrParseUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitOrderActivity extends BaseActivity {
	@ViewInject(id = R.id.ll_get)
	private LinearLayout ll_get;

	@ViewInject(id = R.id.tv_address)
	private TextView tv_address;

	@ViewInject(id = R.id.tv_seller_phone)
	private TextView tv_seller_phone;

	/**
	 * Address returned by SelectAddressActivity; null until a result arrives, and delivery mode
	 * refuses to submit while it is null.
	 */
	private AddressObj obj;
	@ViewInject(id = R.id.tv_name)
	private TextView tv_name;

	@ViewInject(id = R.id.tv_get_address)
	private TextView tv_get_address;

	@ViewInject(id = R.id.tv_get_phone)
	private TextView tv_get_phone;

	@ViewInject(id = R.id.tv_get_area)
	private TextView tv_get_area;

	@ViewInject(id = R.id.tv_send)
	private TextView tv_send;

	@ViewInject(id = R.id.ll_send)
	private LinearLayout ll_send;

	@ViewInject(id = R.id.tv_get)
	private TextView tv_get;

	@ViewInject(id = R.id.tv_date)
	private TextView tv_date;

	@ViewInject(id = R.id.tv_time)
	private TextView tv_time;

	@ViewInject(id = R.id.tv_total)
	private TextView tv_total;

	@ViewInject(id = R.id.et_remark)
	private EditText et_remark;

	@ViewInject(id = R.id.tv_send_pay)
	private TextView tv_send_pay;

	@ViewInject(id = R.id.tv_send_date)
	private TextView tv_send_date;

	@ViewInject(id = R.id.tv_send_time)
	private TextView tv_send_time;

	@ViewInject(id = R.id.ll_time)
	private LinearLayout ll_time;

	@ViewInject(id = R.id.et_get_remark)
	private EditText et_get_remark;

	@ViewInject(id = R.id.lv_goods)
	private ListView lv_goods;
	private BuyOrderAdapter adapter;
	/**
	 * Cart items from the intent. initView reads element 0, so the list must be non-null and
	 * non-empty.
	 */
	private ArrayList<ShoppingCarObj> temp;

	public CommitOrderActivity() {
		super(R.layout.act_commit_order);
	}

	@Override
	protected void getData() {
		temp = (ArrayList<ShoppingCarObj>) getIntent().getSerializableExtra("data");
	}

	@Override
	protected void initView() {
		titleTv.setText("订单");
		// setSelect calls generateTotal, which iterates temp, so temp must already be filled here.
		setSelect(0);
		tv_address.setText("");
		adapter = new BuyOrderAdapter(new ArrayList<ShoppingCarObj>(), this);
		lv_goods.setAdapter(adapter);
		lv_goods.setFocusable(false);
		adapter.getData().clear();
		adapter.getData().addAll(temp);
		adapter.notifyDataSetChanged();
		// Runs after the adapter holds every item, so that all rows are measured.
		fixAreaListViewHeight();
		// Only the first item's shop address and phone are shown.
		tv_address.setText("取货地址：" + temp.get(0).getShopAddress());
		tv_seller_phone.setText("卖家电话：" + temp.get(0).getPhoneNumber());
		generateTotal();
	}

	/**
	 * Writes the total into tv_total. The colour span starts at index 3, right after the
	 * three-character "总价：", so "￥" and the amount are coloured.
	 */
	public void generateTotal() {
		SpannableString text = new SpannableString("总价：￥" + computePrice());
		text.setSpan(new StyleSpan(Typeface.NORMAL), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.t976024)), 3, text.length(), Spanned
				.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_total.setText(text);
	}

	/**
	 * Sums price times quantity for each item and, only in delivery mode (ll_get GONE), adds each
	 * item's fee once regardless of quantity. The result is rounded to cents. For example, price
	 * "2.5", qty "3" and fee "1" give 8.5 for delivery and 7.5 for pickup.
	 */
	public float computePrice() throws NumberFormatException {
		float result = 0;
		for (ShoppingCarObj bean : temp) {
			float price = StrParseUtil.parseFloat(bean.getPrice());
			float post = StrParseUtil.parseFloat(bean.getTransFee());
			int count = StrParseUtil.parseInt(bean.getQty());
			result += price * count;
			if (ll_get.getVisibility() == View.GONE) {
				result += post;
			}
		}
		// Rounds half up to two decimals: 8.456 becomes 845.6, then 846, then 8.46.
		result = Math.round(result * 100) / 100f;
		return result;
	}

	/**
	 * Same fee sum as in computePrice; it is 0 in pickup mode.
	 */
	public float computePost() throws NumberFormatException {
		float result = 0;
		for (ShoppingCarObj bean : temp) {
			float post = StrParseUtil.parseFloat(bean.getTransFee());
			if (ll_get.getVisibility() == View.GONE) {
				result += post;
			}
		}
		result = Math.round(result * 100) / 100f;
		return result;
	}

	/**
	 * 0 selects pickup and any other value selects delivery. The total is rebuilt because
	 * computePrice depends on the visibility just set.
	 */
	public void setSelect(int select) {

		boolean flag = select == 0;
		ll_get.setVisibility(flag ? View.VISIBLE : View.GONE);
		ll_send.setVisibility(!flag ? View.VISIBLE : View.GONE);
		ll_time.setVisibility(!flag ? View.VISIBLE : View.GONE);
		tv_get.setSelected(flag);
		tv_send.setSelected(!flag);
		generateTotal();
	}

	/**
	 * Request code for SelectAddressActivity, matched in onActivityResult.
	 */
	private static final int SELECT_ADDRESS = 666;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_ADDRESS) {
				// A RESULT_OK reply is expected to carry an AddressObj under "data".
				obj = (AddressObj) data.getSerializableExtra("data");
				tv_name.setText("收件人：" + obj.getUserName());
				tv_get_address.setText("详细地址：" + obj.getAddress());
				tv_get_phone.setText("手机号码：" + obj.getPhoneNum());
				tv_get_area.setText("配送区域：" + obj.getProvinceName() + obj.getCityName() + obj.getAreaName());
			}
		}
	}


	/**
	 * Measures each row with an unspecified size and sets the list height to the sum plus the
	 * dividers, so every row shows without the list scrolling. For example, 3 rows of 100px with
	 * 2px dividers give 304. The return value excludes the dividers.
	 */
	public int fixAreaListViewHeight() {

		int totalHeight = 0;
		int len = adapter.getCount();

		for (int i = 0; i < len; i++) {
			View listViewItem = adapter.getView(i, null, lv_goods);

			listViewItem.setLayoutParams(new
					ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// Passing 0 for both specs means UNSPECIFIED, so each row reports its natural height.
			listViewItem.measure(0, 0);
			totalHeight += listViewItem.getMeasuredHeight();
			Log.v(i + "m", listViewItem.getMeasuredHeight() + "");
			Log.v(i + "", listViewItem.getHeight() + "");

		}

		ViewGroup.LayoutParams params = lv_goods.getLayoutParams();
		params.height = totalHeight + lv_goods.getDividerHeight() * (adapter.getCount() - 1);
		lv_goods.setLayoutParams(params);
		return totalHeight;

	}

	public void generateDatePicker(final TextView view) {
		// No date-set listener is given; the date is read in the positive button handler instead.
		DatePickerDialog dialog = new DatePickerDialog(CommitOrderActivity.this, null, Calendar.getInstance().get
				(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

		// The minimum is one second before now, so today can still be picked.
		dialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis() - 1000);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dialogInterface.cancel();
				}
				// Returning false leaves the default key handling in place after the cancel.
				return false;
			}
		});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					DatePickerDialog picker = (DatePickerDialog) dialog;

					String head = "";
					// The label prefix is added only in pickup mode; delivery fields get the bare
					// value.
					if (ll_get.getVisibility() == View.VISIBLE) {
						head = "取货日期：";
					}
					// DatePicker months are zero-based, hence the +1; month index 0 becomes "01".
					String date = picker.getDatePicker().getYear() + "-" + String.format("%02d", picker.getDatePicker().getMonth() + 1)
							+ "-"
							+ String.format("%02d", picker.getDatePicker().getDayOfMonth());

					view.setText(head + date);
					// The tag keeps the date without the prefix, and it is what the order JSON
					// sends.
					view.setTag(date);
					dialog.cancel();
				}
			}
		});
		dialog.show();
	}


	public void generateTimePicker(final TextView view) {
		TimePickerDialog dialog = new TimePickerDialog(CommitOrderActivity.this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view1, int hourOfDay, int minute) {
				String head = "";
				if (ll_get.getVisibility() == View.VISIBLE) {
					head = "取货时间：";
				}
				// The time is 24-hour with the minute padded and the hour not; 9:05 gives "9 :
				// 05".
				String time = hourOfDay + " : " + (minute < 10 ? "0" + minute : minute);
				view.setText(head + time);
				// As with the date, the tag holds the bare value used in the order JSON.
				view.setTag(time);
			}
		}, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dialogInterface.cancel();
				}
				return false;
			}
		});
		dialog.show();
	}


	public void doClick(View view) {
		boolean flag;
		switch (view.getId()) {
			case R.id.tv_get:
				setSelect(0);
				break;
			case R.id.tv_send:
				setSelect(1);
				break;
			case R.id.tv_date:
				generateDatePicker(tv_date);
				break;
			case R.id.tv_time:
				generateTimePicker(tv_time);
				break;
			case R.id.tv_name:
				Intent intent = new Intent(this, SelectAddressActivity.class);
				startActivityForResult(intent, SELECT_ADDRESS);

				break;
			case R.id.tv_send_date:
				generateDatePicker(tv_send_date);
				break;
			case R.id.tv_send_time:
				generateTimePicker(tv_send_time);
				break;

			case R.id.tv_sure:
				// flag true means pickup; it also selects which fields feed the JSON below.
				flag = ll_get.getVisibility() == View.VISIBLE;
				if (flag) {
					// A pickup field counts as unset while its text equals the bare label, since
					// the picker writes the label followed by the value.
					if (tv_date.getText().toString().equals("取货日期：")) {
						ToastUtil.showToast("请选择取货日期");
						return;
					} else if (tv_time.getText().toString().equals("取货时间：")) {
						ToastUtil.showToast("请选择取货时间");
						return;
					}
				} else {
					if (obj == null) {
						ToastUtil.showToast("请选择收件人");
						return;
					}
					// Delivery fields count as unset while empty, since the pickers write no
					// prefix in this mode.
					if (TextUtils.isEmpty(tv_send_date.getText().toString())) {
						ToastUtil.showToast("请选择送货日期");
						return;
					}
					if (TextUtils.isEmpty(tv_send_time.getText().toString())) {
						ToastUtil.showToast("请选择送货时间");
						return;
					}
				}

				// A JSONException is only printed, and the order is still sent with whatever keys
				// were added before it.
				JSONObject orderJson = new JSONObject();
				String id = ProjectApplication.getUserData().getUserid();
				try {
					orderJson.put("totalAmt", computePrice() + "");
					orderJson.put("supplierId", temp.get(0).getSupplierId() + "");
					orderJson.put("buyerId", id);
					// Pickup sends an empty addressId; in delivery mode obj was checked non-null
					// above.
					orderJson.put("addressId", flag ? "" : obj.getAddressId());
					orderJson.put("memo", flag ? et_get_remark.getText().toString() : et_remark.getText().toString());
					// transportFee goes as a number, while totalAmt and supplierId go as strings.
					orderJson.put("transportFee", computePost());
					orderJson.put("logisticsMode", flag ? "1" : "2");
					orderJson.put("deliverTime", flag ? tv_time.getTag() : tv_send_time.getTag());
					orderJson.put("deliverDate", flag ? tv_date.getTag() : tv_send_date.getTag());

					JSONArray array = new JSONArray();
					// Each cart entry contributes only the buyer, supplier and product ids.
					for (ShoppingCarObj bean : temp) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("buyerId", id);
						jsonObject.put("supplierId", bean.getSupplierId());
						jsonObject.put("productId", bean.getProductId());
						array.put(jsonObject);
					}
					orderJson.put("shopCartList", array);


				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.v("json", orderJson.toString());
				commit(orderJson.toString());
				break;

		}
	}

	/**
	 * Sends the order as the reqObj parameter of a GET to COMMIT. On a true status it reads
	 * data.orderNum and passes it to pay(); otherwise it toasts the server's error message.
	 */
	public void commit(String json) {
		AjaxParams params = new AjaxParams();
		params.put("reqObj", json);

		FinalHttpFactory.getFinalHttp().get(ProjectUrl.COMMIT,//请求路径
				params,
				new ProjectAjaxCallBack("", this, true) {

					@Override
					public void onSuccess(Object response) {
						super.onSuccess(response);

						String result = (String) response;
						JSONObject json = NetUtil.getJsonObject(result);
						if (NetUtil.getStatus(json)) {
							String orderId = json.optJSONObject("data")
									.optString("orderNum");
							pay(orderId);
						}
						else
						{
							ToastUtil.showToast(NetUtil.getErrorMsg(json));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}


	/**
	 * Requests ORDER_PAY for the order number. On a true status it opens data.paymentUrl with an
	 * ACTION_VIEW intent, so the system chooses the handler for that URL; otherwise it toasts the
	 * error.
	 */
	public void pay(String orderId) {
		AjaxParams params = new AjaxParams();
		params.put("orderNum", orderId);

		FinalHttpFactory.getFinalHttp().get(ProjectUrl.ORDER_PAY,//请求路径
				params,
				new ProjectAjaxCallBack("", this, true) {

					@Override
					public void onSuccess(Object response) {
						super.onSuccess(response);

						String result = (String) response;
						Log.v("result", result);
						JSONObject json = NetUtil.getJsonObject(result);
						if (NetUtil.getStatus(json)) {
							String payUrl = json.optJSONObject("data")
									.optString("paymentUrl");
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(payUrl);
							intent.setData(content_url);
							startActivity(intent);
						}
						else
						{
							ToastUtil.showToast(NetUtil.getErrorMsg(json));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
}
