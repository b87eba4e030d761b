/*
 * Lets the user tick the areas one freight row covers and returns them to RepairFreightActivity
 * with an action on each. getData takes the row passed under AREA_ID and keeps its areas in
 * chooseList. initView shows the global area list, fetching it first if empty, and tickOwnAreas
 * marks what the row already holds. The shared choose map decides which boxes are disabled. 完成
 * compares the ticks with chooseList, sets "1", "2" or "3" on the areas and returns them in a
 * Bundle under AREA_RESULT.
 */
package com.pelvinia.shgqfsupply.ui.freight;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.pelvinia.shgqfsupply.util.GetResourceUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 选择地区
 */
public class SelectAreaActivity extends BaseActivity {
	@ViewInject(id = R.id.ac_select_area_lv)
	private ListView listView;
	private BaseListAdapter<FreightAreaBean> adapter;

	private List<FreightAreaBean> list;

	/**
	 * The areas of the row being edited, as passed in the intent; matched by code against the
	 * global list to keep ids and to find removals.
	 */
	private List<FreightAreaBean> chooseList;

	public static final String AREA_ID = "id";
	public static final String AREA_RESULT = "result";

	public SelectAreaActivity() {
		super(R.layout.ac_select_area);
	}

	@Override
	protected void getData() {
		FreightListBean freightListBean = (FreightListBean) getIntent().getSerializableExtra(AREA_ID);

		chooseList = freightListBean.getArea();

	}

	@Override
	protected void initView() {
		titleTv.setText("选择地区");
		// list is the global area list object itself, so ticks, ids and actions set here stay on
		// the shared areas, and the fetch's addAll fills it in place.
		list = ProjectApplication.getAreaList();
		if (list.size() == 0){
			// The fetch answers through a callback; until then the list is empty and tickOwnAreas
			// has nothing to tick.
			getFreightAreaList();
		}
		tickOwnAreas();
		titleTv.setText("选择地区");
		rightTv.setText("完成");
		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<FreightAreaBean> result = new ArrayList<FreightAreaBean>();
				boolean isChooseArea = false;
				for (FreightAreaBean freightAreaBean : list) {
					if (freightAreaBean.isChecked()){
						isChooseArea = true;
					}
				}

				// At least one ticked area is needed before anything is returned.
				if (!isChooseArea){
					ToastUtil.showToast("必须选择1个地区");
				} else {

					if (list != null){
						//循环遍历所有地区，对被删除的地区和要继续选中的地区加以数据区分

						for (FreightAreaBean freightAreaBean : list) {

							//设置区域的action为 3 : 假删除 当所需要的条件不满足时，该操作保留原定的值
							freightAreaBean.setAction(RepairFreightActivity.DELETE_ACTION);

							//检测出来的选中状态属于被选中的地区
							if (freightAreaBean.isChecked()) {
								// An area the row doesn't hold yet is an addition.
								freightAreaBean.setAction(RepairFreightActivity.ADD_ACTION);
								//检测选择列表中
								for (FreightAreaBean chooseFreightAreaBean : chooseList) {
									//当选定的地区已存在 该地区id不为空(不为新增操作) 该编号不为空
									if (freightAreaBean.getCode().equals(chooseFreightAreaBean.getCode())
											&& chooseFreightAreaBean.getId() != null
											&& !TextUtils.isEmpty(chooseFreightAreaBean.getId())
											&& !TextUtils.isEmpty(chooseFreightAreaBean.getCode())){
										//重新设置该地区的id -> 该被选中的地区不能被删除
										freightAreaBean.setAction(RepairFreightActivity.REPAIR_ACTION);
										// A ticked area the row already held with an id becomes
										// "2" and takes over that id; break stops the loop so
										// later chooseList entries cannot reset it to "1".
										freightAreaBean.setId(chooseFreightAreaBean.getId());//这里传区域id
										break;
									} else
										//当选定的地区已存在
										if (freightAreaBean.getCode().equals(chooseFreightAreaBean.getCode())){
											// A ticked area held without an id, or not held at
											// all, is an addition: code A ticked and held with no
											// id gives "1".
											freightAreaBean.setAction(RepairFreightActivity.ADD_ACTION);
										} else {
											//当选定的地区不存在时，正常新增该地区
											freightAreaBean.setAction(RepairFreightActivity.ADD_ACTION);
										}
								}

								//添加进需要返回的地区数组之中
								result.add(freightAreaBean);
							}
							//未检出选中状态的数据
							else {
								//判断进来的数组中是否有该值
								for (FreightAreaBean chooseFreightAreaBean : chooseList) {
									//检测当该地区已存在时，action为删除：被标记删除
									if (freightAreaBean.getCode().equals(chooseFreightAreaBean.getCode())
											&& chooseFreightAreaBean.getId() != null
											&& !TextUtils.isEmpty(chooseFreightAreaBean.getId())){
										// An unticked area the row held with an id is returned as
										// "3" with that id, e.g. held B with id "9", unticked,
										// comes back as B, "3", "9".
										freightAreaBean.setId(chooseFreightAreaBean.getId());
										freightAreaBean.setAction(RepairFreightActivity.DELETE_ACTION);
										result.add(freightAreaBean);
									} else
										//检测该地区曾经是否存在 当新增该地区时，已被列表中移除
										if (freightAreaBean.getCode().equals(chooseFreightAreaBean.getCode())){
											// An unticked area the row held without an id was
											// never saved, so its code is just freed in the choose
											// map and it is left out of the result.
											ProjectApplication.getChooseAreaMap().remove(freightAreaBean.getCode());
										}
								}
							}
						}
					}

					Bundle bundle = new Bundle();
					// result holds the ticked areas plus the saved areas being removed, in global
					// list order; unticked areas the row never held keep the "3" set on them but
					// are not returned.
					bundle.putSerializable(AREA_RESULT, (Serializable) result);
					setResult(RESULT_OK, new Intent().putExtra(AREA_RESULT, bundle));
					finish();
				}
			}
		});
		adapter = new BaseListAdapter<FreightAreaBean>(list, this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null){
					convertView = getLayoutInflater().inflate(R.layout.ac_select_area_lv_item, null);
				}
				final FreightAreaBean freightAreaBean = getItem(position);
				CheckBox checkBox = (CheckBox) ViewHolder.get(convertView, R.id.ac_select_area_lv_item_checkbox);
				TextView nameTv = (TextView) ViewHolder.get(convertView, R.id.area_name_tv);
				// The box shows the area's own tick, set when the screen opened or by a tap, and a
				// recycled row's old listener is dropped first so it changes no other area. Codes in
				// the shared choose map belong to some row and show as disabled, unless they are in
				// this row's chooseList and not marked "3". In that case they can be changed.
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setChecked(freightAreaBean.isChecked());
				//检测已经被选中的地区
				if (TextUtils.isEmpty(ProjectApplication.getChooseAreaMap().get(freightAreaBean.getCode()))){
					checkBox.setButtonDrawable(GetResourceUtil.getDrawable(R.drawable.fr_freight_area_choose_selector));
					checkBox.setClickable(true);
				} else {
					checkBox.setButtonDrawable(GetResourceUtil.getDrawable(R.drawable.ac_freight_area_disable_choose));
					checkBox.setClickable(false);
					//当传进来的地区列表不为空时，检测现在显示的地区是否属于该列表
					if (chooseList != null) {
						for (FreightAreaBean choseFreightAreaBean : chooseList) {
							//如果传进来的选择列表中含有该地区且该地区未被删除，则该地区可供选定
							if (freightAreaBean.getCode().equals(choseFreightAreaBean.getCode())
									&& !RepairFreightActivity.DELETE_ACTION.equals(choseFreightAreaBean.getAction())){
								checkBox.setButtonDrawable(GetResourceUtil.getDrawable(R.drawable.fr_freight_area_choose_selector));
								checkBox.setClickable(true);
							}
						}
					}
				}
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Each tap writes the tick into the area object itself, which the 完成
						// handler later reads.
						freightAreaBean.setChecked(isChecked);
					}
				});
				nameTv.setText(freightAreaBean.getName());
				return convertView;
			}
		};
		listView.setAdapter(adapter);

	}

	/**
	 * Ticks this row's own areas, those it holds and hasn't marked "3", and clears every other tick,
	 * so 完成 returns only what is ticked in this picker.
	 */
	private void tickOwnAreas() {
		for (FreightAreaBean freightAreaBean : list) {
			freightAreaBean.setChecked(false);
			for (FreightAreaBean choseFreightAreaBean : chooseList) {
				if (freightAreaBean.getCode().equals(choseFreightAreaBean.getCode())
						&& !RepairFreightActivity.DELETE_ACTION.equals(choseFreightAreaBean.getAction())){
					freightAreaBean.setChecked(true);
				}
			}
		}
	}

	/**
	 * 获取地区列表
	 */
	public void getFreightAreaList() {
		AjaxParams params = new AjaxParams();
		// The request sends no parameters; on success the areas are appended into list and stored
		// back as the global area list.
		FinalHttpFactory.getFinalHttp().post(ProjectUrl.GET_AREA_LIST_URL, params, new ProjectAjaxCallBack("获取地区列表中", this, true) {
			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				JSONObject jsonObject = NetUtil.getJsonObject(o.toString());
				if (!NetUtil.getStatus(jsonObject)) {
					ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
				} else {
					Gson gson = new Gson();
					List<FreightAreaBean> tempList = gson.fromJson(jsonObject.optString("data"), new TypeToken<List<FreightAreaBean>>() {}.getType());
					if (tempList == null || tempList.size() == 0){
						ToastUtil.showToast("暂无地区");
					} else {
						list.addAll(tempList);
						// setAreaList gets the same list object, so later openings find it
						// non-empty and skip the fetch.
						ProjectApplication.setAreaList(list);
						// The ticks are set again here because the list was still empty when
						// initView called tickOwnAreas.
						tickOwnAreas();
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
}
