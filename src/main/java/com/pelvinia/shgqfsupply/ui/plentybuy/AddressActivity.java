/*
 * Form for adding a frequently used address. Province, city and district are picked from lists
 * loaded level by level from the server: each pick puts the area's name in the TextView's text and
 * its code in the view's tag. The next level's request uses the parent's tag as its code. Loading
 * the province list clears city and district, and loading the city list clears the district, so a
 * stale child code is not left behind. The title-bar save button validates the form and commit
 * sends the codes and text fields; on a success status the activity returns RESULT_OK and
 * finishes.
 */
package com.pelvinia.shgqfsupply.ui.plentybuy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.AreaObj;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.common.BaseActivity;
import com.pelvinia.shgqfsupply.util.RegularExpressionUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class AddressActivity extends BaseActivity{
	/**
	 * afinal binds each annotated field to the view with the given id, so these fields are never
	 * assigned in this class.
	 */
	@ViewInject(id=R.id.et_name)
	private  EditText et_name;
	@ViewInject(id=R.id.et_phone)
	private  EditText et_phone;
	@ViewInject(id=R.id.et_post)
	private  EditText et_post;
	@ViewInject(id=R.id.et_province)
	private  TextView et_province;
	@ViewInject(id=R.id.et_city)
	private  TextView et_city;
	@ViewInject(id=R.id.et_area)
	private  TextView et_area;
	@ViewInject(id=R.id.et_address)
	private  EditText et_address;
	public AddressActivity() {
		super(R.layout.act_add_address);
	}

	@Override
	protected void getData() {

	}


	@Override
	protected void initView() {
		titleTv.setText("添加常用地址");
		rightTv.setText("保存");
		// Checks run in order and stop at the first missing or invalid value. The phone is
		// required and must satisfy isCellphone; the three area pickers are validated by their
		// displayed text.
		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_name.getText().toString())) {
					ToastUtil.showToast("请填写姓名");
				} else if (TextUtils.isEmpty(et_phone.getText().toString())) {
					ToastUtil.showToast("请填写手机号码");
				} else if (!RegularExpressionUtil.isCellphone(et_phone.getText().toString())) {
					ToastUtil.showToast("请填写正确的手机号码");
				} else if (TextUtils.isEmpty(et_province.getText().toString())) {
					ToastUtil.showToast("请选择省份");
				} else if (TextUtils.isEmpty(et_city.getText().toString())) {
					ToastUtil.showToast("请选择城市");
				} else if (TextUtils.isEmpty(et_area.getText().toString())) {
					ToastUtil.showToast("请选择区县");
				} else if (TextUtils.isEmpty(et_address.getText())) {
					ToastUtil.showToast("请填写详细地址");
				} else {
					commit();
				}
			}
		});
	}
	/**
	 * Loads the top-level area list with no parameters and shows it as a picker for the province.
	 */
	public void getOne() {
		FinalHttpFactory.getFinalHttp().get(ProjectUrl.GET_FIRST_AREA, new ProjectAjaxCallBack("",
				AddressActivity.this, true) {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String result = (String) t;
				Log.v("result", result);
				JSONObject obj = NetUtil.getJsonObject(result);
				if (NetUtil.getStatus(obj)) {
					Gson g = new Gson();
					ArrayList<AreaObj> areaObjs = g
							.fromJson(
									obj.optString("data"),
									new TypeToken<ArrayList<AreaObj>>() {
									}.getType());
					// A null or empty list shows no dialog, but city and district are still
					// cleared below.
					if (areaObjs != null && !areaObjs.isEmpty()) {
						generateAreaSelect(areaObjs, 0, et_province);
					}
					// Clears city and district whenever the province list is fetched, even before
					// a new province is picked, so child codes always match the latest request.
					clear();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * code is the province code taken from the province view's tag; the result fills the city
	 * picker.
	 */
	public void getTwo(String code) {
		AjaxParams params = new AjaxParams();
		params.put("code", code);
		FinalHttpFactory.getFinalHttp().get(ProjectUrl.GET_SECOND_AREA, params,
				new ProjectAjaxCallBack("", AddressActivity.this, true) {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String result = (String) t;
						Log.v("result", result);
						JSONObject obj = NetUtil.getJsonObject(result);
						if (NetUtil.getStatus(obj)) {
							Gson g = new Gson();
							ArrayList<AreaObj> areaObjs = g
									.fromJson(
											obj.optString("data"),
											new TypeToken<ArrayList<AreaObj>>() {
											}.getType());
							if (areaObjs != null
									&& !areaObjs.isEmpty()) {
								generateAreaSelect(areaObjs, 1, et_city);
							}
							// A new city list invalidates any chosen district.
							clearArea();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * code is the city code; the result fills the district picker, the last level, so nothing is
	 * cleared after it.
	 */
	public void getThree(String code) {
		AjaxParams params = new AjaxParams();
		params.put("code", code);
		FinalHttpFactory.getFinalHttp().get(ProjectUrl.GET_THIRD_AREA, params,
				new ProjectAjaxCallBack("", AddressActivity.this, true) {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String result = (String) t;
						Log.v("result", result);
						JSONObject obj = NetUtil.getJsonObject(result);
						if (NetUtil.getStatus(obj)) {
							Gson g = new Gson();
							ArrayList<AreaObj> areaObjs = g
									.fromJson(
											obj.optString("data"),
											new TypeToken<ArrayList<AreaObj>>() {
											}.getType());
							if (areaObjs != null
									&& !areaObjs.isEmpty()) {
								generateAreaSelect(areaObjs, 2, et_area);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
	/**
	 * Labels are built in list order, so the dialog index `which` points to the same AreaObj. For
	 * example, tapping the third label sets the text from get(2).getCnames() and the tag from
	 * get(2).getCcode().
	 */
	public void generateAreaSelect(final ArrayList<AreaObj> areaObjs, int level, final TextView tv) {
		String[] strs = new String[areaObjs.size()];
		for (int i = 0; i < areaObjs.size(); i++) {
			strs[i] = areaObjs.get(i).getCnames();
		}
		new AlertDialog.Builder(AddressActivity.this).setItems(strs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv.setText(areaObjs.get(which).getCnames());
				tv.setTag(areaObjs.get(which).getCcode());
				dialog.cancel();
			}
		}).setCancelable(true).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
					dialog.cancel();
				return false;
			}
		}).create().show();
	}
	/**
	 * Text and tag are always reset together; commit depends on a non-empty text meaning the tag
	 * is set.
	 */
	public void clear(){
		et_city.setText("");
		et_city.setTag(null);
		et_area.setText("");
		et_area.setTag(null);
	}
	public void clearArea(){
		et_area.setText("");
		et_area.setTag(null);
	}
	
	public void doClick(View view){
		switch(view.getId()){
		case R.id.et_province:
			getOne();
			break;
		case R.id.et_city:
			// The tag holds the code stored by generateAreaSelect; an empty or null tag means no
			// province was picked yet.
			String pCode = (String) et_province.getTag();
			if (TextUtils.isEmpty(pCode)) {
				ToastUtil.showToast("请选择省份");
			} else {
				getTwo(pCode);
			}
			break;
		case R.id.et_area:
			String cCode = (String) et_city.getTag();
			if (TextUtils.isEmpty(cCode)) {
				ToastUtil.showToast("请选择省份");
			} else {
				getThree(cCode);
			}
			break;
		}
	}
	
	/**
	 * Reaches here only after the save validation, so each area view has non-empty text and
	 * therefore a tag set in the same dialog click; toString on those tags relies on that. On a
	 * false status nothing is shown and the form stays open.
	 */
	public void commit(){
		AjaxParams params=new AjaxParams();
		params.put("buyerId", ProjectApplication.getUserData().getUserid());
		params.put("provinceCode", et_province.getTag().toString());
		params.put("cityCode", et_city.getTag().toString());
		params.put("areaCode", et_area.getTag().toString());
		params.put("address", et_address.getText().toString());
		params.put("postCode", et_post.getText().toString());
		params.put("userName", et_name.getText().toString());
		params.put("phoneNum", et_phone.getText().toString());
		FinalHttpFactory.getFinalHttp().get(ProjectUrl.ADD_ADDRESS, params, new ProjectAjaxCallBack("",this,true){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String result=(String) t;
				Log.v("result", result);
				JSONObject obj=NetUtil.getJsonObject(result);
				if(NetUtil.getStatus(obj)){
					setResult(RESULT_OK);
					finish();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
