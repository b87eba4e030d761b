/*
 * Covers the points form reached from the home drawer, using a new supplier and goods made through
 * GoodsManagerTest's helpers in each test. form opens the entry and takes the view of the second
 * attached fragment. pickGoods goes through SelectGoodsActivity and hands its result back to home.
 * submit types the points and presses the title bar's right action. One test adds points, sees the
 * form clear, then deletes the goods at the server and refreshes the picker to empty; the other
 * checks the refusals in the order the form makes them.
 */
package com.pelvinia.shgqfsupply.ui.scoregoods;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.ui.HomeActivity;
import com.pelvinia.shgqfsupply.ui.goodsmanager.SelectGoodsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.pelvinia.shgqfsupply.TestSupport.click;
import static com.pelvinia.shgqfsupply.TestSupport.open;
import static com.pelvinia.shgqfsupply.TestSupport.post;
import static com.pelvinia.shgqfsupply.TestSupport.started;
import static com.pelvinia.shgqfsupply.TestSupport.startServer;
import static com.pelvinia.shgqfsupply.TestSupport.toast;
import static com.pelvinia.shgqfsupply.TestSupport.waitFor;
import static com.pelvinia.shgqfsupply.ui.goodsmanager.GoodsManagerTest.addGoods;
import static com.pelvinia.shgqfsupply.ui.goodsmanager.GoodsManagerTest.grid;
import static com.pelvinia.shgqfsupply.ui.goodsmanager.GoodsManagerTest.home;
import static com.pelvinia.shgqfsupply.ui.goodsmanager.GoodsManagerTest.returnResult;
import static com.pelvinia.shgqfsupply.ui.goodsmanager.GoodsManagerTest.supplier;
import static org.junit.Assert.assertEquals;

/** 积分商品: setting points on one of the supplier's goods, from the drawer's menu. */
@RunWith(RobolectricTestRunner.class)
public class ScoreGoodsTest {

    @Before
    public void setUp() {
        startServer();
    }

    /** The score goods form, opened from the home screen's drawer menu. */
    private static View form(HomeActivity home) {
        click(home, R.id.ac_home_score_goods);
        // Index 1 relies on the fragment list holding this form second; any other order returns a
        // different view.
        return home.getSupportFragmentManager().getFragments().get(1).getView();
    }

    /** Picks the supplier's only goods in SelectGoodsActivity. */
    private static void pickGoods(HomeActivity home, View form) {
        form.findViewById(R.id.tv_add).performClick();
        // The request Intent is kept so that returnResult can deliver the picked goods to home as
        // the answer to it.
        Intent request = started(SelectGoodsActivity.class);
        SelectGoodsActivity select = open(request);
        GridView grid = grid(select);
        // Goods load asynchronously; waiting for exactly one item makes sure the supplier's only
        // goods is there before it is clicked.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // In the picker, the row's delete icon must be GONE, so the grid only selects here.
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delete).getVisibility());
        // A null view and id 0 are enough, because position 0 is the only goods this supplier has.
        grid.performItemClick(null, 0, 0);
        returnResult(home, request, select);
    }

    private static String field(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private static void submit(View form, String points) {
        ((TextView) form.findViewById(R.id.et_point)).setText(points);
        form.findViewById(R.id.tv_right).performClick();
    }

    @Test
    public void setsPointsOnAPickedGoodsThenTheFormClears() throws Exception {
        String me = supplier("13740000010");
        String id = addGoods(me, "积分玫瑰");
        HomeActivity home = home(me);
        View form = form(home);
        pickGoods(home, form);
        // The picked goods fills all five fields: name, info as HTML, stock 100, price 15 and
        // original price 20.
        assertEquals("积分玫瑰|<p>积分玫瑰</p>|100|15|20", field(form, R.id.et_product_name) + "|"
                + field(form, R.id.et_info) + "|" + field(form, R.id.et_store) + "|"
                + field(form, R.id.tv_product_price) + "|" + field(form, R.id.tv_origin_price));

        // A successful add clears the picked goods too, so the same submit straight after is
        // refused for having no goods.
        submit(form, "100");
        assertEquals("添加成功", toast());
        assertEquals("||||", field(form, R.id.et_product_name) + "|" + field(form, R.id.et_info) + "|"
                + field(form, R.id.et_store) + "|" + field(form, R.id.tv_product_price) + "|"
                + field(form, R.id.et_point));
        submit(form, "100");
        assertEquals("选择商品", toast());

        // goods removed at the server leave the picker on a pull-down, to the last one
        form.findViewById(R.id.tv_add).performClick();
        SelectGoodsActivity select = open(started(SelectGoodsActivity.class));
        GridView grid = grid(select);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // The goods is deleted at the server while the picker is open; the grid keeps showing it
        // until the refresh below reloads.
        post(ProjectUrl.DELETE_GOODS, "articleID", id);
        // Calls the pull-down handler directly with the grid rather than performing a drag
        // gesture.
        select.onPullDownToRefresh(select.findViewById(R.id.gv_goods));
        waitFor(() -> grid.getAdapter().getCount() == 0);
    }

    @Test
    public void theFormRefusesNoGoodsAndEmptyOrZeroPoints() throws Exception {
        String me = supplier("13740000011");
        addGoods(me, "积分百合");
        HomeActivity home = home(me);
        View form = form(home);
        // Nothing is picked yet, and the goods check comes before the points check, so a valid 50
        // still gets the choose-goods message.
        submit(form, "50");
        assertEquals("选择商品", toast());
        pickGoods(home, form);
        submit(form, "");
        assertEquals("请输入积分", toast());
        // Zero gets its own message, distinct from empty input, so 0 does not count as entered
        // points.
        submit(form, "0");
        assertEquals("请输入正确的积分", toast());
    }
}
