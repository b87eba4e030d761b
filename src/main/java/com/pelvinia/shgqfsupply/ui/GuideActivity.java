/*
 * Shows a five-page swipeable introduction with a dot indicator that follows the pager, plus two
 * buttons that leave for registration or login. initView builds every page from the same item
 * layout, changing only the background image, then hands the list to the pager adapter and binds
 * the indicator to the pager. Both buttons reach onClick through the click attribute of their
 * ViewInject bindings, and each one replaces this screen with the chosen one.
 */
package com.pelvinia.shgqfsupply.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.adapter.CommonViewPagerAdapter;
import com.pelvinia.shgqfsupply.model.remote.CommonRemoteFunction;
import com.pelvinia.shgqfsupply.ui.common.BaseActivity;
import com.pelvinia.shgqfsupply.ui.personalcenter.LoginActivity;
import com.pelvinia.shgqfsupply.ui.personalcenter.RegisterActivity;
import com.pelvinia.shgqfsupply.util.GetResourceUtil;
import com.pelvinia.shgqfsupply.util.IntentUtil;
import com.pelvinia.shgqfsupply.util.LogUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 首次打开app引导页
 */
public class GuideActivity extends BaseActivity {
    @ViewInject(id = R.id.activity_guide_vp)
    private ViewPager mPager;
    @ViewInject(id = R.id.activity_guide_indicator)
    private CirclePageIndicator mIndicator;
    CommonViewPagerAdapter mAdapter;
    @ViewInject(id = R.id.ac_guide_register, click = "onClick")
    private Button registerBtn;
    @ViewInject(id = R.id.ac_guide_login, click = "onClick")
    private Button loginBtn;



    public GuideActivity() {
        super(R.layout.activity_guide, false);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView() {
        // Requests the service address in the background. The result is only written to the log,
        // and the page setup below does not wait for it.
        CommonRemoteFunction.getServiceUrl(this,false,new CommonRemoteFunction.CallBack() {
            @Override
            public void successBackWithString(String result) {
                LogUtil.v(result);
            }
        });
        ArrayList<View> list = new ArrayList<>();
        // Pages are built in a fixed order, so index 0 is the first page shown. Adding a page
        // means raising the bound and adding a case; without the case, the extra page keeps the
        // item layout's default background.
        for (int i = 0; i < 5; i++) {
            View view = getLayoutInflater().inflate(R.layout.activity_guide_item, null);
            ImageView tempIv = (ImageView) view.findViewById(R.id.guide_item_iv);
            switch (i) {
                case 0:
                    tempIv.setBackgroundDrawable(GetResourceUtil.getDrawable(R.drawable.ac_guide_one));
                    break;
                case 1:
                    tempIv.setBackgroundDrawable(GetResourceUtil.getDrawable(R.drawable.ac_guide_two));
                    break;
                case 2:
                    tempIv.setBackgroundDrawable(GetResourceUtil.getDrawable(R.drawable.ac_guide_three));
                    break;
                case 3:
                    tempIv.setBackgroundDrawable(GetResourceUtil.getDrawable(R.drawable.ac_guide_four));
                    break;
                case 4:
                    tempIv.setBackgroundDrawable(GetResourceUtil.getDrawable(R.drawable.ac_guide_five));
                    break;
            }
            list.add(view);
        }
        mAdapter = new CommonViewPagerAdapter(list);
        mPager.setAdapter(mAdapter);
        // The indicator is bound only after the adapter is set, because it reads its pages from
        // the pager's adapter.
        mIndicator.setViewPager(mPager);
    }

    /**
     * finish() runs after the next screen starts, so the guide leaves the back stack and Back from
     * login or register cannot return to it.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ac_guide_register:
                IntentUtil.startIntent(this,RegisterActivity.class);
                finish();
                break;
            case R.id.ac_guide_login:
                IntentUtil.startIntent(this, LoginActivity.class);
                finish();
                break;
        }
    }
}
