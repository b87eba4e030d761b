/*
 * Lets the user turn guaranteed trading on or off for their account, with a tick-box agreement
 * required before turning it on. The cached user's isDBJY flag drives the screen: checkIsAgree
 * shows either the enable button or the close link, and runs on every resume and whenever
 * updateFragment is called. Enabling needs the agreement tick and posts to the enable endpoint;
 * closing posts to the close endpoint with no tick check. On a successful reply each request
 * writes the new flag into the cached user and redraws through checkIsAgree, so the screen changes
 * without reloading the user.
 */
package com.pelvinia.shgqfsupply.ui.guaranteedeal;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 担保交易
 */
public class GuaranteeDealFragment extends BaseFragment implements View.OnClickListener{


	/** 开通交易 */
	private Button dealBtn;
	/** 同意协议 */
	private ImageView agreeIv;
	/** 关闭交易 */
	private TextView openTv;

	/**
	 * Row holding the agreement text; its selected state mirrors whether trading is currently
	 * enabled.
	 */
	private LinearLayout readLy;
	private TextView dealTv;
	public GuaranteeDealFragment(){
		super(R.layout.fragment_guarantee_deal);
	}
	@Override
	protected void initView() {
		SpannableString sp=new SpannableString("我已同意《示例担保交易服务约定》.");
		// The prefix 我已同意 is four characters, so coloring from index 4 to the end highlights the
		// bracketed agreement name and the trailing full stop.
		sp.setSpan(new ForegroundColorSpan(GetResourceUtil.getColor(R.color.t9a5d02)), 4,sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		dealTv=(TextView)rootView.findViewById(R.id.fr_guarantee_deal_tv);
		dealBtn=(Button)rootView.findViewById(R.id.fr_guarantee_deal_btn);
		agreeIv=(ImageView)rootView.findViewById(R.id.fr_guarantee_deal_agree);
		openTv=(TextView)rootView.findViewById(R.id.fr_guarantee_deal_open);
		readLy=(LinearLayout)rootView.findViewById(R.id.fr_guarantee_deal_ly_read);
		titleTv.setText("担保交易");
		leftIv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The host must be HomeActivity, since the cast throws otherwise; the left icon
				// opens its drawer.
				HomeActivity ha=(HomeActivity)getActivity();
				ha.drawerLayout.openDrawer(Gravity.LEFT);
			}});
		dealTv.setText(sp);
		dealTv.setOnClickListener(this);
		dealBtn.setOnClickListener(this);
		agreeIv.setOnClickListener(this);
		openTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fr_guarantee_deal_open:
			noAgreeDeal();
			break;
		case R.id.fr_guarantee_deal_agree:
			// The image's selected state is the only record of the user's agreement and is checked
			// before enabling.
			agreeIv.setSelected(!agreeIv.isSelected());
			break;
		case R.id.fr_guarantee_deal_tv:
			Intent intent=new Intent(getActivity(),ReadDealActivity.class);
			// The same string is passed as both the content and the title of the reading screen.
			intent.putExtra(ReadDealActivity.DEAL_CONTENT, "担保交易服务约定");
			intent.putExtra(ReadDealActivity.DEAL_TITLE, "担保交易服务约定");
			IntentUtil.startIntent(getActivity(), intent);
			break;
		case R.id.fr_guarantee_deal_btn:
			if(!agreeIv.isSelected()){
				ToastUtil.showToast("请先同意约定");
				break;
			}
			agreeDeal();
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		checkIsAgree();
	}
	public void updateFragment(){
		checkIsAgree();
	}
	private void checkIsAgree(){
		UserObj obj=ProjectApplication.getUserData();
		// When enabled, the enable button is hidden and the close link offered; the read row stays
		// visible in both cases.
		if(obj.isDBJY()){
			dealBtn.setVisibility(View.GONE);
			openTv.setVisibility(View.VISIBLE);
			readLy.setVisibility(View.VISIBLE);
			readLy.setSelected(true);
		}else{
			dealBtn.setVisibility(View.VISIBLE);
			openTv.setVisibility(View.GONE);
			readLy.setVisibility(View.VISIBLE);
			readLy.setSelected(false);
		}
	}
	public void agreeDeal(){
		AjaxParams params=new AjaxParams();
		params.put("userid", ProjectApplication.getUserData().getUserid());
		FinalHttpFactory.getFinalHttp().post(ProjectUrl.SET_SECURED_URL, params, new ProjectAjaxCallBack("开通担保交易中", getActivity(), true) {
			@Override
			public void onSuccess(final Object obj) {
				super.onSuccess(obj);
				String str = (String) obj;
				Log.v("result", str);
				JSONObject jObj = NetUtil.getJsonObject(str);
				if (NetUtil.getStatus(jObj)) {
					ToastUtil.showToast("交易开通成功");
					UserObj userObj=ProjectApplication.getUserData();
					// Writes 1 into the cached user so checkIsAgree switches to the enabled layout
					// without another request.
					userObj.setIsDBJY("1");
					ProjectApplication.setUserData(userObj);
					checkIsAgree();
				}else
					{
						NetUtil.getErrorMsg(jObj);
					}
			}

		});

	}
	public void noAgreeDeal(){
		AjaxParams params=new AjaxParams();
		params.put("userid", ProjectApplication.getUserData().getUserid());
		FinalHttpFactory.getFinalHttp().post(ProjectUrl.CLOSE_SECURED_URL, params, new ProjectAjaxCallBack("关闭担保交易中", getActivity(), true) {
			@Override
			public void onSuccess(final Object obj) {
				super.onSuccess(obj);
				String str = (String) obj;
				JSONObject jObj = NetUtil.getJsonObject(str);
				if (NetUtil.getStatus(jObj)) {
					ToastUtil.showToast("交易关闭成功");
					UserObj userObj=ProjectApplication.getUserData();
					// 0 marks the account as closed; checkIsAgree then shows the enable button
					// again.
					userObj.setIsDBJY("0");
					ProjectApplication.setUserData(userObj);
					checkIsAgree();
				}else {
					NetUtil.getErrorMsg(jObj);
				}
			}

		});

	}

}
