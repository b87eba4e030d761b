/*
 * Final step of password recovery: the user sets a new password. getData copies the phone and
 * code, passed on from the earlier steps, out of the "data" map extra. doClick validates both
 * password fields and then calls next, which posts the phone, the code and the new password. On
 * success the user is sent back to LoginActivity and this screen finishes. Otherwise the server's
 * error message is shown.
 */
package com.pelvinia.shgqfsupply.ui.personalcenter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.common.BaseActivity;
import com.pelvinia.shgqfsupply.util.IntentUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ForgetPwdThreeActivity extends BaseActivity {

    @ViewInject(id = R.id.et_pwd)
    private EditText et_pwd;
    @ViewInject(id = R.id.et_sure_pwd)
    private EditText et_sure_pwd;
    /**
     * Created at construction, so getData has a map to copy into. It stays empty until getData
     * runs.
     */
    private HashMap<String, String> map = new HashMap<>();

    public ForgetPwdThreeActivity() {
        super(R.layout.act_forget_pwd_three);
    }

    @Override
    protected void getData() {
        // The "data" extra must be present, because putAll with null throws NullPointerException.
        map.putAll((Map) getIntent().getSerializableExtra("data"));
    }

    @Override
    protected void initView() {
        titleTv.setText("重置密码");
        // INVISIBLE hides the right-hand title view but still keeps its space in the layout.
        rightTv.setVisibility(View.INVISIBLE);
    }

    public void next() {
        AjaxParams params = new AjaxParams();
        params.put("phone", map.get("phone"));
        params.put("code", map.get("code"));
        // Only the first field is sent, because doClick has already checked that both fields
        // match.
        params.put("newPassword", et_pwd.getText().toString());
        FinalHttpFactory.getFinalHttp().post(ProjectUrl.RESET_PWD, params, new ProjectAjaxCallBack("",
                ForgetPwdThreeActivity.this, true) {

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                String str = (String) o;
                Log.v("result", str);
                JSONObject object = NetUtil.getJsonObject(str);
                if (NetUtil.getStatus(object)) {
                    Intent intent = new Intent(ForgetPwdThreeActivity.this, LoginActivity.class);
                    // CLEAR_TOP removes any activities above an existing LoginActivity in the
                    // task, so the recovery screens do not stay on the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    IntentUtil.startIntent(intent);
                    // This screen is finished explicitly as well, in case no LoginActivity was on
                    // the stack below it.
                    finish();
                } else {
                    ToastUtil.showToast(NetUtil.getErrorMsg(object));
                }
            }
        });
    }

    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.btn_complete:
                if (TextUtils.isEmpty(et_pwd.getText().toString())) {
                    ToastUtil.showToast("请输入新密码");
                } else if (et_pwd.getText().length() < 6 || et_pwd.getText().length() > 16) {
                    ToastUtil.showToast("密码长度6~16个字符");
                } else if (TextUtils.isEmpty(et_sure_pwd.getText().toString())) {
                    ToastUtil.showToast("请确认新密码");
                } else if (et_sure_pwd.getText().length() < 6 || et_sure_pwd.getText().length() > 16) {
                    ToastUtil.showToast("密码长度6~16个字符");
                } else if (!et_pwd.getText().toString().equals(et_sure_pwd.getText().toString())) {
                    ToastUtil.showToast("两次密码输入不一致");
                } else {
                    next();
                }

                break;
        }
    }
}
