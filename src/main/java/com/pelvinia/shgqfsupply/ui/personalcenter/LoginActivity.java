/*
 * Login screen: fills the account and password fields from saved preferences, validates the input
 * on the login tap, then posts phone and password to the server. On a successful response the user
 * data is parsed with Gson and stored through ProjectApplication.setUserData. The app then opens
 * HomeActivity and closes this screen. The selection state of tv_remember is the remember-me flag:
 * initView selects it, doClick toggles it, and the login callback reads it to decide whether to
 * save or blank the stored credentials. The register and forgot-password taps just open their
 * screens.
 */
package com.pelvinia.shgqfsupply.ui.personalcenter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.UserObj;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.ui.HomeActivity;
import com.pelvinia.shgqfsupply.ui.common.BaseActivity;
import com.pelvinia.shgqfsupply.util.IntentUtil;
import com.pelvinia.shgqfsupply.util.PreferencesUtil;
import com.pelvinia.shgqfsupply.util.RegularExpressionUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.lang.reflect.Type;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity{

    /**
     * The click attribute names doClick as the handler for this view, as for the other views
     * marked the same way.
     */
    @ViewInject(click = "doClick", id = R.id.tv_register)
    private TextView tv_register;
    @ViewInject(id = R.id.et_pwd)
    private EditText et_pwd;
    @ViewInject(click = "doClick", id = R.id.tv_remember)
    private TextView tv_remember;
    @ViewInject(click = "doClick", id = R.id.tv_forget)
    private TextView tv_forget;
    @ViewInject(id = R.id.et_account)
    private EditText et_account;
    @ViewInject(click = "doClick", id = R.id.tv_country)
    private TextView tv_country;

    public LoginActivity() {
        super(R.layout.act_login);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView() {
        titleTv.setText("登录");

        // Keys "mobile" and "pwd" are the same ones the login callback writes, so a remembered
        // login reappears here on the next visit. An empty saved account leaves both fields
        // untouched.
        String account = PreferencesUtil.getStringPreferences(this, "mobile");
        String pwd = PreferencesUtil.getStringPreferences(this, "pwd");
        // Remember-me is on by default each time the screen is built, whatever was chosen last
        // time.
        tv_remember.setSelected(true);
        if (!TextUtils.isEmpty(account)){
            et_account.setText(account);
            et_pwd.setText(pwd);
        }
    }

    public void doClick(View v){
        switch (v.getId()) {
            case R.id.tv_remember:
                if (tv_remember.isSelected()){
                    tv_remember.setSelected(false);
                }else {
                    tv_remember.setSelected(true);
                }
                break;
            // Checks run in order and stop at the first failure: empty phone, then the cellphone
            // pattern, then empty password; a request is sent only when all of them pass.
            case R.id.btn_login:
                if (TextUtils.isEmpty(et_account.getText().toString())){
                    ToastUtil.showToast("请输入手机号");
                }else if(!RegularExpressionUtil.isCellphone(et_account.getText().toString())){
                    ToastUtil.showToast("输入的手机号不正确");
                }else if (TextUtils.isEmpty(et_pwd.getText().toString())){
                    ToastUtil.showToast("请输入密码");
                }else {
                    doLogin();
                }
                break;
            case R.id.tv_register:
                IntentUtil.startIntent(this, RegisterActivity.class);
                break;
            case R.id.tv_forget:
                IntentUtil.startIntent(this, ForgetPwdActivity.class);
                break;
            default:break;
        }
    }

    public void doLogin(){
        AjaxParams params = new AjaxParams();
        params.put("phone", et_account.getText().toString());
        params.put("password", et_pwd.getText().toString());

        FinalHttpFactory.getFinalHttp()
                .post(ProjectUrl.LOGIN, params, new ProjectAjaxCallBack("登录中", this, true) {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        String result = (String) o;
                        Log.v("result",result);
                        JSONObject json = NetUtil.getJsonObject(result);
                        // TypeToken captures UserObj as the target type that Gson parses the
                        // "data" field into.
                        Type type = new TypeToken<UserObj>(){}.getType();
                        Gson gson = new Gson();

                        if(NetUtil.getStatus(json)){
                            // optString yields an empty string when "data" is missing, and Gson
                            // returns null for it. In that case the screen stays open with no
                            // message.
                            UserObj obj = gson.fromJson(json.optString("data"), type);
                            // Credentials are saved exactly as typed only when remember-me is
                            // selected; otherwise both keys are blanked so initView will not
                            // refill them.
                            if (tv_remember.isSelected()){
                                PreferencesUtil.setPreferences(LoginActivity.this, "mobile", et_account.getText().toString());
                                PreferencesUtil.setPreferences(LoginActivity.this, "pwd", et_pwd.getText().toString());
                            }else {
                                PreferencesUtil.setPreferences(LoginActivity.this, "mobile", "");
                                PreferencesUtil.setPreferences(LoginActivity.this, "pwd", "");
                                PreferencesUtil.setPreferences(LoginActivity.this, "pwd", "");
                            }

                            // Navigation happens only with parsed user data; finishing removes the
                            // login screen so going back from HomeActivity does not return to it.
                            if (obj!=null){
                                ProjectApplication.setUserData(obj);
                                IntentUtil.startIntent(LoginActivity.this, HomeActivity.class);
                                LoginActivity.this.finish();
                            }
                        }else {
                            // On a failed status the server's errorMsg text is shown as is.
                            ToastUtil.showToast(json.optString("errorMsg"));
                        }

                    }

                });
    }
}
