/*
 * Base for full activities: it locks portrait, drops the window title, sets the given layout and
 * then runs getData, initTitle and initView in that order. Subclasses therefore load their data
 * before any view work, and can rely on the title bar fields in initView. The title's left image
 * clears the shared AnimateFirstDisplayListener.displayedImages record and closes the screen.
 * Resume and pause are reported to MobclickAgent, and getNetData sends POST requests through the
 * shared FinalHttp instance.
 */
package com.pelvinia.shgqfsupply.ui.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.net.AnimateFirstDisplayListener;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.http.AjaxParams;

public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * Layout resource handed to setContentView in onCreate; it stays 0 only if a subclass never
     * sets it.
     */
    protected int mLayoutId = 0;
    protected boolean mHasTitle = true;

    /*Topbar相关控件*/
    protected ImageView leftIv;
    protected TextView titleTv;
    protected TextView rightTv;

    protected AnimateFirstDisplayListener mAnimateFirstDisplayListener;
    protected View rootView;

    /**
     * 默认有标题的的构造函数
     *
     * @param layoutId
     */
    public BaseFragmentActivity(int layoutId) {
        this.mLayoutId = layoutId;
        this.mHasTitle = true;
    }

    public BaseFragmentActivity(int layoutId, boolean mHasTitle) {
        this.mLayoutId = layoutId;
        this.mHasTitle = mHasTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because window features are fixed
        // once content is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mLayoutId);

        // Runs after setContentView so the layout exists when afinal injects views into this
        // activity.
        FinalActivity.initInjectedView(this);

        // The content frame's first child is the root of the layout just set, kept in rootView for
        // subclasses.
        rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        // The order getData, initTitle, initView is the contract: data first, then title bar
        // fields, then views that may use both.
        getData();

        initTitle();

        initView();
    }

    /**
     * 获取数据
     */
    protected abstract void getData();

    /**
     *
     * 控件初始化操作，如ListView初始化及加载数据，获取控件设置监听事件
     */
    protected abstract void initView();

    /**
     * 使上下文关联在标题栏上
     */
    protected void initTitle() {
        if (mHasTitle) {
            // The listener is created only for screens with a title; with mHasTitle false it,
            // leftIv, rightTv and titleTv stay null.
            mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
            leftIv = (ImageView) findViewById(R.id.iv_left);
            leftIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 清除已显示图片的缓存记录
                    AnimateFirstDisplayListener.displayedImages.clear();
                    // Clearing before finish means the next screen starts with an empty
                    // displayedImages record.
                    finish();
                }
            });

            rightTv = (TextView) findViewById(R.id.tv_right);
            titleTv = (TextView) findViewById(R.id.tv_title);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(View view) {
        // Hides the soft keyboard only when both the service and a focused view exist.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 获取网络数据
     *
     * @param url
     * @param params
     * @param callBack
     */
    public void getNetData(String url, AjaxParams params, ProjectAjaxCallBack callBack) {
        // The callback receives the response of a POST with the given parameters.
        FinalHttpFactory.getFinalHttp().post(url, params, callBack);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause are paired with MobclickAgent so each visible period of this
        // activity is reported.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
