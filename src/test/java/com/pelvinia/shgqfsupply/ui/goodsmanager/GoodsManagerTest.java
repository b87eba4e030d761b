/*
 * Tests the supplier's goods management: the paged goods grid, the add and edit form with its
 * class and delivery-area choices, and deleting from the grid. It also provides the helpers other
 * tests reuse: supplier and addGoods create records by posting straight to the server, home sets
 * the app's user and opens the home screen, grid finds the goods grid and returnResult passes a
 * finished form's result back. Screens are driven by clicks, typed text and list-dialog choices,
 * and each step waits on visible state because loading is asynchronous. A form's result reaches
 * the home screen only through returnResult, called after the form has finished.
 */
package com.pelvinia.shgqfsupply.ui.goodsmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.TestSupport.MediaScanner;
import com.pelvinia.shgqfsupply.model.beans.AreaObj;
import com.pelvinia.shgqfsupply.model.beans.GoodsObj;
import com.pelvinia.shgqfsupply.model.beans.UserObj;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.ui.HomeActivity;

import net.tsz.afinal.http.AjaxParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import platform.PlatformServer;

import static com.pelvinia.shgqfsupply.TestSupport.answerPicture;
import static com.pelvinia.shgqfsupply.TestSupport.answered;
import static com.pelvinia.shgqfsupply.TestSupport.click;
import static com.pelvinia.shgqfsupply.TestSupport.open;
import static com.pelvinia.shgqfsupply.TestSupport.post;
import static com.pelvinia.shgqfsupply.TestSupport.started;
import static com.pelvinia.shgqfsupply.TestSupport.startServer;
import static com.pelvinia.shgqfsupply.TestSupport.text;
import static com.pelvinia.shgqfsupply.TestSupport.toast;
import static com.pelvinia.shgqfsupply.TestSupport.type;
import static com.pelvinia.shgqfsupply.TestSupport.waitFor;
import static com.pelvinia.shgqfsupply.TestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 商品管理: the supplier's goods list, adding, editing and deleting goods, through the screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GoodsManagerTest {

    @Before
    public void setUp() {
        startServer();
        // Installed for each test, next to the server, before any picture is picked in the form
        // tests.
        MediaScanner.install();
    }

    // ---- records of the tests' own, put at the stand-in server as the platform's other clients would ----

    /** A new supplier of the test's own, registered at the server; returns its userid. */
    public static String supplier(String phone) throws Exception {
        // A code must be requested first; PlatformServer.codeSentTo then reads back the code sent
        // to that phone so registration can succeed.
        post(ProjectUrl.GET_COD, "phone", phone);
        return post(ProjectUrl.REGISTER, "phone", phone, "password", "123456", "code", PlatformServer.codeSentTo(phone),
                "dianname", "测试花店", "dianadd", "昆明", "tname", "测试");
    }

    /**
     * A goods of 鲜切花/玫瑰 with an uploaded picture, price 15, market price 20, stock 100, delivered
     * everywhere, unless other form fields and values follow; returns its id.
     */
    public static String addGoods(String userid, String title, String... fields) throws Exception {
        File picture = File.createTempFile("goods", ".jpg");
        // A real, non-empty picture is uploaded; the path the upload returns becomes the goods'
        // uploadFiles field.
        writePicture(picture, Color.YELLOW);
        AjaxParams upload = new AjaxParams();
        upload.put("access_token", userid);
        upload.put("file", picture);
        String pic = post(ProjectUrl.UPLOAD_PIC, upload);
        String[] form = { "userid", userid, "title", title, "Content", "<p>" + title + "</p>", "uploadFiles", pic,
                "buy_Price", "20", "price", "15", "kus", "100", "gysheng", "all", "gyshi", "all", "gyqu", "all",
                "BigClassName", "鲜切花", "SmallClassName", "玫瑰" };
        // The 24 default strings are field-value pairs; the caller's pairs are appended after
        // them, so two extra pairs grow form to 28 with the new pairs in the last four slots.
        form = Arrays.copyOf(form, form.length + fields.length);
        System.arraycopy(fields, 0, form, form.length - fields.length, fields.length);
        return post(ProjectUrl.ADD_GOODS, form); // a later value of a field replaces the earlier
    }

    /** Sets the supplier as the app's user and opens the home screen, which opens on goods management. */
    public static HomeActivity home(String userid) {
        UserObj user = new UserObj();
        user.setUserid(userid);
        // The screens read the current user from ProjectApplication, so it must be set before the
        // home screen is opened.
        ProjectApplication.setUserData(user);
        return open(HomeActivity.class);
    }

    // ---- playing the user ----

    /** The goods grid of a screen showing it. */
    public static GridView grid(Activity screen) {
        // The layout holds a pull-to-refresh wrapper; the GridView carrying the adapter is inside
        // it.
        return ((PullToRefreshGridView) screen.findViewById(R.id.gv_goods)).getRefreshableView();
    }

    private static GoodsObj goods(GridView grid, int position) {
        return (GoodsObj) grid.getAdapter().getItem(position);
    }

    /** Picks an item of the list dialog that has just opened. */
    private static void choose(int item) {
        // Requiring both showing and a list view makes the click land on a newly opened list
        // dialog rather than a plain or earlier one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Returns a screen's result to the screen that started it for that intent. */
    public static void returnResult(Activity caller, Intent request, Activity screen) {
        // Only after the form has finished are its result code and intent final; handing them over
        // with the original request lets the caller receive them under the request it made.
        waitFor(screen::isFinishing);
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Taps a row of the delivery-area drawer. */
    private static void tapArea(ListView areas, int row) {
        // Clicks a row view freshly built by the adapter, so the row does not have to be laid out
        // in the drawer.
        areas.getAdapter().getView(row, null, areas).performClick();
    }

    private static String areaName(ListView areas, int row) {
        return ((AreaObj) areas.getAdapter().getItem(row)).getCnames();
    }

    /** Opens the form's delivery-area drawer and taps 云南省, then 昆明市: the drawer lists its districts. */
    private static ListView kunmingDistricts(AddOrModifyGoodsActivity form) {
        click(form, R.id.area_send_tv);
        ListView areas = form.findViewById(R.id.act_add_modify_lv);
        // The top level lists two entries, and the first is checked by name before it is tapped.
        waitFor(() -> areas.getAdapter().getCount() == 2);
        assertEquals("云南省", areaName(areas, 0));
        tapArea(areas, 0);
        // Each tap replaces the list with the next level, so the wait is on the new first row's
        // name.
        waitFor(() -> "昆明市".equals(areaName(areas, 0)));
        tapArea(areas, 0);
        waitFor(() -> "五华区".equals(areaName(areas, 0)));
        return areas;
    }

    @Test
    public void listShowsTenGoodsAPagePullingUpAddsTheNextAndPullingDownReloads() throws Exception {
        String me = supplier("13740000001");
        // Eleven goods give one full page of ten plus one more for the second page.
        for (int i = 1; i <= 11; i++) {
            addGoods(me, "花" + i);
        }
        HomeActivity home = home(me);
        GridView grid = grid(home);
        waitFor(() -> grid.getAdapter().getCount() == 10);
        // The newest goods comes first, and the price cell prefixes the price with 现价：￥.
        assertEquals("花11", goods(grid, 0).getTitle());
        assertEquals("现价：￥15", ((TextView) grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.tv_current)).getText().toString());

        // Pulling up appends the second page, which holds only 花1.
        pull(home, true);
        assertEquals(11, grid.getAdapter().getCount());
        assertEquals("花1", goods(grid, 10).getTitle());
        // A second pull-up finds nothing more, so the count stays at 11.
        pull(home, true);
        assertEquals(11, grid.getAdapter().getCount());

        addGoods(me, "花12");
        // Pulling down reloads only the first page: the count drops back to 10 and the newly added
        // 花12 heads it.
        pull(home, false);
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("花12", goods(grid, 0).getTitle());
        // a pull-down while a pull-up is under way is sent, and its first page is what shows
        PullToRefreshGridView view = home.findViewById(R.id.gv_goods);
        GoodsManagerFragment fragment = (GoodsManagerFragment) home.getSupportFragmentManager().getFragments().get(0);
        // The view is put in its refreshing state first, so waiting for isRefreshing to turn false
        // means the answer has ended the refresh.
        view.setRefreshing(false);
        fragment.onPullUpToRefresh(view);
        fragment.onPullDownToRefresh(view);
        waitFor(() -> !view.isRefreshing());
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("花12", goods(grid, 0).getTitle());

        click(home, R.id.iv_left);
        // Steps the drawer's slide for at most 60 frames of 16 ms, 960 ms of looper time, stopping
        // as soon as it is open.
        for (int frame = 0; frame < 60 && !home.drawerLayout.isDrawerOpen(Gravity.LEFT); frame++) {
            // the frames of the drawer's slide
            home.drawerLayout.computeScroll();
            // Advancing the main looper runs the work the slide has scheduled for that frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(home.drawerLayout.isDrawerOpen(Gravity.LEFT));
    }

    /**
     * Pulls the goods grid down or up and lets go, as the view does on release: it shows itself
     * refreshing and tells its listener; the answer's onRefreshComplete ends it.
     */
    private static void pull(HomeActivity home, boolean up) {
        PullToRefreshGridView view = home.findViewById(R.id.gv_goods);
        GoodsManagerFragment listener = (GoodsManagerFragment) home.getSupportFragmentManager().getFragments().get(0);
        view.setRefreshing(false);
        if (up) {
            listener.onPullUpToRefresh(view);
        } else {
            listener.onPullDownToRefresh(view);
        }
        waitFor(() -> !view.isRefreshing());
    }

    @Test
    public void addsGoodsWithAPictureItsClassesAndSomeDistrictsAndTheListShowsIt() throws Exception {
        HomeActivity home = home(supplier("13740000002"));
        GridView grid = grid(home);
        click(home, R.id.tv_right);
        Intent request = started(AddOrModifyGoodsActivity.class);
        AddOrModifyGoodsActivity form = open(request);
        assertEquals("添加商品", text(form, R.id.tv_title));

        ImageView picture = form.findViewById(R.id.iv_pic);
        // The placeholder drawable is kept so the wait below can tell when the picked picture has
        // replaced it.
        Object before = picture.getDrawable();
        click(form, R.id.iv_pic);
        choose(0);
        answerPicture(form, true);
        waitFor(() -> picture.getDrawable() != before);

        type(form, R.id.et_product_name, "新品百合");
        click(form, R.id.big_class_tv);
        choose(0);
        assertEquals("鲜切花", text(form, R.id.big_class_tv));
        click(form, R.id.small_class_tv);
        // Under 鲜切花 the second small class is 百合.
        choose(1);
        assertEquals("百合", text(form, R.id.small_class_tv));
        type(form, R.id.et_product_price, "30");
        type(form, R.id.et_origin_price, "40");
        type(form, R.id.et_store, "50");
        type(form, R.id.et_info, "<p>新到</p>");

        // The first and third districts are chosen, then confirmed with the finish button.
        ListView areas = kunmingDistricts(form);
        tapArea(areas, 0);
        tapArea(areas, 2);
        click(form, R.id.act_add_modify_finish);
        // another city tapped, then the drawer closed by a tap beside it: none of its districts is chosen
        click(form, R.id.area_send_tv);
        click(form, R.id.act_add_modify_cancel);
        tapArea(areas, 1);
        waitFor(() -> "红塔区".equals(areaName(areas, 0)));
        form.drawerLayout.closeDrawer(Gravity.RIGHT);
        // Saving now shows the delivery toast, so after that sequence no delivery choice remains
        // at all, not even the districts confirmed earlier.
        click(form, R.id.tv_right);
        assertEquals("请选择配送方式", toast());
        click(form, R.id.area_send_tv);
        // The drawer still lists the districts starting at 红塔区; its first two rows are chosen and
        // confirmed this time.
        tapArea(areas, 0);
        tapArea(areas, 1);
        click(form, R.id.act_add_modify_finish);
        click(form, R.id.tv_right);

        // The grid reloads only once the home screen receives the form's result.
        returnResult(home, request, form);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        GoodsObj added = goods(grid, 0);
        assertEquals("新品百合", added.getTitle());
        assertEquals("30", added.getPrice());
        assertEquals("40", added.getBuy_Price());
        assertEquals("50", added.getKus());
        assertEquals("<p>新到</p>", added.getContent());
        assertEquals("鲜切花/百合", added.getBigClassName() + "/" + added.getSmallClassName());
        // The three area fields are joined with spaces; the two chosen districts appear
        // comma-separated in the last.
        assertEquals("530000 530400 530402,530403", added.getGysheng() + " " + added.getGyshi() + " " + added.getGyqu());
        // The picture was uploaded, so the goods stores the path the server gave it.
        assertTrue(added.getUploadFiles().startsWith("upload/"));
    }

    @Test
    public void theAddFormStopsAtEachMissingFieldAndAtADeliveryItsClassDoesNotAllow() throws Exception {
        HomeActivity home = home(supplier("13740000003"));
        click(home, R.id.tv_right);
        AddOrModifyGoodsActivity form = open(started(AddOrModifyGoodsActivity.class));
        // Each save with a field missing shows one toast naming the first missing field, in the
        // order checked below, and the form stays open.
        click(form, R.id.tv_right);
        assertEquals("请上传商品图片", toast());

        ImageView picture = form.findViewById(R.id.iv_pic);
        Object before = picture.getDrawable();
        click(form, R.id.iv_pic);
        choose(1);
        answerPicture(form, false);
        waitFor(() -> picture.getDrawable() != before);
        click(form, R.id.tv_right);
        assertEquals("请输入商品名称", toast());
        type(form, R.id.et_product_name, "绿萝");
        click(form, R.id.tv_right);
        assertEquals("请选择商品大分类", toast());
        click(form, R.id.big_class_tv);
        choose(0);
        answered();
        click(form, R.id.tv_right);
        assertEquals("请选择商品小分类", toast());
        click(form, R.id.small_class_tv);
        choose(0);
        click(form, R.id.tv_right);
        assertEquals("请输入会员价格", toast());
        type(form, R.id.et_product_price, "28");
        click(form, R.id.tv_right);
        assertEquals("请输入市场价格", toast());
        type(form, R.id.et_origin_price, "35");
        click(form, R.id.tv_right);
        assertEquals("请输入商品库存", toast());
        // A stock of 0 is refused with its own message, apart from an empty stock.
        type(form, R.id.et_store, "0");
        click(form, R.id.tv_right);
        assertEquals("库存不能为0", toast());
        type(form, R.id.et_store, "9");
        click(form, R.id.tv_right);
        assertEquals("请输入商品信息", toast());
        type(form, R.id.et_info, "中号");
        click(form, R.id.tv_right);
        assertEquals("请选择配送方式", toast());

        // 鲜切花 may go everywhere; 盆栽绿植 only by area, so everywhere, once chosen, no longer counts
        View everywhere = form.findViewById(R.id.all_send_tv);
        click(form, R.id.all_send_tv);
        assertTrue(everywhere.isSelected());
        click(form, R.id.big_class_tv);
        choose(1);
        answered();
        click(form, R.id.small_class_tv);
        choose(0);
        assertEquals(View.GONE, everywhere.getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.area_send_tv).getVisibility());
        click(form, R.id.tv_right);
        assertEquals("请选择配送方式", toast());

        // chosen by area, then a class that allows only delivery everywhere
        tapArea(kunmingDistricts(form), 0);
        click(form, R.id.act_add_modify_finish);
        click(form, R.id.big_class_tv);
        choose(2);
        answered();
        click(form, R.id.small_class_tv);
        choose(0);
        assertEquals(View.GONE, form.findViewById(R.id.area_send_tv).getVisibility());
        click(form, R.id.tv_right);
        assertEquals("请选择配送方式", toast());
        // Every save attempt was stopped, so the form never finished.
        assertFalse(form.isFinishing());
    }

    @Test
    public void editOpensTheFormFilledWithItsClassDeliveryOptionsAndTheChangeShowsInTheList() throws Exception {
        String me = supplier("13740000004");
        addGoods(me, "旧名字");
        HomeActivity home = home(me);
        GridView grid = grid(home);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // The edit icon on the row built by the adapter opens the form for that goods.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_modify).performClick();
        Intent request = started(AddOrModifyGoodsActivity.class);
        AddOrModifyGoodsActivity form = open(request);
        answered();
        assertEquals("编辑商品", text(form, R.id.tv_title));
        // The form is filled with the defaults addGoods posted: name, price 15, market price 20,
        // stock 100, the title in p tags and 鲜切花/玫瑰.
        assertEquals("旧名字|15|20|100|<p>旧名字</p>|鲜切花|玫瑰", text(form, R.id.et_product_name) + "|"
                + text(form, R.id.et_product_price) + "|" + text(form, R.id.et_origin_price) + "|"
                + text(form, R.id.et_store) + "|" + text(form, R.id.et_info) + "|"
                + text(form, R.id.big_class_tv) + "|" + text(form, R.id.small_class_tv));
        assertTrue(form.findViewById(R.id.all_send_tv).isSelected());
        // delivered everywhere; its class allows area delivery too
        assertEquals(View.VISIBLE, form.findViewById(R.id.area_send_tv).getVisibility());

        type(form, R.id.et_product_name, "新名字");
        // Content with % and & checks that the text comes back from the server unchanged.
        type(form, R.id.et_info, "<p>50% off & more</p>");
        click(form, R.id.tv_right);
        returnResult(home, request, form);
        waitFor(() -> "新名字".equals(goods(grid, 0).getTitle()));
        assertEquals("<p>50% off & more</p>", goods(grid, 0).getContent());
        // Editing replaces the goods in place rather than adding a second one.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void deleteAsksFirstThenTheGoodsLeavesTheListAndTheServer() throws Exception {
        String me = supplier("13740000005");
        addGoods(me, "留下");
        addGoods(me, "删掉");
        HomeActivity home = home(me);
        GridView grid = grid(home);
        // Waits on laid-out children rather than the adapter count because the rows' geometry is
        // checked below.
        waitFor(() -> grid.getChildCount() == 2);

        grid.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only closes the question, and both goods remain.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, grid.getAdapter().getCount());

        // the row as laid out on the screen shows its name and prices, and holds its delete icon
        View row = grid.getChildAt(0);
        for (int id : new int[] { R.id.tv_flower_name, R.id.tv_current, R.id.tv_origin }) {
            assertTrue(row.findViewById(id).getWidth() > 0);
        }
        View delete = row.findViewById(R.id.iv_delete);
        // The delete icon lies inside the row's bounds, so it is reachable on screen.
        assertTrue(delete.getLeft() >= 0 && delete.getRight() <= row.getWidth());
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answered();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("留下", goods(grid, 0).getTitle());

        // Reloading from the server still shows one goods, so the deletion reached the server, not
        // just the list.
        pull(home, false);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("留下", goods(grid, 0).getTitle());
    }
}
