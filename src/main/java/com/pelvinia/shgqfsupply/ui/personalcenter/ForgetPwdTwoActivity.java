/*
 * Second step of a password reset: shows the phone number carried over from the previous screen,
 * runs a 60-second resend countdown on the code button, and forwards the phone plus the typed code
 * to ForgetPwdThreeActivity. A java.util.Timer ticks once a second on its own thread and only
 * posts an empty message. mHandler then changes the label and clickability, and both share the
 * time counter and the timer field. getData must run before initView, because initView reads the
 * phone from map. A successful resend rebuilds the timer and restarts the same countdown, and
 * onDestroy stops whichever timer is current.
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
import android.widget.TextView;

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
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdTwoActivity extends BaseActivity{

    @ViewInject(id = R.id.btn_next)
    private Button btn_next;
    @ViewInject(id = R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(id = R.id.btn_code)
    private Button btn_code;
    @ViewInject(id = R.id.et_code)
    private EditText et_code;

    /**
     * Rebuilt for each countdown, since a cancelled Timer cannot accept new tasks; getCode makes a
     * fresh one instead of rescheduling the old one.
     */
    private TimerTask task;
    private Timer timer;
    /**
     * Holds the code from the previous step's extras, later replaced by the value a resend
     * returns; the next-step map carries the typed text, not this field.
     */
    private String code = "";
    /**
     * Seconds shown on the code button; it counts down from 60 and is reset to 60 before every new
     * countdown.
     */
    private int time = 60;

    /**
     * Built on the thread that creates the activity, so messages from the timer thread are handled
     * there and can touch btn_code. Trace from 60: the first tick shows 60 and leaves 59, later
     * ticks show 59 down to 2. Once time is 1, the next tick restores the label, makes the button
     * clickable and cancels the timer, about 59 seconds after the start.
     */
    private Handler mHandler = new Handler(){
//当有消息发送出来的时候就执行Handler的这个方法
        @Override
        public void handleMessage(Message msg) {
//处理UI
            if (time>1)
            {
                Log.v("--", "--");
                btn_code.setText((time--)+"s后重新发送");
            }else {
                btn_code.setText("获取验证码");
                btn_code.setClickable(true);
                timer.cancel();
            }
        }
    };

    public ForgetPwdTwoActivity() {
        super(R.layout.act_forget_pwd_two);
    }

    private HashMap<String,String> map = new HashMap<String, String>();

    @Override
    protected void getData() {
        // Expects the previous screen to put a serializable Map with "phone" and "code" under
        // "data"; if the extra is absent, putAll receives null and throws NullPointerException.
        map.putAll((Map<String,String>)getIntent().getSerializableExtra("data"));
        code = map.get("code");
    }

    @Override
    protected void initView() {
        titleTv.setText("填写验证码");

        // The countdown starts as soon as the screen is built, so the resend button stays blocked
        // until it ends.
        btn_code.setClickable(false);
        tv_phone.setText("+86"+map.get("phone"));

        timer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };
        // A delay of 0 fires the first tick at once, and a period of 1000 ms gives one tick per
        // second.
        timer.schedule(task, 0, 1000);

    }

    public void doClick(View v){
        switch (v.getId()) {
            case R.id.btn_next:
                // The server checks the typed code when the new password is sent.
                if (!TextUtils.isEmpty(et_code.getText().toString())){
                    // Only emptiness is checked here; any non-empty text is passed on together
                    // with the phone as the "data" extra.
                    Intent intent = new Intent(this,ForgetPwdThreeActivity.class);
                    HashMap<String,String> map2 = new HashMap<String, String>();
                    map2.put("phone",map.get("phone"));
                    map2.put("code",et_code.getText().toString());
                    intent.putExtra("data",map2);
                    IntentUtil.startIntent(intent);
                }else {
                    ToastUtil.showToast("验证码不正确");
                }
                break;
            case R.id.btn_code:
                getCode();
                break;
            default:break;
        }
    }

    public void next(){

    }

    /**
     * 获取重置密码验证码
     */
    public void getCode(){
        // Asks the server to send a new reset code to the phone from the extras; no message is
        // shown when the reported status fails.
        AjaxParams params = new AjaxParams();
        params.put("phone", map.get("phone"));

        FinalHttpFactory.getFinalHttp()
                .post(ProjectUrl.RESET_COD, params, new ProjectAjaxCallBack("", this, true) {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        String result = (String) o;
                        Log.v("result", result);
                        JSONObject json = NetUtil.getJsonObject(result);
                        // On success the returned "data" replaces the stored code and a new
                        // countdown starts at 60. If "data" is missing, getString throws, the
                        // catch only prints it, and the button stays clickable.
                        if (NetUtil.getStatus(json)) {
                            try {
                                code = json.getString("data");
                                time = 60;
                                timer = new Timer();
                                task = new TimerTask() {

                                    @Override
                                    public void run() {
                                        mHandler.sendEmptyMessage(1);
                                    }
                                };
                                timer.schedule(task, 0, 1000);
                                btn_code.setClickable(false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer thread so no more messages reach mHandler once the activity
        // is gone; cancelling a timer that already finished does nothing.
        if (timer!=null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
