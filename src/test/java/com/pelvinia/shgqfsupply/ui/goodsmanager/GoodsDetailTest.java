/*
 * Drives the goods detail screen under Robolectric against a server started before each test,
 * checking what it shows and how sharing works. Each test registers a supplier and adds goods
 * through GoodsManagerTest's helpers, then opens the home screen as that supplier. detail() taps
 * the first grid item and waits until the description has loaded before any assertion runs.
 * comments() reads back whatever the comment list's adapter holds at that moment, so its result
 * follows the selected tab. Sharing is checked through the latest shown dialog and the picture
 * file written into the share library's cache directory.
 */
package com.pelvinia.shgqfsupply.ui.goodsmanager;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.Comment;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.share.ShareFunction;
import com.pelvinia.shgqfsupply.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.pelvinia.shgqfsupply.TestSupport.post;
import static com.pelvinia.shgqfsupply.TestSupport.click;
import static com.pelvinia.shgqfsupply.TestSupport.open;
import static com.pelvinia.shgqfsupply.TestSupport.started;
import static com.pelvinia.shgqfsupply.TestSupport.startServer;
import static com.pelvinia.shgqfsupply.TestSupport.text;
import static com.pelvinia.shgqfsupply.TestSupport.toast;
import static com.pelvinia.shgqfsupply.TestSupport.waitFor;
import static com.pelvinia.shgqfsupply.ui.goodsmanager.GoodsManagerTest.addGoods;
import static com.pelvinia.shgqfsupply.ui.goodsmanager.GoodsManagerTest.grid;
import static com.pelvinia.shgqfsupply.ui.goodsmanager.GoodsManagerTest.home;
import static com.pelvinia.shgqfsupply.ui.goodsmanager.GoodsManagerTest.supplier;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 商品详情 and sharing a goods, opened from the goods list. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

    @Before
    public void setUp() {
        // Every helper posts to this server and the screens load from it, so it must be running
        // before anything else in the test.
        startServer();
    }

    /** Opens the detail of the first goods of the home screen's list. */
    private static GoodsDetailActivity detail(HomeActivity home) {
        GridView grid = grid(home);
        // The grid fills asynchronously; clicking before any item exists would leave no position 0
        // to open.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        // A null view with position 0 and id 0 is enough for the grid's item-click handling to
        // open the first goods.
        grid.performItemClick(null, 0, 0);
        // started returns the intent the click launched, and open builds the detail activity from
        // it.
        GoodsDetailActivity detail = open(started(GoodsDetailActivity.class));
        // The description is filled only after the detail has loaded, so an empty tv_web means the
        // fields asserted next are not ready yet.
        waitFor(() -> !text(detail, R.id.tv_web).isEmpty());
        return detail;
    }

    /** The comments the detail's list shows. */
    private static String comments(GoodsDetailActivity detail) {
        ListView list = detail.findViewById(R.id.lv_comment);
        StringBuilder shown = new StringBuilder();
        // Items are joined with | in adapter order, with no separator before the first; an empty
        // adapter gives an empty string, which callers treat as not loaded yet.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.append(i == 0 ? "" : "|").append(((Comment) list.getAdapter().getItem(i)).getShuo());
        }
        return shown.toString();
    }

    @Test
    public void detailShowsNamePricesDiscountDescriptionAndGoodAndBadCommentsOnTwoTabs() throws Exception {
        String me = supplier("13740000006");
        // Overriding price and buy_Price makes them 13 and 18 instead of addGoods' 15 and 20, so
        // the discount does not come out round.
        String id = addGoods(me, "粉玫瑰", "price", "13", "buy_Price", "18");
        // another supplier buys it and comments: satisfied, not satisfied, normal
        String buyer = supplier("13740000007");
        // The goods goes through the cart and a committed order before any comment is posted on
        // it.
        post(ProjectUrl.ADD_CAR, "ProductId", id, "SupplierId", me, "BuyerId", buyer, "Price", "13", "Qty", "1");
        post(ProjectUrl.COMMIT, "reqObj", "{\"buyerId\":\"" + buyer + "\",\"supplierId\":\"" + me
                + "\",\"logisticsMode\":\"1\",\"shopCartList\":[{\"productId\":\"" + id + "\"}]}");
        // Pairs of comment type and text: type 1 counts as good, types 2 and 3 as bad, as the tab
        // counts below show.
        String[] said = { "1", "很新鲜", "2", "晚到一天", "3", "一般般" };
        for (int i = 0; i < said.length; i += 2) {
            post(ProjectUrl.ADD_COMMENT, "ProductId", id, "CommentUser", buyer, "CommentType", said[i], "Content", said[i + 1]);
        }

        HomeActivity home = home(me);
        GoodsDetailActivity detail = detail(home);
        assertEquals("粉玫瑰", text(detail, R.id.tv_name));
        assertEquals("￥13", text(detail, R.id.tv_price));
        assertEquals("原价：￥18", text(detail, R.id.tv_origin));
        // 13 / 18 * 10 = 7.22, rounded up at one decimal
        assertEquals("7.3折", text(detail, R.id.tv_discount));
        assertEquals("粉玫瑰", text(detail, R.id.tv_web).trim());
        assertEquals("好评(1)", text(detail, R.id.tv_good));
        assertEquals("差评(2)", text(detail, R.id.tv_bad));
        assertEquals("很新鲜", comments(detail));
        click(detail, R.id.tv_bad);
        // The bad tab lists the later comment first: 一般般 was posted after 晚到一天.
        assertEquals("一般般|晚到一天", comments(detail));
        click(detail, R.id.tv_good);
        assertEquals("很新鲜", comments(detail));
        // the picture keeps its 182:160 shape at the screen's width
        View picture = detail.findViewById(R.id.iv_pic);
        assertTrue(picture.getWidth() > 0);
        // Integer arithmetic, so for a width of 364 the expected height is 364 * 160 / 182 = 320.
        assertEquals(picture.getWidth() * 160 / 182, picture.getHeight());

        // opened again after leaving it on the bad tab, it shows the good tab's comments under the good tab
        click(detail, R.id.tv_bad);
        GoodsDetailActivity again = detail(home);
        // The comments load after the description detail() waits for, so the second screen needs
        // its own wait.
        waitFor(() -> !comments(again).isEmpty());
        // Whichever tab the earlier screen was left on, a new detail opens with the good tab
        // selected.
        assertTrue(again.findViewById(R.id.tv_good).isSelected());
        assertEquals("很新鲜", comments(again));
    }

    @Test
    public void shareFetchesTheAddressThenWeChatFriendsAndMomentsShareThePictureAndTheirCompletionShowsTheToast() throws Exception {
        String me = supplier("13740000008");
        addGoods(me, "分享的花", "price", "36", "buy_Price", "50");
        GoodsDetailActivity detail = detail(home(me));
        // 36 * 10 / 50 is 7.2 exactly, not rounded up
        assertEquals("7.2折", text(detail, R.id.tv_discount));
        click(detail, R.id.btn_share);
        // The share sheet appears asynchronously after the fetch; waiting on the share button
        // tells it apart from any earlier dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_share_weixin) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());

        // the goods' picture, loaded from the server, is the picture shared
        File picture = new File(cn.sharesdk.framework.utils.R.getCachePath(detail, null), ShareFunction.FILE_NAME);
        for (int platform : new int[] { R.id.common_dialog_share_weixin, R.id.common_dialog_share_weixinfriends }) {
            // Deleting the file first makes each check below prove that this platform's share
            // wrote the picture, not the previous one.
            picture.delete();
            sheet.findViewById(platform).performClick();
            assertEquals("分享完成", toast());
            assertTrue(picture.length() > 0);
        }
        sheet.findViewById(R.id.common_dialog_share_cancel).performClick();
        // The cancel button dismisses the sheet.
        assertFalse(sheet.isShowing());
    }
}
