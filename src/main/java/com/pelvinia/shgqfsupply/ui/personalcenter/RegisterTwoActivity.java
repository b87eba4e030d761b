/*
 * Second registration step: collects the applicant's name, an optional recommender phone, the shop
 * name and the supplier address, plus two uploaded images, then posts them with the phone,
 * password and code carried over in the intent's "data" map. Tapping either image stores which one
 * was chosen in selected and opens a camera/gallery dialog. The base class hands the picked
 * picture to getPic, which uploads it, and the server path in the response is stored in p_url or
 * i_url according to selected. The register button runs isRight first and only then doRegister,
 * which on success opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.pelvinia.shgqfsupply.ui.personalcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.common.Config;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.ImageLoaderFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.common.BaseUpLoadActivity;
import com.pelvinia.shgqfsupply.util.IntentUtil;
import com.pelvinia.shgqfsupply.util.RegularExpressionUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class RegisterTwoActivity extends BaseUpLoadActivity implements
		View.OnClickListener, BaseUpLoadActivity.HandlePicListener {

	private EditText et_name;
	private EditText et_recommend_phone;
	private EditText et_supply_address;
	private EditText et_shop_name;// 店铺名称
	private ImageView iv_permission;
	private ImageView iv_iden;
	private TextView tv_contract;
	private CheckBox cb_is_read;

	/**
	 * Server-side path of the uploaded permit image, set from the upload response's "data" field;
	 * isRight refuses to register while it is empty, and it is sent as zz1.
	 */
	private String p_url;
	/**
	 * Server-side path of the uploaded ID image, sent as zz2 and checked in the same way as p_url.
	 */
	private String i_url;

	/**
	 * Which image the next upload result belongs to: -1 none, 0 permit, 1 ID. It is read when the
	 * upload response arrives, not when the upload starts, so a tap on the other image before then
	 * sends the result to the newer choice.
	 */
	private int selected = -1;

	/**
	 * Values from the previous registration step; doRegister reads the keys "phone", "pwd" and
	 * "code".
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	public RegisterTwoActivity() {
		super(R.layout.act_register_two);
	}

	@Override
	protected void getData() {
		// Requires the launching intent to carry a Map under "data"; if it is absent, putAll
		// receives null and HashMap throws a NullPointerException.
		map.putAll((Map<String, String>) getIntent()
				.getSerializableExtra("data"));
	}

	@Override
	public void initUploadView() {
		titleTv.setText("完善资料");
		rightTv.setText("客服");
		et_name = (EditText) findViewById(R.id.et_name);
		et_recommend_phone = (EditText) findViewById(R.id.et_recommend_phone);
		et_shop_name = (EditText) findViewById(R.id.et_shop_name);
		et_supply_address = (EditText) findViewById(R.id.et_supply_address);
		iv_permission = (ImageView) findViewById(R.id.iv_permission);
		iv_iden = (ImageView) findViewById(R.id.iv_iden);
		cb_is_read = (CheckBox) findViewById(R.id.cb_is_read);
		tv_contract = (TextView) findViewById(R.id.tv_contract);
	}

	@Override
	public void getUploadData() {
	}

	/**
	 * Left empty: clicks are dispatched by view id in doClick.
	 */
	@Override
	public void onClick(View v) {
	}

	public void doRegister() {
		AjaxParams params = new AjaxParams();
		// Concatenating with "" turns a missing phone into the text "null" rather than a null
		// value. Password and code below are passed through unchanged.
		params.put("phone", "" + map.get("phone"));
		params.put("dianadd", et_supply_address.getText().toString());
		params.put("tname", et_name.getText().toString());
		params.put("ttuitel", et_recommend_phone.getText().toString());
		params.put("dianname", et_shop_name.getText().toString());
		params.put("password", map.get("pwd"));
		params.put("code", map.get("code"));
		params.put("zz1", p_url);
		params.put("zz2", i_url);
		FinalHttpFactory.getFinalHttp().post(ProjectUrl.REGISTER, params,
				new ProjectAjaxCallBack("", this, true) {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String result = (String) t;
						Log.v("result", result);
						JSONObject obj = NetUtil.getJsonObject(result);
						// FLAG_ACTIVITY_CLEAR_TOP means that if LoginActivity is already on the
						// back stack, the activities above it, including this one, are removed and
						// the existing login screen is brought back.
						if (NetUtil.getStatus(obj)) {
							Intent intent = new Intent(RegisterTwoActivity.this,LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							IntentUtil.startIntent(RegisterTwoActivity.this,intent);
						} else {
							// Status false: show the server's errorMsg and stay on the form so the
							// user can correct it.
							ToastUtil.showToast(obj.optString("errorMsg"));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							ToastUtil.showToast(strMsg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	public void upLoadPic(String path) throws FileNotFoundException {
		AjaxParams params = new AjaxParams();
		// Putting a File can throw FileNotFoundException, which this method declares and getPic
		// catches.
		params.put("file", new File(path));
		Log.v("params", params.getParamString());
		FinalHttpFactory.getFinalHttp().post(ProjectUrl.UPLOAD_PIC, params,
				new ProjectAjaxCallBack("添加中", this, true) {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String result = (String) t;
						Log.v("result", result);
						JSONObject obj = NetUtil.getJsonObject(result);
						if (NetUtil.getStatus(obj)) {
							// Uses selected as it is when the response arrives; with -1 the
							// returned path is dropped.
							switch (selected) {
							case 0:
								p_url = obj.optString("data");
								// The displayed URL is the common host prefix, a slash and the
								// returned path, e.g. a returned "a.jpg" loads COMMON_HEAD +
								// "/a.jpg".
								ImageLoaderFactory.getImageLoader().displayImage(Config.COMMON_HEAD + "/" + p_url,iv_permission);
								break;
							case 1:
								i_url = obj.optString("data");
								ImageLoaderFactory.getImageLoader().displayImage(Config.COMMON_HEAD + "/" + i_url,iv_iden);
								break;
							default:
								break;
							}
						} else {
							ToastUtil.showToast(obj.optString("errorMsg"));
						}
					}
				});
	}

	/**
	 * Checks the fields in order and stops at the first failure with one toast. The recommender
	 * phone is optional: empty passes, and any non-empty value must satisfy isCellphone. Both
	 * images must be uploaded and the agreement box ticked.
	 */
	public boolean isRight() {

		if (TextUtils.isEmpty(et_name.getText().toString())) {
			ToastUtil.showToast("请填写申请人姓名");
			return false;
		} else if (!TextUtils.isEmpty(et_recommend_phone.getText().toString()) && !RegularExpressionUtil.isCellphone(et_recommend_phone .getText().toString())) {
				ToastUtil.showToast("推荐电话不正确");
				return false;
		} else if (TextUtils.isEmpty(et_shop_name.getText().toString())) {
			ToastUtil.showToast("请填写店铺名称");
			return false;
		} else if (TextUtils.isEmpty(et_supply_address.getText().toString())) {
			ToastUtil.showToast("请填写供应商地址");
			return false;
		} else if (TextUtils.isEmpty(p_url)) {
			ToastUtil.showToast("请上传经营许可证");
			return false;
		} else if (TextUtils.isEmpty(i_url)) {
			ToastUtil.showToast("请上传身份证");
			return false;
		} else if (!cb_is_read.isChecked()) {
			ToastUtil.showToast("只有同意协议才可以注册");
			return false;
		}
		return true;
	}

	/**
	 * Item 0 starts the camera and item 1 the gallery, both through the base class; the chosen
	 * picture comes back later through getPic.
	 */
	public void createDialog() {
		String[] strs = new String[] { "拍照片", "选相片" };
		new AlertDialog.Builder(this).setItems(strs,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							executeCamera();
							break;
						case 1:
							executePicture();
							break;
						default:
							break;
						}
						dialog.cancel();
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Cancels on the back key's release; returning false leaves the key event
						// unconsumed.
						if (event.getAction() == KeyEvent.ACTION_UP
								&& keyCode == KeyEvent.KEYCODE_BACK)
							dialog.cancel();
						return false;
					}
				}).setCancelable(true).create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each image sets selected before showing the dialog, so the upload result later lands in the
	 * matching field.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.iv_permission:
			selected = 0;
			createDialog();
			break;
		case R.id.iv_iden:
			selected = 1;
			createDialog();
			break;
		case R.id.tv_contract:
			IntentUtil.startIntent(this, ContractActivity.class);
			break;
		case R.id.btn_register:
			if (isRight()) {
				doRegister();
			}
			break;
		}
	}

	@Override
	public void getPic(Bitmap bp, String path, Uri uri) {
		try {
			upLoadPic(headPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
