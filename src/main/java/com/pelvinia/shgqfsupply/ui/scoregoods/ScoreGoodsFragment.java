/*
 * Lets a user turn an existing goods item into one redeemable for points. Tapping tv_add opens
 * SelectGoodsActivity for a result, and onActivityResult copies the returned GoodsObj into the
 * read-only fields and keeps its ArticleID in id. Tapping the title bar's right text runs
 * checkEmpty and then addormodifyGoods, which posts the user id, the entered points and id. The
 * field id ties these steps together: it is empty until a goods item comes back and is cleared
 * again after a successful post. The left icon opens the host activity's drawer.
 */
package com.pelvinia.shgqfsupply.ui.scoregoods;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.GoodsObj;
import com.pelvinia.shgqfsupply.model.common.Config;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.ImageLoaderFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.HomeActivity;
import com.pelvinia.shgqfsupply.ui.common.BaseFragment;
import com.pelvinia.shgqfsupply.ui.goodsmanager.SelectGoodsActivity;
import com.pelvinia.shgqfsupply.util.StrParseUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.io.File;
import java.util.Date;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 积分商品
 */
public class ScoreGoodsFragment extends BaseFragment {
	// 调用照相机的返回码
	private final int photograph = 1010;
	// 相册选择
	private final int photoZoom = 1012;
	/**
	 * Shows the chosen goods image or the add placeholder; its height is derived from its width
	 * once it has been laid out.
	 */
	private ImageView iv_pic;
	private TextView tv_add;
	private EditText et_point;
	private TextView et_info;
	private TextView et_product_name;
	private TextView et_store;
	private TextView tv_product_price;
	private TextView tv_origin_price;
	// 拍照输出文件
	private File pfile;
	/**
	 * File name part of pfile: a millisecond timestamp plus ".jpg".
	 */
	private String ppic;
	// 选择商品
	private final int select_GOODS = 123;
	/**
	 * ArticleID of the goods returned by SelectGoodsActivity; empty or null means nothing is
	 * chosen, which checkEmpty rejects.
	 */
	private String id;
	private String pic_url;

	public ScoreGoodsFragment() {
		super(R.layout.frg_point_goods);
	}

	@Override
	protected void initView() {
		titleTv.setText("积分商品");
		rightTv.setText("完成");
		rightTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doClick(v);
			}
		});
		leftIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Assumes the host is HomeActivity; any other host makes this cast throw
				// ClassCastException.
				HomeActivity activity = (HomeActivity) getActivity();
				activity.drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		et_point = (EditText) rootView.findViewById(R.id.et_point);
		et_info = (TextView) rootView.findViewById(R.id.et_info);
		et_product_name = (TextView) rootView.findViewById(R.id.et_product_name);
		et_store = (TextView) rootView.findViewById(R.id.et_store);
		tv_add = (TextView) rootView.findViewById(R.id.tv_add);
		tv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doClick(v);

			}
		});

		tv_product_price = (TextView) rootView
				.findViewById(R.id.tv_product_price);
		tv_origin_price = (TextView) rootView.findViewById(R.id.tv_origin_price);
		iv_pic = (ImageView) rootView.findViewById(R.id.iv_pic);
		iv_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doClick(v);

			}
		});
		iv_pic.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed first so the resize runs once; setLayoutParams below triggers another
				// layout pass that would otherwise call this again.
				iv_pic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// 设置imageview大小
				int h = iv_pic.getWidth() * 160 / 182;
				// h keeps a 182:160 width-to-height ratio with integer division, e.g. a
				// 364-pixel-wide view gets height 364*160/182 = 320.
				ViewGroup.LayoutParams params = iv_pic.getLayoutParams();
				params.height = h;
				iv_pic.setLayoutParams(params);

			}
		});
	}

	/**
	 * doClick calls this only after checkEmpty returns false, so id and the points text are
	 * non-empty when it is sent.
	 */
	public void addormodifyGoods() {
		AjaxParams params = new AjaxParams();
		params.put("userid", ProjectApplication.getUserData().getUserid());
		params.put("jf", et_point.getText().toString());
		params.put("ArticleID", id);
		params.put("je", "0");

		Log.v("params", params.getParamString());
		FinalHttpFactory.getFinalHttp().post(ProjectUrl.ADD_SCORE_GOODS, params,
				new ProjectAjaxCallBack("添加中", getActivity(), true) {

					@Override
					public void onSuccess(Object o) {
						super.onSuccess(o);
						String str = (String) o;
						Log.v("result", str);
						JSONObject object = NetUtil.getJsonObject(str);
						Gson gson = new Gson();
						if (NetUtil.getStatus(object)) {
							ToastUtil.showToast("添加成功");
							// Clearing id makes checkEmpty reject another submit until a new goods
							// item is picked, so a second tap cannot post the same item again.
							id = "";
							tv_origin_price.setText("");
							tv_product_price.setText("");
							et_store.setText("");
							et_product_name.setText("");
							et_point.setText("");
							et_info.setText("");
							// An empty URI makes the loader show add_pic through
							// showImageForEmptyUri, which restores the blank picker state.
							ImageLoaderFactory.getImageLoader()
									.displayImage(
											"",
											iv_pic,
											new DisplayImageOptions.Builder()
													.showImageForEmptyUri(
															R.drawable.add_pic)
													.cacheInMemory(true)
													.build());

						} else {
							// The server's errorMsg field is shown as is; optString yields an
							// empty string when the field is absent.
							ToastUtil.showToast(object.optString("errorMsg"));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		// 结果码不等于取消时候
		if (resultCode == Activity.RESULT_OK) {
			// Only select_GOODS is handled, so a RESULT_OK with any other request code does
			// nothing here.
			switch (requestCode) {
			case select_GOODS:
				// 选择商品
				GoodsObj goods = (GoodsObj) data.getSerializableExtra("data");
				if(goods != null){
					rightTv.setText("完成");
					et_info.setText(goods.getContent());
					et_product_name.setText(goods.getTitle());
					et_store.setText(goods.getKus());
					tv_product_price.setText(goods.getPrice());
					tv_origin_price.setText(goods.getBuy_Price());
					// The image URL is Config.COMMON_HEAD, a slash, then the goods upload path;
					// the default drawable shows while loading and on failure.
					ImageLoaderFactory.getImageLoader().displayImage(Config.COMMON_HEAD+"/"+goods.getUploadFiles(), iv_pic, new DisplayImageOptions.Builder().showImageOnFail(R.drawable.common_default_100).showImageOnLoading(R.drawable.common_default_100).cacheInMemory(true).build());
					// id is set only for a non-null goods, so an empty result keeps the previous
					// choice.
					id = goods.getArticleID();
				}
				break;

			}
		}
	}

	private void takePhoto() {
		try {
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Millisecond timestamps give each capture its own file name in
			// Config.PATH_CACHE_IMAGES; ppic and pfile keep the name and path in the fragment.
			ppic = new Date().getTime() + ".jpg";
			pfile = new File(Config.PATH_CACHE_IMAGES, ppic);
			// EXTRA_OUTPUT asks the camera app to write the full image to this file URI instead of
			// returning a thumbnail.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(pfile));
			startActivityForResult(intentFromCapture, photograph);
		} catch (ActivityNotFoundException anfe) {
			// Reached when no installed app handles the capture intent.
			ToastUtil.showToast("拍照异常");
		}
	}

	private void selectFromAlbum() {
		try {
			Intent intent;

			// Below KitKat a generic GET_CONTENT chooser is built; from KitKat on, a PICK on
			// external image media.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			} else {
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			Log.d("test", " intent.getData() " + intent.getData());
			intent.setType("image/*");
			intent.putExtra("return-data", true);
			// The result comes back under request code photoZoom.
			startActivityForResult(intent, photoZoom); // 打开相册
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			ToastUtil.showToast("没有找到所选照片");
		}
	}

	/**
	 * Returns true when input is incomplete and toasts only the first failing check, in this
	 * order: no goods id, empty points text, then points parsed after trimming as zero or less,
	 * e.g. "0" or "-5".
	 */
	public boolean checkEmpty() {
		boolean isEmpty = false;
		if(TextUtils.isEmpty(id)){
			isEmpty = true;
			ToastUtil.showToast("选择商品");
		}
		else if (TextUtils.isEmpty(et_point.getText().toString())) {
			isEmpty = true;
			ToastUtil.showToast("请输入积分");
		} else if(StrParseUtil.parseInt(et_point.getText().toString().trim())<=0){
			isEmpty = true;
			ToastUtil.showToast("请输入正确的积分");
		}
		return isEmpty;
	}

	/**
	 * For tv_right it submits only when checkEmpty returns false; for tv_add it opens the goods
	 * picker, whose result arrives in onActivityResult under select_GOODS.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.tv_right:
			if (!checkEmpty()) {
				addormodifyGoods();
			}
			break;
		case R.id.tv_add:
			Intent intent = new Intent(getActivity(), SelectGoodsActivity.class);
			startActivityForResult(intent, select_GOODS);
			break;
		}
	}

}
