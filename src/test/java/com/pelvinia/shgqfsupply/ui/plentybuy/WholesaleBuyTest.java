/*
 * Tests the wholesale market screens against seeded goods and users, and shares helpers that the
 * order and cart tests import. as sets the acting user, and detail opens a goods' detail and waits
 * for its description. rows and texts flatten list rows into '|'-joined strings, so a whole list
 * can be compared with one literal. shown finds the home screen's fragment of a class, and
 * addToCart buys through the detail's buy sheet and then opens the cart. The tests cover list
 * paging, price tiers and comment tabs, the buy sheet's quantity rules, and commenting after an
 * order.
 */
package com.pelvinia.shgqfsupply.ui.plentybuy;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.PlentyGoods;
import com.pelvinia.shgqfsupply.model.beans.UserObj;
import com.pelvinia.shgqfsupply.ui.HomeActivity;
import com.pelvinia.shgqfsupply.ui.order.OrderTest;
import com.pelvinia.shgqfsupply.ui.shoppingcar.ShoppingCarActivity;
import com.pelvinia.shgqfsupply.ui.shoppingcar.ShoppingCarTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.pelvinia.shgqfsupply.TestSupport.answered;
import static com.pelvinia.shgqfsupply.TestSupport.click;
import static com.pelvinia.shgqfsupply.TestSupport.open;
import static com.pelvinia.shgqfsupply.TestSupport.started;
import static com.pelvinia.shgqfsupply.TestSupport.startServer;
import static com.pelvinia.shgqfsupply.TestSupport.text;
import static com.pelvinia.shgqfsupply.TestSupport.toast;
import static com.pelvinia.shgqfsupply.TestSupport.type;
import static com.pelvinia.shgqfsupply.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wholesale market: goods list, a goods' detail with its tiers and comments, the buy sheet, commenting. */
@RunWith(RobolectricTestRunner.class)
public class WholesaleBuyTest {

    @Before
    public void setUp() {
        startServer();
    }

    /** Acts as this seeded supplier. */
    public static void as(String userid) {
        // A fresh UserObj with only the id set replaces any earlier user.
        UserObj user = new UserObj();
        user.setUserid(userid);
        ProjectApplication.setUserData(user);
    }

    /** Opens a goods' wholesale detail as the list does, once it has loaded. */
    public static PlentyGoodsDetailActivity detail(String goodsId) {
        // Builds the same intent the list sends, with the goods id as the "data" extra.
        return detail(new Intent(RuntimeEnvironment.getApplication(), PlentyGoodsDetailActivity.class)
                .putExtra("data", goodsId));
    }

    /** Opens a goods' detail and waits until it shows, its description included. */
    private static PlentyGoodsDetailActivity detail(Intent intent) {
        PlentyGoodsDetailActivity detail = open(intent);
        answered();
        // The description is waited on separately, so the caller reads a detail whose tv_web is
        // already filled.
        waitFor(() -> !text(detail, R.id.tv_web).isEmpty());
        return detail;
    }

    /** The texts of a list's or grid's rows, each row's texts joined by "|". */
    public static String rows(AbsListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh by getView with no recycled view, so it shows the adapter's
            // current data.
            out.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    /** The texts shown in a view, each followed by "|". */
    public static String texts(View view) {
        // A TextView ends the walk, so buttons and edit fields, both TextViews, give their text
        // too; other leaf views add nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            // Children are visited depth first in layout order, and visibility is not checked, so
            // hidden texts are included.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The home screen's fragment of this class, once the drawer has shown it. */
    public static <T extends Fragment> T shown(HomeActivity home, Class<T> cls) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        // No fragment of the class fails the test and names the class.
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    @Test
    public void goodsListPagesByTenAndOpensTheDetail() {
        as("20001");
        HomeActivity home = open(HomeActivity.class);
        click(home, R.id.ac_home_goods_list);
        GoodsListFragment fragment = shown(home, GoodsListFragment.class);
        PullToRefreshListView pull = home.findViewById(R.id.lv_main);
        ListView list = pull.getRefreshableView();
        int first = list.getHeaderViewsCount();
        // The adapter counts header and footer rows, so extras is taken off to count goods only.
        int extras = first + list.getFooterViewsCount();
        // The first page holds exactly ten goods; a pull-up adds a second page of at most ten,
        // giving between 11 and 20.
        waitFor(() -> list.getAdapter().getCount() - extras == 10);
        fragment.onPullUpToRefresh(pull);
        waitFor(() -> list.getAdapter().getCount() - extras > 10);
        assertTrue(list.getAdapter().getCount() - extras <= 20);
        fragment.onPullDownToRefresh(pull);
        // A pull-down goes back to the first page alone.
        waitFor(() -> list.getAdapter().getCount() - extras == 10);
        Object top = list.getAdapter().getItem(first);
        // a pull-down while a pull-up is under way is sent, and its first page is what shows
        pull.setRefreshing(false);
        // A pull-up and a pull-down run back to back. Ten rows with the same top goods show that
        // the pull-up's page was not added on.
        fragment.onPullUpToRefresh(pull);
        fragment.onPullDownToRefresh(pull);
        waitFor(() -> !pull.isRefreshing());
        assertEquals(10, list.getAdapter().getCount() - extras);
        assertEquals(((PlentyGoods) top).getProductId(), ((PlentyGoods) list.getAdapter().getItem(first)).getProductId());

        View row = list.getAdapter().getView(first + 2, null, list);
        // The row at first + 2 is the third goods; the detail it opens must carry the same name.
        list.performItemClick(row, first + 2, first + 2);
        PlentyGoodsDetailActivity detail = detail(started(PlentyGoodsDetailActivity.class));
        assertEquals(((TextView) row.findViewById(R.id.tv_name)).getText().toString(), text(detail, R.id.tv_name));
    }

    @Test
    public void detailShowsTiersFreightDescriptionAndCommentsByTab() {
        as("20002");
        PlentyGoodsDetailActivity detail = detail("30006");
        assertEquals("向日葵 10枝/扎", text(detail, R.id.tv_name));
        assertEquals("运费：10元", text(detail, R.id.tv_post));
        assertEquals("起批量：1-9支|价格：   ￥40|\n起批量：10-29支|价格：   ￥36|\n起批量≥30支|价格：   ￥32|\n",
                rows((GridView) detail.findViewById(R.id.gv_price)));
        waitFor(() -> text(detail, R.id.tv_web).contains("花盘大，花瓣金黄"));
        // All three counts are waited on together, since they can arrive apart.
        waitFor(() -> text(detail, R.id.tv_good).equals("好评(2)") && text(detail, R.id.tv_middle).equals("中评(1)")
                && text(detail, R.id.tv_bad).equals("差评(1)"));
        ListView comments = detail.findViewById(R.id.lv_comment);
        assertEquals("苍山苗圃|2026-12-09 10:00:00|包装好，没有压伤。|\n芳村花地批发部|2026-12-08 10:00:00|花盘很大，开得漂亮。|\n",
                rows(comments));
        click(detail, R.id.tv_middle);
        assertEquals("芳村花地批发部|2026-12-10 10:00:00|花期一般。|\n", rows(comments));
        click(detail, R.id.tv_bad);
        assertEquals("苍山苗圃|2026-12-11 10:00:00|有几枝弯头。|\n", rows(comments));
        assertEquals(View.GONE, detail.findViewById(R.id.iv_comment).getVisibility());
    }

    @Test
    public void buySheetPricesByTierAndAddsToTheCart() {
        as("20003");
        PlentyGoodsDetailActivity detail = detail("30007");
        click(detail, R.id.btn_add);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Quantity 1 is priced at the first tier, 52, with the freight shown.
        assertEquals("￥52\n运费:12元", sheetText(sheet, R.id.tv_buy_info));
        sheet.findViewById(R.id.iv_add).performClick();
        assertEquals("2", sheetText(sheet, R.id.et_num));
        ((TextView) sheet.findViewById(R.id.et_num)).setText("20");
        // Typing 20 moves the price to 48, and one less, 19, goes back to 52, so that tier begins
        // at 20.
        assertEquals("￥48\n运费:12元", sheetText(sheet, R.id.tv_buy_info));
        sheet.findViewById(R.id.iv_min).performClick();
        assertEquals("￥52\n运费:12元", sheetText(sheet, R.id.tv_buy_info));
        ((TextView) sheet.findViewById(R.id.et_num)).setText("1");
        // The minus button goes from 1 down to 0; submit then refuses 0 and an empty field alike.
        sheet.findViewById(R.id.iv_min).performClick();
        sheet.findViewById(R.id.iv_min).performClick();
        assertEquals("0", sheetText(sheet, R.id.et_num));
        sheet.findViewById(R.id.tv_sure).performClick();
        assertEquals("请至少购买一件商品", toast());
        ((TextView) sheet.findViewById(R.id.et_num)).setText("");
        sheet.findViewById(R.id.tv_sure).performClick();
        assertEquals("请至少购买一件商品", toast());
        ((TextView) sheet.findViewById(R.id.et_num)).setText("4");
        sheet.findViewById(R.id.tv_sure).performClick();
        // Quantity 4 is refused as under the minimum order.
        assertEquals("购买商品数量未达到起订数量，请重新选择", toast());
        ((TextView) sheet.findViewById(R.id.et_num)).setText("20");
        sheet.findViewById(R.id.tv_sure).performClick();
        assertEquals("添加成功", toast());
        // A successful add closes the sheet.
        assertFalse(sheet.isShowing());

        // a second add adds to the line
        ShoppingCarActivity cart = addToCart("30007", "5");
        // The adds of 20 and 5 merge into one line of 25: 25 × 48 = 1200.0.
        assertEquals("香槟玫瑰 20枝/扎|￥48|￥70|25|￥1200.0", ShoppingCarTest.line(ShoppingCarTest.row(cart, "香槟玫瑰 20枝/扎")));
    }

    /** Adds goods to the cart through its detail's buy sheet, then opens the cart from there. */
    public static ShoppingCarActivity addToCart(String goodsId, String qty) {
        PlentyGoodsDetailActivity detail = detail(goodsId);
        click(detail, R.id.btn_add);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.et_num)).setText(qty);
        sheet.findViewById(R.id.tv_sure).performClick();
        assertEquals("添加成功", toast());
        // The logo opens the cart from the detail.
        click(detail, R.id.iv_logo);
        return open(started(ShoppingCarActivity.class));
    }

    @Test
    public void commentNeedsAnOrderThenShowsOnItsTab() {
        as("20005");
        PlentyGoodsDetailActivity detail = detail("30008");
        // Before any order, the comment button is hidden, and the comment screen opened directly
        // refuses to post.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_comment).getVisibility());
        CommentActivity early = open(new Intent(detail, CommentActivity.class).putExtra("id", "30008"));
        type(early, R.id.et_comment, "还没买");
        click(early, R.id.btn_commit);
        assertEquals("购买之后才能评价", toast());

        // An unpaid pickup order of three is enough to show the comment button.
        OrderTest.pickUp(ShoppingCarTest.checkout(addToCart("30008", "3"), "满天星 1扎"));
        // The detail is opened again to load the new state.
        detail = detail("30008");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_comment).getVisibility());
        click(detail, R.id.iv_comment);
        Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
        CommentActivity comment = open(request);
        // cb_normal picks the middle rating, which is why the new comment goes under the middle
        // tab.
        click(comment, R.id.cb_normal);
        click(comment, R.id.btn_commit);
        assertEquals("请输入评论内容", toast());
        type(comment, R.id.et_comment, "花量足，略有掉渣。");
        click(comment, R.id.btn_commit);
        assertEquals("评论成功", toast());
        assertTrue(comment.isFinishing());
        // Handing the result back makes the detail reload its counts; the wait watches the middle
        // count.
        shadowOf(detail).receiveResult(request, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        PlentyGoodsDetailActivity shown = detail;
        waitFor(() -> text(shown, R.id.tv_middle).equals("中评(1)"));
        click(detail, R.id.tv_middle);
        assertTrue(rows((ListView) detail.findViewById(R.id.lv_comment)).startsWith("芳村花地批发部|"));
        assertTrue(rows((ListView) detail.findViewById(R.id.lv_comment)).endsWith("|花量足，略有掉渣。|\n"));
        // Tabs with no comments show their label with no count.
        assertEquals("好评|差评", text(detail, R.id.tv_good) + "|" + text(detail, R.id.tv_bad));
    }

    private static String sheetText(Dialog sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }
}
