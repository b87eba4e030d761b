/*
 * Shows the buyer's cart in a list whose rows slide open to reveal a delete control, and lets the
 * buyer tick items, change quantities and check out. getCarList fills the shared list from the
 * server after initView has set up the adapter. The minus, plus and delete controls in each row
 * call the server and update list only in their success callbacks, and each selection toggle,
 * quantity change and delete ends in calculateShoppingCarMoney redrawing the total. lvSlideView
 * remembers the row currently slid open so that another row or a delete can close it. The pay
 * button sends only the selected items to CommitOrderActivity, and only when they share one
 * supplier and total above zero.
 */
package com.pelvinia.shgqfsupply.ui.shoppingcar;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.adapter.BaseListAdapter;
import com.pelvinia.shgqfsupply.adapter.ViewHolder;
import com.pelvinia.shgqfsupply.model.beans.ShoppingCarObj;
import com.pelvinia.shgqfsupply.model.common.Config;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.ImageLoaderFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.model.remote.CommonRemoteFunction;
import com.pelvinia.shgqfsupply.ui.common.BaseActivity;
import com.pelvinia.shgqfsupply.ui.order.CommitOrderActivity;
import com.pelvinia.shgqfsupply.ui.plentybuy.PlentyGoodsDetailActivity;
import com.pelvinia.shgqfsupply.util.GetResourceUtil;
import com.pelvinia.shgqfsupply.util.StrParseUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;
import com.pelvinia.shgqfsupply.widget.SlideListView;
import com.pelvinia.shgqfsupply.widget.SlideView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 描述：购物车
 */
public class ShoppingCarActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private TextView moneyTv;
	private SlideListView listView;
	private BaseListAdapter<ShoppingCarObj> adapter;
	/**
	 * Backing list shared by the adapter, the totals and checkout; getCarList appends to it and
	 * deleteCar removes from it.
	 */
	private List<ShoppingCarObj> list = new ArrayList<>();
	private Button payBtn;
	/**
	 * The row currently slid open, or null before any row has opened.
	 */
	private SlideView lvSlideView;

	/**
	 * Left empty; the cart is loaded from initView through getCarList.
	 */
	@Override
	protected void getData() {

	}

	public ShoppingCarActivity() {
		super(R.layout.ac_shopping_car);

	}

	@Override
	protected void initView() {
		titleTv.setText("购物车");
		listView = (SlideListView) findViewById(R.id.ac_shopping_car_lv);
		payBtn = (Button) findViewById(R.id.ac_shopping_car_pay);
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first selected item's SupplierId becomes temp, and the loop stops at the
				// first selected item with a different one, e.g. selected suppliers A, A, B leave
				// flag false.
				boolean flag = true;
				String temp = "";
				for (final ShoppingCarObj shoppingCarObj : list) {
					if(!shoppingCarObj.isSelected()){
						continue;
					}
					if("".equals(temp)){
						temp = shoppingCarObj.getSupplierId();
					}else{
						if(!temp.equals(shoppingCarObj.getSupplierId())){
							flag = false;
							break;
						}
					}
				}
				if(!flag){
					ToastUtil.showToast("必须选择统一供货商的商品进行结算");
					return;
				}
				// The total is zero when nothing is selected, so this also catches an empty
				// selection.
				if(getShoppingCarMoney() <= 0){
					ToastUtil.showToast("请先选择结算的商品");
				}else{
					// Only selected items go to CommitOrderActivity, in list order, as a
					// Serializable ArrayList extra under "data".
					ArrayList<ShoppingCarObj> cars = new ArrayList<>();
					for (final ShoppingCarObj shoppingCarObj : list) {
						if(!shoppingCarObj.isSelected()){
							continue;
						}
						cars.add(shoppingCarObj);
					}
					Intent intent = new Intent(ShoppingCarActivity.this, CommitOrderActivity.class);
					intent.putExtra("data", cars);
					startActivity( intent);
				}
			}
		});
		moneyTv = (TextView) findViewById(R.id.ac_shopping_car_money);
		adapter = new BaseListAdapter<ShoppingCarObj>(list, this) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// A new row is a SlideView with the item layout inflated into its content area;
				// recycled rows reuse it together with its slide listener.
				if(convertView == null){
					SlideView slideView = new SlideView(ShoppingCarActivity.this);
					getLayoutInflater().inflate(R.layout.ac_shopping_car_lv_item, slideView.mViewContent);
					slideView.setVisibility(View.VISIBLE);
					slideView.setOnSlideListener(new SlideView.OnSlideListener() {
						@Override
						public void onSlide(View view, int status) {
							// Any other row that slides closes the previously open one, and a row
							// reaching SLIDE_STATUS_ON is then recorded as lvSlideView.
							if (lvSlideView != null && lvSlideView != view) {
								lvSlideView.shrink();
							}
							// 2：滑开状态
							if (status == SlideView.SLIDE_STATUS_ON) {
								lvSlideView = (SlideView) view;
							}
						}
					});
					convertView = slideView;
				}
				final ShoppingCarObj shoppingCarObj = getItem(position);
				TextView shopNameTv = ViewHolder.get(convertView, R.id.ac_shopping_car_lv_item_shop_name);
				TextView nameTv = ViewHolder.get(convertView, R.id.ac_shopping_car_lv_item_name);
				TextView nowPriceTv = ViewHolder.get(convertView, R.id.ac_shopping_car_lv_item_now_price);
				TextView oldPriceTv = ViewHolder.get(convertView, R.id.ac_shopping_car_lv_item_old_price);
				TextView numTv = ViewHolder.get(convertView, R.id.ac_shopping_car_lv_item_number);
				TextView sumPriceTv = ViewHolder.get(convertView, R.id.ac_shopping_car_lv_item_sum_price);
				final ImageView selectIv = ViewHolder.get(convertView, R.id.ac_shopping_car_lv_item_select);
				ImageView iv = ViewHolder.get(convertView, R.id.ac_shopping_car_lv_item_iv);
				ImageView minusIv = ViewHolder.get(convertView, R.id.ac_shopping_car_lv_item_minus);
				ImageView addIv = ViewHolder.get(convertView, R.id.ac_shopping_car_lv_item_add);

				View deleteView = ViewHolder.get(convertView, R.id.holder);
				shopNameTv.setText(shoppingCarObj.getShopName());
				nameTv.setText(shoppingCarObj.getProductName());
				nowPriceTv.setText("￥" + shoppingCarObj.getPrice());
				oldPriceTv.setText("￥" + shoppingCarObj.getOldPrice());
				// Strike-through is added to the paint's other flags.
				oldPriceTv.getPaint().setFlags(oldPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				numTv.setText(shoppingCarObj.getQty());
				// Set from the item's flag on every bind, since a recycled view still carries the
				// previous item's selected state.
				if(shoppingCarObj.isSelected()){
					selectIv.setSelected(true);
				}else{
					selectIv.setSelected(false);
				}
				float pri = StrParseUtil.parseFloat(shoppingCarObj.getPrice());
				float totalPri = pri*StrParseUtil.parseInt(shoppingCarObj.getQty());
				// The row total is float price times integer quantity, rounded half up to cents
				// and then shown through floatValue, so trailing zeros drop: 2.5 x 2 shows "￥5.0".
				BigDecimal bigDecimal = new BigDecimal(totalPri);
				bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
				sumPriceTv.setText("￥" + bigDecimal.floatValue());
				ImageLoaderFactory.getImageLoader().displayImage(
						Config.COMMON_IMG_HEAD + shoppingCarObj.getUploadFile(), iv,
						ImageLoaderFactory.generateDefaultDisplayImageOptions());
				// Built on each bind and shared by the minus and plus listeners; each one puts its
				// own Qty before sending, and Price is the price at bind time.
				final AjaxParams params = new AjaxParams();
				params.put("ProductId", shoppingCarObj.getProductId());
				params.put("SupplierId", shoppingCarObj.getSupplierId());
				params.put("BuyerId", shoppingCarObj.getBuyerId());
				params.put("Price", shoppingCarObj.getPrice());

				deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteCar(shoppingCarObj);
					}
				});
				minusIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final int newNum = StrParseUtil.parseInt(shoppingCarObj.getQty()) - 1;
						// Quantity stops at 1: from "1" newNum is 0, so only a toast is shown and
						// no request is sent.
						if(newNum == 0){
							ToastUtil.showToast("已经最少了");
						}else{
							params.put("Qty", "" + newNum);
							// Quantity and price change only after the server succeeds; its result
							// string is stored as the item's price, and the rebind and total then
							// use it.
							CommonRemoteFunction.repairShoppingCar(ShoppingCarActivity.this, params, true, new CommonRemoteFunction.CallBack() {
								@Override
								public void successBackWithString(String result) {
									shoppingCarObj.setQty(""+newNum);
									shoppingCarObj.setPrice(result);
									notifyDataSetChanged();
									calculateShoppingCarMoney();
								}
							});
						}

					}
				});
				selectIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The view state is flipped first and then copied into the item, so
						// totals, checkout and later rebinds all see the same selection.
						selectIv.setSelected(!selectIv.isSelected());
						shoppingCarObj.setSelected(selectIv.isSelected());
						calculateShoppingCarMoney();
					}
				});
				addIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// No upper limit is applied before the request.
						final int newNum = StrParseUtil.parseInt(shoppingCarObj.getQty()) + 1;
						params.put("Qty", ""+newNum);
						CommonRemoteFunction.repairShoppingCar(ShoppingCarActivity.this, params, true, new CommonRemoteFunction.CallBack() {
							@Override
							public void successBackWithString(String result) {
								shoppingCarObj.setQty(""+newNum);
								shoppingCarObj.setPrice(result);
								notifyDataSetChanged();
								calculateShoppingCarMoney();
							}
						});
					}
				});
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		// The cart loads asynchronously, so this total is taken over the still-empty list and
		// shows "总计：￥0.00" until items are selected.
		getCarList();
		calculateShoppingCarMoney();
		listView.setOnItemClickListener(this);
	}

	/**
	 * Appends the server's data array to list and refreshes the adapter; an empty or missing array
	 * only shows a toast and leaves list unchanged.
	 */
	public void getCarList() {
		AjaxParams params = new AjaxParams();
		params.put("userid", ProjectApplication.getUserData().getUserid());
		FinalHttpFactory.getFinalHttp().post(ProjectUrl.GET_CAR_LIST, params,
				new ProjectAjaxCallBack("加载中", this, false) {
					@Override
					public void onSuccess(Object o) {
						super.onSuccess(o);
						JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
						if (!NetUtil.getStatus(jsonObject)) {
							ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
						} else {
							Gson gson = new Gson();
							// The TypeToken subclass carries the generic List element type so that
							// Gson builds ShoppingCarObj items instead of maps.
							List<ShoppingCarObj> tempList = gson
									.fromJson(jsonObject.optString("data"),
											new TypeToken<List<ShoppingCarObj>>() {
											}.getType());
							// optString gives an empty string when data is absent, and Gson parses
							// that to null, hence the null check.
							if(tempList == null || tempList.size() == 0){
								ToastUtil.showToast("购物车无商品");
							}else{
								list.addAll(tempList);
								adapter.notifyDataSetChanged();
							}
						}

					}
				});
	}

	/**
	 * Removes one product from the cart on the server, identified by product, supplier and buyer
	 * ids; the local list changes only on success.
	 */
	public void deleteCar(final ShoppingCarObj shoppingCarObj) {
		AjaxParams params = new AjaxParams();
		params.put("ProductId", shoppingCarObj.getProductId());
		params.put("SupplierId", shoppingCarObj.getSupplierId());
		params.put("BuyerId", shoppingCarObj.getBuyerId());
		FinalHttpFactory.getFinalHttp().post(ProjectUrl.DELETE_CAR, params,
				new ProjectAjaxCallBack("删除中", this, true) {
					@Override
					public void onSuccess(Object o) {
						super.onSuccess(o);
						JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
						if (!NetUtil.getStatus(jsonObject)) {
							ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
						} else {
							list.remove(shoppingCarObj);
							// Closes the row held in lvSlideView, so a recycled view does not stay
							// slid open after the rebind.
							lvSlideView.shrink();
							adapter.notifyDataSetChanged();
							calculateShoppingCarMoney();
						}

					}
				});
	}

	/**
	 * Sums price times quantity over the selected items only, in exact decimals shown to the cent.
	 * The color span starts at index 3, the "￥" after "总计：", and runs to the end.
	 */
	private void calculateShoppingCarMoney() {
		BigDecimal result = BigDecimal.ZERO;
		for (final ShoppingCarObj shoppingCarObj : list) {
			if(shoppingCarObj.isSelected()){
				// Each parsed float is turned into a string first, so BigDecimal takes its short
				// decimal form rather than the float's long binary expansion; price "19.9" and qty
				// "3" add exactly 59.7.
				result = result.add(new BigDecimal(String.valueOf(StrParseUtil.parseFloat(shoppingCarObj.getPrice())))
						.multiply(new BigDecimal(String.valueOf(StrParseUtil.parseFloat(shoppingCarObj.getQty())))));
			}
		}
		// setScale(2) pads or rounds to cents, e.g. a sum of 59.7 is shown as "总计：￥59.70".
		SpannableString spannableString = new SpannableString("总计：￥" + result.setScale(2, BigDecimal.ROUND_HALF_UP));
		spannableString.setSpan(new ForegroundColorSpan(GetResourceUtil.getColor(R.color.t976125)), 3, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		moneyTv.setText(spannableString);
	}

	/**
	 * The same sum as the displayed total, in float, for the checkout check.
	 */
	private float getShoppingCarMoney() {
		float result = 0;
		for (final ShoppingCarObj shoppingCarObj : list) {
			if(shoppingCarObj.isSelected()){
				// Float arithmetic can differ from the displayed BigDecimal sum in the last
				// digits, which does not change the greater-than-zero test it feeds.
				result += StrParseUtil.parseFloat(shoppingCarObj.getPrice())*StrParseUtil.parseFloat(shoppingCarObj.getQty());
			}
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count header views, so subtracting them gives the index into list.
		ShoppingCarObj carObj = adapter.getItem(position - listView.getHeaderViewsCount());
		Intent intent = new Intent(this, PlentyGoodsDetailActivity.class);
		intent.putExtra("data", carObj.getProductId());
		// If the detail activity is already in the task, CLEAR_TOP closes the activities above it,
		// and that instance receives this intent with the product id under "data".
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
