/*
 * First step of password recovery. doClick checks the phone field and then calls next, which posts
 * the phone number to request a reset code. On a success status, the callback opens
 * ForgetPwdTwoActivity and passes it a HashMap that holds the phone number and the reply's data as
 * "code". On failure the server's errorMsg is shown and the user stays on this screen.
 */
package com.pelvinia.shgqfsupply.ui.personalcenter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.common.BaseActivity;
import com.pelvinia.shgqfsupply.util.IntentUtil;
import com.pelvinia.shgqfsupply.util.RegularExpressionUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {

    @ViewInject(id = R.id.et_phone)
    private EditText et_phone;
    /**
     * Clicks on tv_country are routed to doClick as well, but the switch has no case for its id,
     * so they do nothing.
     */
    @ViewInject(click = "doClick", id = R.id.tv_country)
    private TextView tv_country;

    public ForgetPwdActivity() {
        super(R.layout.act_forget_pwd_one);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView() {
        titleTv.setText("找回密码");
    }

    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // The empty check runs before the format check, so a missing number and a
                // malformed one get different toasts.
                if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    ToastUtil.showToast("请填写电话");
                } else if (!RegularExpressionUtil.isCellphone(et_phone.getText().toString())) {
                    ToastUtil.showToast("电话号码不正确");
                } else {
                    next();
                }
                break;
        }
    }

    public void next() {
        AjaxParams params = new AjaxParams();
        // The number is read from the field again at send time, after validation passed.
        params.put("phone", et_phone.getText().toString());
        FinalHttpFactory.getFinalHttp().post(ProjectUrl.RESET_COD, params, new ProjectAjaxCallBack("",
                ForgetPwdActivity.this, true) {

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                String str = (String) o;
                Log.v("result", str);
                JSONObject object = NetUtil.getJsonObject(str);
                if (NetUtil.getStatus(object)) {
                    Intent intent = new Intent(ForgetPwdActivity.this, ForgetPwdTwoActivity.class);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("phone", et_phone.getText().toString());
                    // The reply's data field is carried forward as "code", and the final step
                    // posts it with the new password.
                    map.put("code", object.optString("data"));
                    // HashMap is Serializable, so the whole map travels as a single extra under
                    // "data".
                    intent.putExtra("data", map);
                    IntentUtil.startIntent(ForgetPwdActivity.this, intent);
                } else {
                    // Here errorMsg is read directly from the reply, while the other screens go
                    // through NetUtil.getErrorMsg.
                    ToastUtil.showToast(object.optString("errorMsg"));
                }
            }
        });
    }
}
