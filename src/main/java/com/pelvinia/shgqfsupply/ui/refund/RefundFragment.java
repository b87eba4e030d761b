/*
 * Shows the seven-day return guarantee screen and lets the user join or leave it, driven by two
 * flags on the stored user, isTHBZ and isDBJY. checkIsAgree sets labels and visibility from those
 * flags and runs on every onResume. The join button opens a confirm dialog. Its yes button calls
 * agreeDeal with 0 when isTHBZ is set and with 1 otherwise. On a good reply, agreeDeal updates the
 * flags, stores the user back in ProjectApplication and calls checkIsAgree again, so the screen
 * follows the new state.
 */
package com.pelvinia.shgqfsupply.ui.refund;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.UserObj;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.HomeActivity;
import com.pelvinia.shgqfsupply.ui.common.BaseFragment;
import com.pelvinia.shgqfsupply.ui.common.ReadDealActivity;
import com.pelvinia.shgqfsupply.util.GetResourceUtil;
import com.pelvinia.shgqfsupply.util.IntentUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;
import com.pelvinia.shgqfsupply.widget.CommonDialog;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class RefundFragment extends BaseFragment {

	private TextView contentTitleTv;
	private TextView openedTv;
	private TextView lookDealTv;
	private Button   joinBtn;
	private TextView lookDetailTv;

	public RefundFragment() {
		super(R.layout.fragment_refund);
	}

	@Override protected void initView() {

		titleTv.setText("七天无理由退货保障");

		joinBtn = (Button) rootView.findViewById(R.id.fr_refund_join_refund);
		lookDealTv = (TextView) rootView.findViewById(R.id.fr_refund_look_deal);
		lookDetailTv = (TextView) rootView.findViewById(R.id.fr_refund_look_detail);
		openedTv = (TextView) rootView.findViewById(R.id.fr_refund_opened);
		contentTitleTv = (TextView) rootView.findViewById(R.id.fr_refund_title);

		leftIv.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Assumes the host activity is HomeActivity; the cast fails in any other activity.
				HomeActivity homeActivity = (HomeActivity) getActivity();
				homeActivity.drawerLayout.openDrawer(Gravity.LEFT);
			}
		});

		lookDetailTv.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ReadDealActivity.class);
				// Detail text comes from the refund_detail string resource, whereas the agreement
				// link below passes a literal.
				intent.putExtra(ReadDealActivity.DEAL_CONTENT, GetResourceUtil.getString(R.string.refund_detail));
				intent.putExtra(ReadDealActivity.DEAL_TITLE, "七天无理由退货细则");
				IntentUtil.startIntent(getActivity(),intent);
			}
		});

		lookDealTv.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ReadDealActivity.class);
				intent.putExtra(ReadDealActivity.DEAL_CONTENT, "担保交易服务约定");
				intent.putExtra(ReadDealActivity.DEAL_TITLE, "担保交易服务约定");
				IntentUtil.startIntent(getActivity(),intent);
			}
		});

		joinBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				final CommonDialog commonDialog = new CommonDialog(getActivity());

				WindowManager wm = getActivity().getWindowManager();
				Display d = wm.getDefaultDisplay();
				WindowManager.LayoutParams lp = commonDialog.getWindow().getAttributes();
				// Dialog width is 80% of the display width, so 864 px on a 1080 px wide screen,
				// with alpha 0.8. Both are set before show().
				lp.width = (int) (d.getWidth() * 0.8);
				lp.alpha = 0.8f;
				commonDialog.getWindow().setAttributes(lp);

				// The text follows the flag at tap time, so joining and leaving share one dialog.
				if (ProjectApplication.getUserData().isTHBZ()) {
					commonDialog.setText("退出七天无理由退货保障");
				} else {
					commonDialog.setText(
							"在加入七天无理由退货保障前，确保已认真阅读了服务说明和细则。加入保障后在产生交易纠纷时，示例网将按照服务细则进行协调");
				}

				commonDialog.show();

				((TextView) commonDialog.findViewById(R.id.titleTv)).setGravity(Gravity.LEFT);

				commonDialog.findViewById(R.id.yesBtn).setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// The flag is read again at confirm time: 0 asks the server to leave and 1
						// asks it to join.
						if (ProjectApplication.getUserData().isTHBZ()) {
							agreeDeal(0);
						} else {
							agreeDeal(1);
						}
						// Dismissed at once, without waiting for the reply. The outcome shows
						// later as a toast and a refreshed screen.
						commonDialog.dismiss();
					}
				});
			}
		});
	}

	@Override public void onResume() {
		super.onResume();

		// Re-reads the stored flags each time the fragment resumes, so the views match the current
		// user data.
		checkIsAgree();
	}

	private void checkIsAgree() {

		UserObj userObj = ProjectApplication.getUserData();

		// Flag set: the opened notice and the leave text show, and the agreement link is hidden.
		if (userObj.isTHBZ()) {
			openedTv.setVisibility(View.VISIBLE);
			contentTitleTv.setVisibility(View.VISIBLE);
			joinBtn.setText("退出七天无理由退货保障");
			contentTitleTv.setText("开通期间产生的订单，在关闭服务后，人需要按照七天无理由退货服务规则处理。");
			lookDealTv.setVisibility(View.GONE);
		} else {
			openedTv.setVisibility(View.GONE);
			joinBtn.setText("加入七天无理由退货保障");
			contentTitleTv.setText("您尚未开通担保交易服务，加入七天无理由退货保障，将自动为您开通担保交易服务。");

			// With isDBJY set, the notice and the agreement link are hidden. Without it both show,
			// and joining also sets isDBJY in agreeDeal.
			if (userObj.isDBJY()) {
				contentTitleTv.setVisibility(View.GONE);
				lookDealTv.setVisibility(View.GONE);
			} else {
				contentTitleTv.setVisibility(View.VISIBLE);
				lookDealTv.setVisibility(View.VISIBLE);
			}
			SpannableString spannableString = new SpannableString("点击加入按钮，视您已同意示例网担保交易服务 约定。");
			// The colour span runs from index 10, the eleventh character, to the end of the text.
			spannableString.setSpan(new ForegroundColorSpan(GetResourceUtil.getColor(R.color.t9a5d02)),
					10, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			lookDealTv.setText(spannableString);
		}
	}

	/**
	 * type 0 leaves and 1 joins. It decides the progress text and which flags change on a good
	 * reply.
	 */
	public void agreeDeal(final int type) {

		AjaxParams params = new AjaxParams();
		params.put("userid", ProjectApplication.getUserData().getUserid());
		params.put("type", type + "");

		String point;

		switch (type) {
			case 0: {
				point = "关闭退货保障中";
				break;
			}
			case 1: {
				point = "开通退货保障中";
				break;
			}
			// Only 0 and 1 are passed in this class. Any other value gets a generic progress text
			// and, on success, is handled like 0.
			default: {
				point = "操作中";
				break;
			}
		}

		FinalHttpFactory.getFinalHttp().post(ProjectUrl.SET_GUARANTEE_URL, params,
				new ProjectAjaxCallBack(point, getActivity(), true) {
					@Override public void onSuccess(Object o) {
						super.onSuccess(o);

						String str = (String) o;
						Log.v("result", str);
						JSONObject jsonObject = NetUtil.getJsonObject(str);
						if (NetUtil.getStatus(jsonObject)) {
							ToastUtil.showToast("操作成功");
							UserObj userObj = ProjectApplication.getUserData();
							// Joining sets both flags. Leaving clears only isTHBZ, so isDBJY stays
							// on after leaving.
							if (type == 1) {
								userObj.setIsDBJY("1");
								userObj.setIsTHBZ("1");
							} else {
								userObj.setIsTHBZ("0");
							}
							// The updated user is stored back before checkIsAgree reads it.
							ProjectApplication.setUserData(userObj);
							checkIsAgree();
						} else {
							// Error status: flags and views stay as they were and only the
							// server's message is shown.
							ToastUtil.showToast(NetUtil.getErrorMsg(jsonObject));
						}
					}
				});
	}
}
