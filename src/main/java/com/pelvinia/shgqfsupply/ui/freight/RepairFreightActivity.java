/*
 * Lets a supplier edit freight rows in a ListView over a working copy of the global freight list;
 * 完成 sends every changed, added or deleted row to the server. Each area carries an action, "1"
 * add, "2" change or "3" delete, set by the text watchers, the delete dialog and the area picker.
 * setNewFreight uses the first area's action to pick the rows to send. The shared choose map
 * records the area codes some row already holds: getData fills it, and deletion and
 * onActivityResult keep it in step with the rows.
 */
package com.pelvinia.shgqfsupply.ui.freight;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.adapter.BaseListAdapter;
import com.pelvinia.shgqfsupply.adapter.ViewHolder;
import com.pelvinia.shgqfsupply.model.beans.FreightAreaBean;
import com.pelvinia.shgqfsupply.model.beans.FreightListBean;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.common.BaseActivity;
import com.pelvinia.shgqfsupply.util.StrParseUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;
import com.pelvinia.shgqfsupply.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 修改运费activity
 */
public class RepairFreightActivity extends BaseActivity {
	private BaseListAdapter<FreightListBean> adapter;
	private ListView listView;

	private TextView addTv;
	private View footView;

	/**
	 * Working copy made in getData; the adapter, the watchers, the picker result and setNewFreight
	 * all read and change this same list, and element 0 is shown with the layout that has no area
	 * picker or delete button.
	 */
	private List<FreightListBean> list;

	/**
	 * Action codes stored on each area and sent to the server: "1" add, "2" change, "3" delete;
	 * SelectAreaActivity uses the same constants.
	 */
	public static final String ADD_ACTION = "1";
	public static final String REPAIR_ACTION = "2";
	public static final String DELETE_ACTION = "3";

	/**
	 * Saved rows removed in this session, each with every area set to "3"; setNewFreight appends
	 * them after the changed rows.
	 */
	private List<FreightListBean> deleteList = new ArrayList<FreightListBean>();

	/**
	 * Largest pid parsed from the loaded rows, or 0 if there are none; getView joins it into every
	 * row's pid.
	 */
	private int maxPid = 0;

	public RepairFreightActivity() {
		super(R.layout.ac_repair_freight);
	}

	@Override
	protected void getData() {
		// The rows are copied too, so the text watchers and pickers change no row of the global list.
		Gson gson = new Gson();
		list = gson.fromJson(gson.toJson(ProjectApplication.getFreightList()), new TypeToken<List<FreightListBean>>() {}.getType());
		// The choose map holds these rows' codes only, not picks left by an earlier session or user.
		ProjectApplication.getChooseAreaMap().clear();
		for (FreightListBean freightListBean : list) {
			// Each pid is parsed, so maxPid ends as the highest value seen, e.g. pids "3", "7" and
			// "5" give 7.
			if (StrParseUtil.parseInt(freightListBean.getPid()) > maxPid){
				maxPid = StrParseUtil.parseInt(freightListBean.getPid());
			}
			// A row without a usable first area gets a placeholder built from "1", so the get(0)
			// calls in getView, check and setNewFreight have an element to read.
			if (!checkIsHasArea(freightListBean)){
				freightListBean.getArea().add(new FreightAreaBean(ADD_ACTION));
			}
			if (freightListBean.getArea() != null) {
				for (FreightAreaBean freightAreaBean : freightListBean.getArea()) {
					if (freightAreaBean != null){
						ProjectApplication.getChooseAreaMap().put(freightAreaBean.getCode(), freightAreaBean.getName());
					}
				}
			}
		}
	}

	@Override
	protected void initView() {
		titleTv.setText("修改运费");
		listView = (ListView)findViewById(R.id.ac_repair_freight_lv);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// 添加头尾布局
		footView = getLayoutInflater().inflate(R.layout.ac_repair_freight_lv_footer, null);
		View headView = getLayoutInflater().inflate(R.layout.ac_repair_freight_lv_header, null);
		addTv = (TextView) footView.findViewById(R.id.ac_repair_freight_lv_footer_add);
		// 为列表添加一条空数据
		addTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new row belongs to the current user and starts with one placeholder area built
				// from "1", so it already has an action and must get a real area before check lets
				// 完成 pass.
				FreightListBean freightListBean = new FreightListBean();
				freightListBean.setGyid(ProjectApplication.getUserData().getUserid());
				freightListBean.getArea().add(new FreightAreaBean(ADD_ACTION));
				list.add(freightListBean);
				adapter.notifyDataSetChanged();
			}
		});
		rightTv.setText("完成");
		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				check();
			}
		});
		// The header and footer sit outside the adapter, so position 0 in getView is the first
		// element of list, not the header.
		listView.addFooterView(footView);
		listView.addHeaderView(headView);
		adapter = new BaseListAdapter<FreightListBean>(list, this) {

			@Override
			public int getViewTypeCount() {
				return 2;
			}
			@Override
			public int getItemViewType(int position) {
				// The first row uses item_two, which gets no area picker or delete listener; every
				// later row uses item_one with both.
				return position == 0 ? 0 : 1;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final FreightListBean freightListBean = getItem(position);
				// The pid is rebuilt on each bind by string joining, not addition: position 2 with
				// maxPid 7 gives "2" then "27" then "271".
				freightListBean.setPid("" + position + maxPid + "1");

				switch (getItemViewType(position)) {
					case 0:
						if (convertView == null){
							convertView = getLayoutInflater().inflate(R.layout.ac_repair_freight_lv_item_two, null);
						}
						break;

					case 1:
						if (convertView == null){
							convertView = getLayoutInflater().inflate(R.layout.ac_repair_freight_lv_item_one, null);
						}

						ImageView deleteIv = (ImageView) ViewHolder.get(convertView, R.id.ac_repair_freight_lv_item_delete);
						TextView areaTv = (TextView) ViewHolder.get(convertView, R.id.ac_repair_freight_lv_item_choose_area);
						areaTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(RepairFreightActivity.this, SelectAreaActivity.class);
								intent.putExtra(SelectAreaActivity.AREA_ID , freightListBean);
								// The request code is the row's index in list; onActivityResult
								// uses it to find the row that the picked areas go to.
								startActivityForResult(intent, position);
							}
						});
						deleteIv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final CommonDialog commonDialog = new CommonDialog(RepairFreightActivity.this);
								WindowManager windowManager = getWindowManager();
								Display display = windowManager.getDefaultDisplay();
								WindowManager.LayoutParams lp = commonDialog.getWindow().getAttributes();
								// The confirm dialog is sized to 70% of the screen width and drawn
								// at 0.8 opacity.
								lp.width = (int)(display.getWidth() * 0.7);
								lp.alpha = 0.8f;
								commonDialog.findViewById(R.id.yesBtn).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										commonDialog.dismiss();
										// The areas it still holds are freed from the shared choose
										// map so other rows can pick them again; those it gave up
										// ("3") may be another row's by now.
										FreightListBean bean = getItem(position);
										boolean saved = false;
										//从已选地区中移除该条数据的地区
										if (bean.getArea() != null){
											for (FreightAreaBean freightAreaBean : bean.getArea()) {
												if (!DELETE_ACTION.equals(freightAreaBean.getAction())) {
													ProjectApplication.getChooseAreaMap().remove(freightAreaBean.getCode());
												}
												// saved turns true if at least one area, whatever
												// its action, has a non-empty id.
												saved |= !TextUtils.isEmpty(freightAreaBean.getId());
											}
										}

										//如果不为新增数据，则需要执行删除操作 -> 有区域id不为空
										if (saved){
											for (FreightAreaBean freightAreaBean : bean.getArea()) {
												//将该数据的action设置为删除
												freightAreaBean.setAction(DELETE_ACTION);
											}
											// Only rows with an area that has an id, meaning saved
											// on the server, are queued for deletion with every
											// area set to "3"; unsaved rows are simply dropped.
											deleteList.add(bean);
										}

										//从列表中移除该条数据
										list.remove(position);
										// Rows after the removed one shift down by one, and the
										// rebind gives them new pids and new request codes.
										adapter.notifyDataSetChanged();
									}
								});
								commonDialog.getWindow().setAttributes(lp);
								commonDialog.setText("确认删除");
								commonDialog.show();
							}
						});

						// Names are joined only when the first area has a name; otherwise the row
						// shows the 选择地区 prompt.
						if (freightListBean.getArea() != null && !TextUtils.isEmpty(freightListBean.getArea().get(0).getName())) {
							String name = "";
							int number = 0;
							// number counts the "3" areas seen so far, so i == number only for the
							// first shown area, which gets no leading comma: A "3", B, C give
							// "B,C", and A, B "3", C give "A,C".
							for (int i = 0; i < freightListBean.getArea().size(); i ++){
								//当该条数据的action为 3 的时候意为被删除，不再展示
								if (DELETE_ACTION.equals(freightListBean.getArea().get(i).getAction())){
									number ++;
									continue;
								} else {
									if (i == number){
										name += freightListBean.getArea().get(i).getName();
									} else {
										name += "," + freightListBean.getArea().get(i).getName();
									}
								}
							}

							areaTv.setText(name);
						} else {
							areaTv.setText("选择地区");
						}
						break;
				}
				TextView goodsNumTv = (TextView) ViewHolder.get(convertView, R.id.ac_repair_freight_lv_item_goods_number);
				TextView goodsMoneyTv = (TextView) ViewHolder.get(convertView, R.id.ac_repair_freight_lv_item_goods_money);
				TextView weightNumberTv = (TextView) ViewHolder.get(convertView, R.id.ac_repair_freight_lv_item_weight_number);
				TextView weightMoneyTv = (TextView) ViewHolder.get(convertView, R.id.ac_repair_freight_lv_item_weight_money);
				// The row's views name the row they show, so the watchers that a recycled view keeps
				// from an earlier row change nothing when it is refilled.
				goodsNumTv.setTag(freightListBean);
				// These setText calls also fire the watchers added on this bind and earlier ones,
				// but the text then equals the bean's own value, so the row is not marked changed.
				goodsNumTv.setText(freightListBean.getSps());
				goodsMoneyTv.setText(freightListBean.getYf());
				weightNumberTv.setText(freightListBean.getZjs());
				weightMoneyTv.setText(freightListBean.getYjzjs());

				goodsNumTv.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Only areas with no action become "2"; an area already "1" or "3" keeps
						// its action, so a new row stays an addition and a removed area stays
						// removed.
						if (goodsNumTv.getTag() == freightListBean && !s.toString().equals(freightListBean.getSps())){
							//当监听到改变，遍历该条item的区域数组，将未设置的action改为2
							for (FreightAreaBean freightAreaBean : freightListBean.getArea()) {
								if (TextUtils.isEmpty(freightAreaBean.getAction()))
									freightAreaBean.setAction(REPAIR_ACTION);
							}

							freightListBean.setSps(s.toString());
						}
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
				goodsMoneyTv.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// All four watchers test goodsNumTv's tag, since that one tag marks which
						// row the whole recycled view is showing.
						if (goodsNumTv.getTag() == freightListBean && !s.toString().equals(freightListBean.getYf())){
							//当监听到改变，遍历该条item的区域数组，将未设置的action改为2
							for (FreightAreaBean freightAreaBean : freightListBean.getArea()) {
								if (TextUtils.isEmpty(freightAreaBean.getAction()))
									freightAreaBean.setAction(REPAIR_ACTION);
							}

							freightListBean.setYf(s.toString());
						}
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
				weightNumberTv.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (goodsNumTv.getTag() == freightListBean && !s.toString().equals(freightListBean.getZjs())){
							//当监听到改变，遍历该条item的区域数组，将未设置的action改为2
							for (FreightAreaBean freightAreaBean : freightListBean.getArea()) {
								if (TextUtils.isEmpty(freightAreaBean.getAction()))
									freightAreaBean.setAction(REPAIR_ACTION);
							}

							freightListBean.setZjs(s.toString());
						}
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
				weightMoneyTv.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (goodsNumTv.getTag() == freightListBean && !s.toString().equals(freightListBean.getYjzjs())){
							//当监听到改变，遍历该条item的区域数组，将未设置的action改为2
							for (FreightAreaBean freightAreaBean : freightListBean.getArea()) {
								if (TextUtils.isEmpty(freightAreaBean.getAction()))
									freightAreaBean.setAction(REPAIR_ACTION);
							}

							freightListBean.setYjzjs(s.toString());
						}
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
				return convertView;
			}
		};

		listView.setAdapter(adapter);
	}

	/**
	 * 完成 is refused when any row after the first lacks a first area with a non-empty code, e.g. a
	 * new row still holding only its placeholder; row 0 is not checked.
	 */
	private void check() {
		for (int i = 0; i < list.size(); i ++) {
			if (i != 0) {
				if (!checkIsHasArea(list.get(i))
						|| TextUtils.isEmpty(list.get(i).getArea().get(0).getCode())) {
					ToastUtil.showToast("请先选择好地区再保存");
					return;
				}
			}
		}

		setNewFreight();
	}

	public void setNewFreight() {
		AjaxParams params = new AjaxParams();

		// Only fields marked with Gson's @Expose are written into the data parameter.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

		List<FreightListBean> tempList = new ArrayList<FreightListBean>();
		//遍历当前页面中的修改或新增过的数据
		for (FreightListBean freightListBean : list) {
			//任何一条数据的第一个区域设置了action，皆为修改或新增
			//checkIsHasArea: 检测数据空下标 可防止数组下标越界
			if (checkIsHasArea(freightListBean) && !TextUtils.isEmpty(freightListBean.getArea().get(0).getAction())) {
				// A row counts as changed when its first area has any action, set by a price edit,
				// a new row or the area picker; rows whose first area has no action are not sent.
				tempList.add(freightListBean);
			}
		}

		//将删除的数据追加至tempList尾部
		tempList.addAll(deleteList);

		//检测是否需要修改数据。 当tempList中数据个数为0时，为数据未修改
		if (tempList.size() == 0){
			ToastUtil.showToast("您还没有修改过任何东西");
		} else {
			// Changed rows come first, then deleted rows, e.g. one edited row and one deleted row
			// give a two-element array.
			String data = gson.toJson(tempList);
			params.put("data", data);
			FinalHttpFactory.getFinalHttp().post(ProjectUrl.REPAIR_FREIGHT_LIST_URL, params, new ProjectAjaxCallBack("修改运费列表中", this, true) {
				@Override
				public void onSuccess(Object o) {
					super.onSuccess(o);
					JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
					if (!NetUtil.getStatus(jsonObject)) {
						ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
					} else {
						ToastUtil.showToast("运费修改成功");
						Gson plainGson = new Gson();
						// The server's returned rows replace both the working list and the global
						// freight list, so the next opening of this screen copies the saved state.
						List<FreightListBean> tempList = plainGson.fromJson(jsonObject.optString("data"), new TypeToken<List<FreightListBean>>() {}.getType());
						list.clear();
						list.addAll(tempList);
						//更新全局运费列表
						ProjectApplication.getFreightList().clear();
						ProjectApplication.getFreightList().addAll(tempList);

						finish();
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			List<FreightAreaBean> result = (List<FreightAreaBean>)data.getBundleExtra(SelectAreaActivity.AREA_RESULT).getSerializable(SelectAreaActivity.AREA_RESULT);
			// The picked list replaces the row's areas whole, including areas marked "3" that the
			// server still has to delete.
			list.get(requestCode).setArea(result);
			// Areas marked "3" free their code in the shared choose map and every other returned
			// area claims its code, so other rows' pickers see the change.
			for (FreightAreaBean freightAreaBean : result) {
				if (DELETE_ACTION.equals(freightAreaBean.getAction())) {
					ProjectApplication.getChooseAreaMap().remove(freightAreaBean.getCode());
				}else {
					ProjectApplication.getChooseAreaMap().put(freightAreaBean.getCode(), freightAreaBean.getName());
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * True only for a non-null, non-empty area list whose first element is non-null; callers test
	 * this before reading get(0).
	 */
	private boolean checkIsHasArea(FreightListBean freightListBean){
		return freightListBean.getArea() != null
				&& freightListBean.getArea().size() != 0
				&& freightListBean.getArea().get(0) != null;
	}
}
