/*
 * Drives the income screen of the home activity from end to end. A paid sale is first created
 * through the server endpoints. The income fragment's two figures are read, and the withdrawal
 * screen is then checked field by field and against the balance. Last, a full withdrawal's result
 * is handed back, and the figures are expected to reload. setUp runs before each test, so the
 * server is up and the selling supplier is the current user before paidSale posts anything.
 */
package com.pelvinia.shgqfsupply.ui.income;

import android.view.View;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.UserObj;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.ui.HomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

import platform.BuyHandlers;

import static com.pelvinia.shgqfsupply.TestSupport.answered;
import static com.pelvinia.shgqfsupply.TestSupport.click;
import static com.pelvinia.shgqfsupply.TestSupport.open;
import static com.pelvinia.shgqfsupply.TestSupport.post;
import static com.pelvinia.shgqfsupply.TestSupport.startServer;
import static com.pelvinia.shgqfsupply.TestSupport.text;
import static com.pelvinia.shgqfsupply.TestSupport.toast;
import static com.pelvinia.shgqfsupply.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My income: the figures, and a withdrawal of a paid sale through the withdrawal screen. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {

    @Before
    public void setUp() {
        startServer();
        UserObj user = new UserObj();
        // 20003 is the supplier in paidSale, so the income shown is this seller's income.
        user.setUserid("20003");
        ProjectApplication.setUserData(user);
    }

    /** Supplier 20001 buys two of 20003's carnations (￥38 each, picked up) and the billing service reports them paid. */
    private static void paidSale() throws Exception {
        post(ProjectUrl.ADD_CAR, "ProductId", "30005", "SupplierId", "20003", "BuyerId", "20001", "Price", "38", "Qty", "2");
        // COMMIT answers with JSON whose orderNum names the new order; it is marked paid before
        // any screen opens, so the sale is already paid when the figures load.
        String order = post(ProjectUrl.COMMIT, "reqObj", "{\"buyerId\":\"20001\",\"supplierId\":\"20003\","
                + "\"logisticsMode\":\"1\",\"shopCartList\":[{\"productId\":\"30005\"}]}");
        BuyHandlers.markPaid(new JSONObject(order).getString("orderNum"));
    }

    /**
     * Turns a money label such as "￥76.00" into 76.00. The assert carries the label as its
     * message, so a label without the ￥ prefix fails with its text shown instead of reaching the
     * BigDecimal parse.
     */
    private static BigDecimal figure(View screen, int id) {
        String text = ((TextView) screen.findViewById(id)).getText().toString();
        assertTrue(text, text.startsWith("￥"));
        return new BigDecimal(text.substring(1));
    }

    @Test
    public void withdrawalChecksItsFieldsAndTheBalanceAndTheFiguresReload() throws Exception {
        paidSale();
        HomeActivity home = open(HomeActivity.class);
        click(home, R.id.ac_home_income);
        // Index 1 takes the second fragment the manager holds once the income item has been
        // clicked.
        View screen = home.getSupportFragmentManager().getFragments().get(1).getView();
        // Lets the fragment's loads be answered before the figures are read.
        answered();
        BigDecimal income = figure(screen, R.id.tv_total);
        BigDecimal withdrawn = figure(screen, R.id.tv_balance);
        // Two carnations at 38 make 76. Only a lower bound is checked, so any other paid sales of
        // this supplier can add to it.
        assertTrue(income.compareTo(new BigDecimal("76")) >= 0);

        screen.findViewById(R.id.btn_pay).performClick();
        // The withdrawal screen is started for a result; its intent is kept so the result can be
        // handed back below.
        ShadowActivity.IntentForResult pay = shadowOf(home).getNextStartedActivityForResult();
        PayOutActivity out = open(pay.intent);
        assertEquals("支付转出", text(out, R.id.tv_title));
        // Each row pairs the toast expected on submit with the value typed just before it. Row 0
        // types nothing, and row i types into ids[i], so each submit fills one more field and the
        // next missing one is reported: card, bank, name, then amount.
        String[][] fields = { { "请填写卡号", null }, { "请填写开户银行", "6222020200112233445" }, { "请填写姓名", "中国工商银行昆明分行" },
                { "请填写提现金额", "陈静" } };
        // ids[0] is never read, because row 0 types nothing.
        int[] ids = { 0, R.id.et_card, R.id.et_bank, R.id.et_name };
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                type(out, ids[i], fields[i][1]);
            }
            click(out, R.id.btn_sure);
            assertEquals(fields[i][0], toast());
        }
        // One cent over the income, for example 76.00 + 0.01 = 76.01, must be refused for the
        // balance.
        type(out, R.id.et_count, income.add(new BigDecimal("0.01")).toPlainString());
        click(out, R.id.btn_sure);
        assertEquals("余额不足", toast());
        // Exactly the income is accepted, so the balance check lets the whole amount go.
        type(out, R.id.et_count, income.toPlainString());
        click(out, R.id.btn_sure);
        answered();
        assertEquals("提交成功", toast());
        assertTrue(out.isFinishing());

        // Passes the finished screen's result code and data to the home activity, which is what
        // the reload asserted below depends on.
        shadowOf(home).receiveResult(pay.intent, shadowOf(out).getResultCode(), shadowOf(out).getResultIntent());
        answered();
        assertEquals("￥0.00", ((TextView) screen.findViewById(R.id.tv_total)).getText().toString());
        // The whole income moves over: the new withdrawn figure is the old one plus the income.
        assertEquals(withdrawn.add(income), figure(screen, R.id.tv_balance));
        screen.findViewById(R.id.btn_pay).performClick();
        // With nothing left, the button only toasts, and no screen is started for a result.
        assertEquals("余额不足 不能提现", toast());
        assertEquals(null, shadowOf(home).getNextStartedActivityForResult());
    }
}
