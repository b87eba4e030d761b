/*
 * Screen for turning cash on delivery on or off for the logged-in user. onResume sets the switch
 * and the caption from the stored user flag. A tap flips the switch and calls agreeDeal, which
 * posts the new state to the server. On success the stored user gets the new flag and the caption
 * changes; on a refusal the switch is set back, so the stored user data stays the state that the
 * next onResume shows.
 */
package com.pelvinia.shgqfsupply.ui.deliverypay;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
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
import com.pelvinia.shgqfsupply.util.GetResourceUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class DeliveryPayFragment extends BaseFragment implements View.OnClickListener{

    private ImageView switchIv;

    private TextView textView;

    public DeliveryPayFragment() {
        super(R.layout.fragment_deilver_pay);
    }

    @Override
    protected void initView() {
        titleTv.setText("货到付款");

        switchIv= (ImageView) rootView.findViewById(R.id.fr_deliver_pay_iv_switch);
        switchIv.setOnClickListener(this);

        // The left title icon opens the drawer of the host activity, so this fragment must be
        // hosted by HomeActivity.
        leftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity homeActivity= (HomeActivity) getActivity();
                homeActivity.drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        textView= (TextView) rootView.findViewById(R.id.fr_deliver_pay_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fr_deliver_pay_iv_switch:
                // The switch flips before the request is sent, and its new state picks type 1 (on)
                // or 0 (off). A refusal flips it back; if the request fails, the switch stays
                // flipped until onResume resets it from the stored user data.
                switchIv.setSelected(!switchIv.isSelected());
                if (switchIv.isSelected()){
                    agreeDeal(1);
                }else{
                    agreeDeal(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * type is sent as a string, 1 for on and 0 for off; any other value only changes the progress
     * message to the generic one.
     */
    public void agreeDeal(final int type){
        AjaxParams params=new AjaxParams();
        params.put("userid", ProjectApplication.getUserData().getUserid());
        params.put("type",type+"");

        String point="";

        switch (type){
            case 0:
                point="关闭货到付款中";
                break;
            case 1:
                point="开通货到付款中";
                break;
            default:
                point="操作中";
                break;
        }

        // Posts userid and type; the callback shows the progress message chosen above while the
        // request runs.
        FinalHttpFactory.getFinalHttp().post(ProjectUrl.SET_DELIVERY_URL, params, new ProjectAjaxCallBack(point,getActivity(),true) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                String result= (String) o;
                Log.v("result",result);
                JSONObject object= NetUtil.getJsonObject(result);
                if (NetUtil.getStatus(object)){
                    ToastUtil.showToast("操作成功");
                    UserObj userObj= ProjectApplication.getUserData();
                    // Stores the flag as the string "1" or "0" and saves the user back, so
                    // onResume, which reads isHDFK, shows the same state later.
                    if (1==type){
                        userObj.setIsHDFK("1");
                        textView.setText(GetResourceUtil.getString(R.string.deliver_pay_on));
                    }else{
                        userObj.setIsHDFK("0");
                        textView.setText(GetResourceUtil.getString(R.string.deliver_pay_off));
                    }
                    ProjectApplication.setUserData(userObj);
                }else{
                    ToastUtil.showToast(NetUtil.getErrorMsg(object));
                    // Puts the switch back to its state before the tap: unselected after a refused
                    // type 1, selected after a refused type 0.
                    switchIv.setSelected(1 != type);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the switch and caption from stored data on each resume, discarding any state a
        // failed request left behind.
        if (ProjectApplication.getUserData().isHDFK()){
            switchIv.setSelected(true);
            textView.setText(GetResourceUtil.getString(R.string.deliver_pay_on));
        }else{
            switchIv.setSelected(false);
            textView.setText(GetResourceUtil.getString(R.string.deliver_pay_off));
        }
    }
}
