/*
 * Screen for rating and commenting on a product. Three TextViews act as mutually exclusive choices
 * through their selected state: satisfied sends "1", normal "3" and not satisfied "2". Satisfied
 * is selected by default, so a rating is always set. Submitting requires non-empty text; the
 * rating, the current user's id and the product id from the intent extra "id" are posted, and a
 * success status returns RESULT_OK and closes the screen.
 */
package com.pelvinia.shgqfsupply.ui.plentybuy;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * 评论
 */
public class CommentActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView cb_not_satisfy;
	private TextView cb_normal;
	private TextView cb_satisfy;

	private EditText et_comment;
	/**
	 * Rating code sent as CommentType: "1", "3" or "2" as set in onClick, starting at "1" from
	 * initView.
	 */
	private String satisfy;

	public CommentActivity() {
		super(R.layout.act_comment);
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void initView() {
		titleTv.setText("评价");
		// The title bar's right button is hidden and disabled because this screen has no action
		// there.
		rightTv.setVisibility(View.INVISIBLE);
		rightTv.setClickable(false);
		cb_not_satisfy = (TextView) findViewById(R.id.cb_not_satisfy);
		cb_not_satisfy.setOnClickListener(this);
		cb_normal = (TextView) findViewById(R.id.cb_normal);
		cb_normal.setOnClickListener(this);
		cb_satisfy = (TextView) findViewById(R.id.cb_satisfy);
		cb_satisfy.setOnClickListener(this);
		// Default selection that matches the starting satisfy value of "1".
		cb_satisfy.setSelected(true);
		satisfy = "1";
		et_comment = (EditText) findViewById(R.id.et_comment);
	}

	/**
	 * The satisfy parameter shadows the field; onClick passes the field's current value.
	 */
	public void COMMENT(String satisfy) {
		AjaxParams params = new AjaxParams();
		params.put("CommentUser", ProjectApplication.getUserData().getUserid());
		params.put("CommentType", satisfy);
		// If the launching intent has no "id" extra, getStringExtra returns null and that value is
		// passed to the request.
		params.put("ProductId", getIntent().getStringExtra("id"));
		params.put("Content", et_comment.getText().toString());
		Log.v("params", params.toString());
		FinalHttpFactory.getFinalHttp().post(ProjectUrl.ADD_COMMENT, params,
				new ProjectAjaxCallBack("上传中", this, true) {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String result = (String) t;
						Log.v("result",result);
						JSONObject obj = NetUtil.getJsonObject(result);
						if (NetUtil.getStatus(obj)) {
							ToastUtil.showToast("评论成功");
							setResult(RESULT_OK);
							finish();
						} else {
							// Status false: show the server's errorMsg and keep the screen open so
							// the comment can be resent.
							ToastUtil.showToast(obj.optString("errorMsg"));
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	@Override
	public void onClick(View view) {
		// Each rating case selects one view and deselects the other two, so exactly one stays
		// selected and satisfy matches it.
		switch (view.getId()) {
		case R.id.cb_satisfy:
			cb_satisfy.setSelected(true);
			cb_not_satisfy.setSelected(false);
			cb_normal.setSelected(false);
			satisfy = "1";
			break;
		case R.id.cb_normal:
			cb_satisfy.setSelected(false);
			cb_not_satisfy.setSelected(false);
			cb_normal.setSelected(true);
			satisfy = "3";
			break;
		case R.id.cb_not_satisfy:
			cb_satisfy.setSelected(false);
			cb_not_satisfy.setSelected(true);
			cb_normal.setSelected(false);
			satisfy = "2";
			break;
		case R.id.btn_commit:
			// Only the comment text is checked, since a rating is always present.
			if (TextUtils.isEmpty(et_comment.getText().toString())) {
				ToastUtil.showToast("请输入评论内容");

			} else {
				COMMENT(satisfy);
			}
			break;
		}
	}
}
