/*
 * Places orders through the commit screen and checks the order center and order detail. The
 * helpers chain into one path. openDate and confirm drive the date picker, and pick fills a date
 * label and a time label. submit presses the sure button and reads the payment URL from the
 * ACTION_VIEW intent the app starts, and pickUp cuts the order number out of that URL, so other
 * tests can place a pickup order in one call. requested, answer and choose pass results between
 * the commit, address list and address edit screens the way the framework would. Users, goods and
 * carts come from seeded data, reached through the WholesaleBuyTest and ShoppingCarTest helpers.
 */
package com.pelvinia.shgqfsupply.ui.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.common.Config;
import com.pelvinia.shgqfsupply.ui.HomeActivity;
import com.pelvinia.shgqfsupply.ui.plentybuy.AddressActivity;
import com.pelvinia.shgqfsupply.ui.plentybuy.SelectAddressActivity;
import com.pelvinia.shgqfsupply.ui.shoppingcar.ShoppingCarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import platform.BuyHandlers;

import static com.pelvinia.shgqfsupply.TestSupport.answered;
import static com.pelvinia.shgqfsupply.TestSupport.click;
import static com.pelvinia.shgqfsupply.TestSupport.open;
import static com.pelvinia.shgqfsupply.TestSupport.started;
import static com.pelvinia.shgqfsupply.TestSupport.startServer;
import static com.pelvinia.shgqfsupply.TestSupport.text;
import static com.pelvinia.shgqfsupply.TestSupport.toast;
import static com.pelvinia.shgqfsupply.TestSupport.type;
import static com.pelvinia.shgqfsupply.TestSupport.waitFor;
import static com.pelvinia.shgqfsupply.ui.plentybuy.WholesaleBuyTest.addToCart;
import static com.pelvinia.shgqfsupply.ui.plentybuy.WholesaleBuyTest.as;
import static com.pelvinia.shgqfsupply.ui.plentybuy.WholesaleBuyTest.rows;
import static com.pelvinia.shgqfsupply.ui.plentybuy.WholesaleBuyTest.shown;
import static com.pelvinia.shgqfsupply.ui.plentybuy.WholesaleBuyTest.texts;
import static com.pelvinia.shgqfsupply.ui.shoppingcar.ShoppingCarTest.checkout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Placing an order by pickup or delivery, and the order center with its order detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Before
    public void setUp() {
        startServer();
    }

    /**
     * Opens the date picker of a label. The picker takes its time of day from the framework's clock,
     * which Robolectric starts at the epoch's midnight and keeps still, while the app sets its
     * minimum to now less a second by the JVM's clock; on a device both are one clock. So the
     * framework's clock is moved on to a day's last second first.
     */
    private static void openDate(CommitOrderActivity order, int dateId) {
        Calendar clock = Calendar.getInstance();
        // Starts from the framework's epoch-based uptime, not the JVM clock. Adding a day and
        // setting 23:59:59 then gives that next day's last second, the latest time of day there
        // is.
        clock.setTimeInMillis(SystemClock.uptimeMillis());
        clock.add(Calendar.DAY_OF_MONTH, 1);
        clock.set(Calendar.HOUR_OF_DAY, 23);
        clock.set(Calendar.MINUTE, 59);
        clock.set(Calendar.SECOND, 59);
        // Moves Robolectric's framework clock, and must come before the click so the picker is
        // built from the new time.
        SystemClock.setCurrentTimeMillis(clock.getTimeInMillis());
        click(order, dateId);
    }

    /** Presses the OK button of the picker shown. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK press posted to the main looper, so the label holds the chosen value
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks today and the time now on the pickers that the labels open. */
    private static void pick(CommitOrderActivity order, int dateId, int timeId) {
        openDate(order, dateId);
        confirm();
        click(order, timeId);
        confirm();
    }

    /** Submits the order and returns the payment address the app opens. */
    private static String submit(CommitOrderActivity order) {
        click(order, R.id.tv_sure);
        // started takes a predicate here: the payment page is opened as an ACTION_VIEW intent, and
        // its data string is the URL.
        return started(intent -> Intent.ACTION_VIEW.equals(intent.getAction())).getDataString();
    }

    /** Picks up the order on today's date and time: returns its order number. */
    public static String pickUp(CommitOrderActivity order) {
        pick(order, R.id.tv_date, R.id.tv_time);
        String pay = submit(order);
        // The number is the last path segment without ".html". For ".../pay/123.html",
        // lastIndexOf('/') + 1 starts at "123", and dropping the last five characters leaves 123.
        return pay.substring(pay.lastIndexOf('/') + 1, pay.length() - ".html".length());
    }

    /** The intent of the screen that an activity has just started for a result. */
    private static Intent requested(Activity from, Class<? extends Activity> cls) {
        // If nothing was started for a result, this dereferences null and the test fails here.
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        // Fails when a different screen was opened than the one expected.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Hands the result of a screen, once it has finished, back to the one that asked for it. */
    private static void answer(Activity from, Intent request, Activity screen) {
        // Waits until the screen is finishing, so the result code and data read next are the ones
        // it set on the way out.
        waitFor(screen::isFinishing);
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Opens an area field's list, once loaded, and picks one of its items. */
    private static void choose(AddressActivity add, int id, int item) {
        // The last dialog is remembered so the wait below needs a new one, not the list of the
        // previous field.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(add, id);
        // A new dialog that also has a list view means this field's items have arrived and can be
        // clicked.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void orderByPickupOrDeliveryNeedsItsFieldsAndOpensThePaymentPage() throws Exception {
        as("20004");
        addToCart("30013", "2");
        ShoppingCarActivity cart = addToCart("30014", "2");
        CommitOrderActivity order = checkout(cart, "蝴蝶兰 双杆", "红掌 中盆");
        assertEquals("取货地址：广东省广州市荔湾区花地大道18号", text(order, R.id.tv_address));
        assertEquals("卖家电话：13800000005", text(order, R.id.tv_seller_phone));
        // The pickup total is the goods alone; delivery below adds the transport fees.
        assertEquals("总价：￥346.0", text(order, R.id.tv_total));
        // Submitting with nothing chosen reports the first missing field, the date; once the date
        // is set, the time is reported.
        click(order, R.id.tv_sure);
        assertEquals("请选择取货日期", toast());
        openDate(order, R.id.tv_date);
        confirm();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The label shows today by the JVM clock, not by the framework clock that openDate moved
        // on.
        assertEquals("取货日期：" + today, text(order, R.id.tv_date));
        click(order, R.id.tv_sure);
        assertEquals("请选择取货时间", toast());

        // delivery adds each goods' transport fee, and needs a receiver, a date and a time
        click(order, R.id.tv_send);
        // Switching to delivery adds 376.0 − 346.0 = 30.0 of transport fees for the two lines.
        assertEquals("总价：￥376.0", text(order, R.id.tv_total));
        click(order, R.id.tv_sure);
        assertEquals("请选择收件人", toast());
        click(order, R.id.tv_name);
        Intent selecting = requested(order, SelectAddressActivity.class);
        SelectAddressActivity select = open(selecting);
        answered();
        // This buyer starts with no saved addresses.
        assertEquals(0, ((ListView) select.findViewById(R.id.lv_address)).getAdapter().getCount());
        click(select, R.id.tv_right);
        // The add button on the list opens the address editor, again for a result.
        Intent adding = requested(select, AddressActivity.class);
        AddressActivity add = open(adding);
        type(add, R.id.et_name, "赵云");
        type(add, R.id.et_phone, "13800000004");
        // Saving reports the first missing field in order: province, city, district, then the
        // detail address.
        click(add, R.id.tv_right);
        assertEquals("请选择省份", toast());
        // Items are picked by position, province 0, city 0 and district 2, so the asserts tie
        // those positions to the seeded area data.
        choose(add, R.id.et_province, 0);
        assertEquals("云南省", text(add, R.id.et_province));
        click(add, R.id.tv_right);
        assertEquals("请选择城市", toast());
        choose(add, R.id.et_city, 0);
        click(add, R.id.tv_right);
        assertEquals("请选择区县", toast());
        choose(add, R.id.et_area, 2);
        assertEquals("昆明市|呈贡区", text(add, R.id.et_city) + "|" + text(add, R.id.et_area));
        click(add, R.id.tv_right);
        assertEquals("请填写详细地址", toast());
        type(add, R.id.et_address, "斗南花卉交易中心B区6号");
        click(add, R.id.tv_right);
        answered();
        // The saved address goes back to the list, which reloads and shows it as its only row.
        answer(select, adding, add);
        answered();
        ListView addresses = select.findViewById(R.id.lv_address);
        assertEquals("赵云|13800000004|斗南花卉交易中心B区6号|\n", rows(addresses));
        // Clicking the row sends that address back to the commit screen.
        addresses.performItemClick(addresses.getAdapter().getView(0, null, addresses), 0, 0);
        answer(order, selecting, select);
        assertEquals("收件人：赵云", text(order, R.id.tv_name));
        // The delivery area joins province, city and district.
        assertEquals("配送区域：云南省昆明市呈贡区", text(order, R.id.tv_get_area));
        click(order, R.id.tv_sure);
        assertEquals("请选择送货日期", toast());
        pick(order, R.id.tv_send_date, R.id.tv_send_time);
        String pay = submit(order);
        // The payment URL sits under Config.COMMON_HEAD at /pay/<digits>.html.
        assertTrue(pay, pay.matches(Config.COMMON_HEAD + "/pay/\\d+\\.html"));
        String page;
        // The page is fetched over HTTP and decoded as UTF-8. It must show the delivery total to
        // two decimals and the unpaid state.
        try (InputStream in = new URL(pay).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains("金额：￥376.00") && page.contains("状态：未付款"));

        // the ordered lines have left the cart
        open(ShoppingCarActivity.class);
        // A submitted order takes its lines out of the cart, so the cart opens with its empty
        // toast.
        assertEquals("购物车无商品", toast());
    }

    @Test
    public void orderCenterListsTheOrderAndShowsItsDetail() {
        as("20005");
        // Five bunches at 60 each make the 300.00 total checked in the row.
        String number = pickUp(checkout(addToCart("30010", "5"), "郁金香 10枝/扎"));
        HomeActivity home = open(HomeActivity.class);
        click(home, R.id.ac_home_order);
        OrderFragment fragment = shown(home, OrderFragment.class);
        PullToRefreshListView pull = home.findViewById(R.id.lv_order);
        ListView list = pull.getRefreshableView();
        // Header rows come before the orders, so the first order sits at the header count; the
        // wait leaves out header and footer rows.
        int first = list.getHeaderViewsCount();
        waitFor(() -> list.getAdapter().getCount() > first + list.getFooterViewsCount());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String row = texts(list.getAdapter().getView(first, null, list));
        // The row's texts are joined by '|': label, number, status, today with an eight-character
        // time, label, then total.
        assertTrue(row, row.matches("订单号：\\|" + number + "\\|未付款\\|" + today + " [0-9:]{8}\\|合计：\\|300.00\\|"));

        BuyHandlers.markPaid(number);
        // Calling the pull-down handler directly reloads the first page, so the paid status shows
        // without a gesture.
        fragment.onPullDownToRefresh(pull);
        waitFor(() -> texts(list.getAdapter().getView(first, null, list)).contains("|已付款|"));

        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        OrderInfoActivity info = open(started(OrderInfoActivity.class));
        // The detail fields come from a request, which is answered before anything is read.
        answered();
        assertEquals("郁金香 10枝/扎|￥60", text(info, R.id.tv_name) + "|" + text(info, R.id.tv_count));
        assertEquals("订单编号：" + number, text(info, R.id.tv_order_num));
        assertTrue(text(info, R.id.tv_order_time).startsWith("下单时间：" + today));
        assertEquals("店铺名称：呈贡花卉交易行", text(info, R.id.tv_shop_name));
        assertEquals("订货姓名：黄伟", text(info, R.id.tv_p_name));
        assertEquals("订货电话：13800000005", text(info, R.id.tv_p_phone));
        assertEquals("收货姓名：黄伟", text(info, R.id.tv_r_name));
        assertEquals("收货地址：云南省昆明市呈贡区斗南花卉交易中心B区6号", text(info, R.id.tv_r_address));
        assertTrue(text(info, R.id.tv_r_time).startsWith("收货时间：" + today + " "));
    }
}
