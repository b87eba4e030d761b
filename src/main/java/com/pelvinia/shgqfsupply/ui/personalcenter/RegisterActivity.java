/*
 * First step of registration: collects account name, phone, verification code and password, checks
 * them locally, and hands them to RegisterTwoActivity in a "data" map. The code button first
 * validates the phone, then requests a code for it. On success it starts a 60-second countdown in
 * which a Timer thread posts a message every second and mHandler updates btn_code; the two share
 * the time counter and the timer field. Views are looked up in initView, so doClick and getCode
 * depend on initView having run first. onDestroy cancels whichever timer is current.
 */
package com.pelvinia.shgqfsupply.ui.personalcenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are assigned with findViewById in initView, not by annotation, and stay null
     * until then.
     */
    private Button btn_code;
    private EditText et_pwd;
    private EditText et_account;
    private EditText et_code;
    private EditText et_phone;

    /**
     * Built on the activity's creating thread so timer messages can update btn_code. Trace from
     * 60: the first tick shows 60 and leaves 59, later ticks show 59 down to 2. When time is 1,
     * the next tick restores the label, re-enables the button and cancels the timer.
     */
    private Handler mHandler = new Handler() {
        //当有消息发送出来的时候就执行Handler的这个方法
        @Override
        public void handleMessage(Message msg) {
//处理UI
            if (time > 1) {
                btn_code.setText((time--) + "s后重新发送");
            } else {
                btn_code.setText("获取验证码");
                btn_code.setClickable(true);
                timer.cancel();
            }
        }
    };
    /**
     * Set from a successful code request; the next-step map carries the typed code instead of this
     * field.
     */
    private String code = "";
    private int time = 60;
    private TimerTask task;
    private Timer timer;


    public RegisterActivity() {
        super(R.layout.act_register);
    }

    @Override
    protected void getData() {


    }

    @Override
    protected void initView() {
        titleTv.setText("注册");
        rightTv.setText("客服");

        et_account = (EditText) findViewById(R.id.et_account);
        et_code = (EditText) findViewById(R.id.et_code);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btn_code = (Button) findViewById(R.id.btn_code);

    }

    @Override
    public void onClick(View v) {
    }

    public void doClick(View v) {


        switch (v.getId()) {
            // Checks stop at the first failure, in this order: empty account, empty phone, phone
            // pattern, empty code, empty password, password length.
            case R.id.btn_next:
                if (TextUtils.isEmpty(et_account.getText().toString())) {
                    ToastUtil.showToast("请输入用户名");
                } else if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    ToastUtil.showToast("请输入手机号");
                } else if (!RegularExpressionUtil.isCellphone(et_phone.getText().toString())) {
                    ToastUtil.showToast("输入的手机号不正确");
                } else if (TextUtils.isEmpty(et_code.getText().toString())) {
                    ToastUtil.showToast("请输入验证码");
                } else {
                    // The server checks the code when the registration is sent.
                    if (TextUtils.isEmpty(et_pwd.getText().toString())) {
                        ToastUtil.showToast("请设置密码");
                    } else if (et_pwd.getText().length() < 6 || et_pwd.getText().length() > 16) {
                        ToastUtil.showToast("密码长度应该为6-16位");
                    } else {
                        // The account, phone, pwd and code keys make up the "data" extra sent to
                        // RegisterTwoActivity.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("account", et_account.getText().toString());
                        map.put("phone", et_phone.getText().toString());
                        map.put("pwd", et_pwd.getText().toString());
                        map.put("code", et_code.getText().toString());
                        Intent intent = new Intent(this, RegisterTwoActivity.class);
                        intent.putExtra("data", map);
                        IntentUtil.startIntent(intent);
                    }
                }
                break;
            case R.id.btn_code:
                // The phone is validated before any request, so only numbers matching the
                // cellphone pattern are posted.
                if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    ToastUtil.showToast("请输入手机号");
                } else if (!RegularExpressionUtil.isCellphone(et_phone.getText().toString())) {
                    ToastUtil.showToast("输入的手机号不正确");
                } else {
                    getCode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取注册验证码
     */
    public void getCode() {
        // Posts the entered phone to the registration-code endpoint; the countdown starts only
        // after the server reports success.
        AjaxParams params = new AjaxParams();
        params.put("phone", et_phone.getText().toString());

        FinalHttpFactory.getFinalHttp()
                .post(ProjectUrl.GET_COD, params, new ProjectAjaxCallBack("", this, true) {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        String result = (String) o;
                        Log.v("result", result);
                        JSONObject json = NetUtil.getJsonObject(result);
                        if (NetUtil.getStatus(json)) {
                            try {
                                // If "data" is missing, getString throws before the button is
                                // disabled, so no countdown starts and the catch only prints the
                                // error.
                                code = json.getString("data");
                                // Disabling the button blocks a second request while this
                                // countdown runs. time is reset because a finished countdown
                                // leaves it at 1.
                                btn_code.setClickable(false);
                                timer = new Timer();
                                time = 60;
                                task = new TimerTask() {

                                    @Override
                                    public void run() {
                                        mHandler.sendEmptyMessage(1);
                                    }
                                };
                                // The first tick fires at once and then every 1000 ms.
                                timer.schedule(task, 0, 1000);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // A failed status shows the server's errorMsg and leaves the button
                            // clickable.
                            ToastUtil.showToast(json.optString("errorMsg"));
                        }
                    }

                });
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread so it no longer posts to mHandler after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
