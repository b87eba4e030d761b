/*
 * Hosts the main screen: a drawer of nine text entries, each of which switches the single content
 * container to its own fragment and highlights itself. All fragments are created once in initView
 * and reused for the activity's lifetime. switchContent keeps every visited fragment attached and
 * only hides or shows it, so fragment state survives switching. currentFragment is the shared
 * state read and updated by every switch, and initView sets it before any click can arrive by
 * adding the goods manager fragment first. Clicks from two views owned by fragments are also
 * routed through onClick and forwarded to those fragments.
 */
package com.pelvinia.shgqfsupply.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.ui.common.BaseFragmentActivity;
import com.pelvinia.shgqfsupply.ui.deliverypay.DeliveryPayFragment;
import com.pelvinia.shgqfsupply.ui.freight.FreightFragment;
import com.pelvinia.shgqfsupply.ui.goodsmanager.GoodsManagerFragment;
import com.pelvinia.shgqfsupply.ui.guaranteedeal.GuaranteeDealFragment;
import com.pelvinia.shgqfsupply.ui.income.IncomeFragment;
import com.pelvinia.shgqfsupply.ui.order.OrderFragment;
import com.pelvinia.shgqfsupply.ui.plentybuy.GoodsListFragment;
import com.pelvinia.shgqfsupply.ui.refund.RefundFragment;
import com.pelvinia.shgqfsupply.ui.scoregoods.ScoreGoodsFragment;
import com.pelvinia.shgqfsupply.util.GetResourceUtil;
import com.pelvinia.shgqfsupply.util.QuitOperateUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class HomeActivity extends BaseFragmentActivity {
    /**
     * Closed on every switch so the chosen content is visible at once.
     */
    @ViewInject(id = R.id.activity_main_drawer_layout)
    public DrawerLayout drawerLayout;
    @ViewInject(id = R.id.ac_home_order, click = "onClick")
    private TextView orderTv;
    @ViewInject(id = R.id.ac_home_goods_manager, click = "onClick")
    private TextView goodsManagerTv;
    @ViewInject(id = R.id.ac_home_income, click = "onClick")
    private TextView incomeTv;
    @ViewInject(id = R.id.ac_home_freight, click = "onClick")
    private TextView freightTv;
    @ViewInject(id = R.id.ac_home_score_goods, click = "onClick")
    private TextView scoreGoodsTv;
    @ViewInject(id = R.id.ac_home_deliver_pay, click = "onClick")
    private TextView deliverPayTv;
    @ViewInject(id = R.id.ac_home_refund, click = "onClick")
    private TextView refundTv;
    @ViewInject(id = R.id.ac_home_guarantee_deal, click = "onClick")
    private TextView guaranteeDealTv;
    @ViewInject(id = R.id.ac_home_goods_list, click = "onClick")
    private TextView goodsListTv;

    /**
     * The fragment now visible in R.id.container. After initView it is never null and is always
     * one of the fragment fields below.
     */
    private Fragment currentFragment;
    private FragmentManager mFragmentManager;
    private OrderFragment orderFragment;
    private GoodsManagerFragment goodsManagerFragment;
    private IncomeFragment incomeFragment;
    private FreightFragment freightFragment;
    private ScoreGoodsFragment scoreGoodsFragment;
    private DeliveryPayFragment deliveryPayFragment;
    private RefundFragment refundFragment;
    private GuaranteeDealFragment guaranteeDealFragment;
    private GoodsListFragment goodsListFragment;

    public HomeActivity() {
        super(R.layout.activity_home, false);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView() {
        // The fragments must exist before the first add, and mFragmentManager must be set before
        // any switchContent call.
        initFragment();
        mFragmentManager =getSupportFragmentManager();
        // The goods manager page is the start page. Because it is added here, later switches to it
        // take the show branch, not the add branch.
        mFragmentManager.beginTransaction().add(R.id.container,goodsManagerFragment).commit();
        currentFragment = goodsManagerFragment;
        changeFontColor(goodsManagerTv);
    }


    private void initFragment() {
        orderFragment = new OrderFragment();
        goodsManagerFragment = new GoodsManagerFragment();
        incomeFragment =new IncomeFragment();
        freightFragment = new FreightFragment();
        scoreGoodsFragment = new ScoreGoodsFragment();
        deliveryPayFragment = new DeliveryPayFragment();
        refundFragment = new RefundFragment();
        guaranteeDealFragment = new GuaranteeDealFragment();
        goodsListFragment = new GoodsListFragment();
    }

    /**
     * Closes the drawer first, then swaps the content. A fragment that was never added is added to
     * the container while the current one is hidden; one already added is only shown again, so no
     * fragment is ever removed or recreated. Choosing the fragment already shown commits nothing,
     * and only the drawer closes. None of these transactions go to the back stack.
     */
    public void switchContent(Fragment to) {
        drawerLayout.closeDrawer(Gravity.LEFT);
            FragmentTransaction transaction = mFragmentManager.beginTransaction().setCustomAnimations(
                    android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
            if (currentFragment != to) {
                if (!to.isAdded()) { // 先判断是否被add过
                    transaction.hide(currentFragment).add(R.id.container, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
                } else {
                    transaction.hide(currentFragment).show(to).commit(); // 隐藏当前的fragment，显示下一个
                }
                // Updated after the hide, which needs the old value, so the next switch hides the
                // fragment that is really on screen.
                currentFragment = to;
            }

    }

    /**
     * Handles the drawer entries bound by ViewInject and also R.id.iv_pic and R.id.btn_pay, whose
     * clicks are passed on to the score goods and income fragments' own doClick. Each drawer case
     * switches content before recolouring, so the highlight always matches the shown fragment.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_pic:
                scoreGoodsFragment.doClick(view);
                break;
            case R.id.ac_home_goods_manager:
                switchContent(goodsManagerFragment);
                changeFontColor(goodsManagerTv);
                break;
            case R.id.ac_home_goods_list:
                switchContent(goodsListFragment);
                changeFontColor(goodsListTv);
                break;
            case R.id.ac_home_order:
                switchContent(orderFragment);
                changeFontColor(orderTv);
                break;
            case R.id.ac_home_income:
                // Refreshes income only on a repeat visit, when the fragment is already attached.
                // On the first visit it is not yet added until switchContent below adds it.
                if(incomeFragment.isAdded()){
                    incomeFragment.getIncome();
                }
                switchContent(incomeFragment);
                changeFontColor(incomeTv);
                break;
            case R.id.ac_home_refund:
                switchContent(refundFragment);
                changeFontColor(refundTv);
                break;
            case R.id.ac_home_freight:
                switchContent(freightFragment);
                changeFontColor(freightTv);
                break;
            case R.id.ac_home_score_goods:
                switchContent(scoreGoodsFragment);
                changeFontColor(scoreGoodsTv);
                break;
            case R.id.ac_home_guarantee_deal:
                switchContent(guaranteeDealFragment);
                changeFontColor(guaranteeDealTv);
                // Only once added: on the first visit the add is just committed and its onResume
                // reads the flags.
                if(guaranteeDealFragment.isAdded()){
                guaranteeDealFragment.updateFragment();}
                break;
            case R.id.ac_home_deliver_pay:
                switchContent(deliveryPayFragment);
                changeFontColor(deliverPayTv);
                break;
            case R.id.btn_pay:
                incomeFragment.doClick(view);
                break;
        }
    }

    /**
     * Resets all nine entries to white, then paints the chosen one, so exactly one entry is
     * highlighted. A new drawer entry must join this reset list, or it stays highlighted after
     * another entry is chosen.
     */
    private void changeFontColor(TextView textView) {
        orderTv.setTextColor(GetResourceUtil.getColor(R.color.white));
        goodsManagerTv.setTextColor(GetResourceUtil.getColor(R.color.white));
        incomeTv.setTextColor(GetResourceUtil.getColor(R.color.white));
        freightTv.setTextColor(GetResourceUtil.getColor(R.color.white));
        scoreGoodsTv.setTextColor(GetResourceUtil.getColor(R.color.white));
        deliverPayTv.setTextColor(GetResourceUtil.getColor(R.color.white));
        refundTv.setTextColor(GetResourceUtil.getColor(R.color.white));
        guaranteeDealTv.setTextColor(GetResourceUtil.getColor(R.color.white));
        goodsListTv.setTextColor(GetResourceUtil.getColor(R.color.white));
        textView.setTextColor(GetResourceUtil.getColor(R.color.t9a5d02));
    }

    @Override
    public void onBackPressed() {
        QuitOperateUtil.quitProgram(this);
    }
}
