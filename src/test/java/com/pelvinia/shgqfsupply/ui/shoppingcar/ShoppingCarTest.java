/*
 * Exercises the cart screen against the server that startServer runs before each test. row polls
 * the list's laid-out children until one carries the title, because the cart fills only after its
 * request is answered. line joins a row's five price fields into one string for comparison. press
 * clicks and then waits for the server's answer. touch sends synthetic motion events and then lets
 * the main looper run. The test goes from quantity changes to ticking and totals, checkout,
 * tapping a line, sliding one open to delete it, and a cents total in a second cart.
 */
package com.pelvinia.shgqfsupply.ui.shoppingcar;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.ShoppingCarObj;
import com.pelvinia.shgqfsupply.ui.order.CommitOrderActivity;
import com.pelvinia.shgqfsupply.ui.plentybuy.PlentyGoodsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import static com.pelvinia.shgqfsupply.TestSupport.answered;
import static com.pelvinia.shgqfsupply.TestSupport.click;
import static com.pelvinia.shgqfsupply.TestSupport.open;
import static com.pelvinia.shgqfsupply.TestSupport.started;
import static com.pelvinia.shgqfsupply.TestSupport.startServer;
import static com.pelvinia.shgqfsupply.TestSupport.text;
import static com.pelvinia.shgqfsupply.TestSupport.toast;
import static com.pelvinia.shgqfsupply.TestSupport.waitFor;
import static com.pelvinia.shgqfsupply.ui.goodsmanager.GoodsManagerTest.addGoods;
import static com.pelvinia.shgqfsupply.ui.goodsmanager.GoodsManagerTest.supplier;
import static com.pelvinia.shgqfsupply.ui.plentybuy.WholesaleBuyTest.addToCart;
import static com.pelvinia.shgqfsupply.ui.plentybuy.WholesaleBuyTest.as;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The cart: tier prices on quantity changes, ticking and totals, checkout rules, deleting a slid-open line. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCarTest {

    @Before
    public void setUp() {
        startServer();
    }

    /** The shown row of the cart line with this goods title, once the cart has loaded it. */
    public static View row(ShoppingCarActivity cart, String title) {
        ListView list = cart.findViewById(R.id.ac_shopping_car_lv);
        // A one-element array lets the lambda hand back the row it found, since a local captured
        // by a lambda must be effectively final.
        View[] found = new View[1];
        waitFor(() -> {
            // Only children currently laid out are searched, so a line scrolled out of view is
            // never found.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (title.equals(((TextView) row.findViewById(R.id.ac_shopping_car_lv_item_name)).getText().toString())) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        // The ListView recycles its rows, so the test looks a row up again after each change
        // instead of keeping the old one.
        return found[0];
    }

    /** A row's name, price, old price, quantity and line total. */
    public static String line(View row) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[] { R.id.ac_shopping_car_lv_item_name, R.id.ac_shopping_car_lv_item_now_price,
                R.id.ac_shopping_car_lv_item_old_price, R.id.ac_shopping_car_lv_item_number,
                R.id.ac_shopping_car_lv_item_sum_price }) {
            // A bar goes only between fields, for example 富贵竹 转运竹|￥12|￥20|3|￥36.0 for three at
            // tier price 12.
            out.append(out.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
        }
        return out.toString();
    }

    /** Clicks a view of a row and waits for the answer of the request it makes. */
    private static void press(View row, int id) {
        row.findViewById(id).performClick();
        // Without this wait, the next read would see the row as it was before the server answered.
        answered();
    }

    /** Ticks the lines with these titles and checks out: the order screen opens with them. */
    public static CommitOrderActivity checkout(ShoppingCarActivity cart, String... titles) {
        for (String title : titles) {
            // Each click toggles the tick, so naming a line that is already ticked unticks it.
            row(cart, title).findViewById(R.id.ac_shopping_car_lv_item_select).performClick();
        }
        click(cart, R.id.ac_shopping_car_pay);
        return open(started(CommitOrderActivity.class));
    }

    /** A finger on the list at height y: down at the first x, moving through the others, up at the last. */
    private static void touch(ListView list, float y, float... xs) {
        long down = SystemClock.uptimeMillis();
        // All events share one down time and are 10 ms apart: three xs give down at 0, moves at 10
        // and 20, and up at 30.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + xs.length * 10, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        // Idling 500 ms lets runnables that the list posted or delayed for the gesture run before
        // the test reads the outcome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static float middle(View row) {
        // getTop is relative to the list, so this y is the row's vertical centre in the list's
        // coordinates.
        return row.getTop() + row.getHeight() / 2f;
    }

    @Test
    public void cartChangesQuantitiesAtTierPricesTotalsTickedLinesAndChecksOutOneSupplier() throws Exception {
        as("20006");
        addToCart("30009", "9");
        ShoppingCarActivity cart = addToCart("30012", "3");
        View bamboo = row(cart, "富贵竹 转运竹");
        assertEquals("芳村花地批发部", ((TextView) bamboo.findViewById(R.id.ac_shopping_car_lv_item_shop_name)).getText().toString());
        // Three at tier price 12 total 36.0; one minus moves to two at price 15, which is 30.0,
        // and a second minus gives one at 15.0.
        assertEquals("富贵竹 转运竹|￥12|￥20|3|￥36.0", line(bamboo));
        press(bamboo, R.id.ac_shopping_car_lv_item_minus);
        assertEquals("富贵竹 转运竹|￥15|￥20|2|￥30.0", line(row(cart, "富贵竹 转运竹")));
        press(row(cart, "富贵竹 转运竹"), R.id.ac_shopping_car_lv_item_minus);
        // Not followed by answered: at quantity one the cart only toasts.
        row(cart, "富贵竹 转运竹").findViewById(R.id.ac_shopping_car_lv_item_minus).performClick();
        assertEquals("已经最少了", toast());
        assertEquals("富贵竹 转运竹|￥15|￥20|1|￥15.0", line(row(cart, "富贵竹 转运竹")));
        press(row(cart, "洋桔梗 10枝/扎"), R.id.ac_shopping_car_lv_item_add);
        // One add takes the 洋桔梗 line from 9 to 10 at tier price 30, so 10 × 30 = 300.0.
        assertEquals("洋桔梗 10枝/扎|￥30|￥48|10|￥300.0", line(row(cart, "洋桔梗 10枝/扎")));

        click(cart, R.id.ac_shopping_car_pay);
        assertEquals("请先选择结算的商品", toast());
        row(cart, "富贵竹 转运竹").findViewById(R.id.ac_shopping_car_lv_item_select).performClick();
        row(cart, "洋桔梗 10枝/扎").findViewById(R.id.ac_shopping_car_lv_item_select).performClick();
        // Both lines ticked: 15 + 300 gives 315.00, shown with two decimals, unlike the line
        // totals.
        assertEquals("总计：￥315.00", text(cart, R.id.ac_shopping_car_money));
        click(cart, R.id.ac_shopping_car_pay);
        // The two lines belong to different suppliers, so pay is refused while both are ticked.
        assertEquals("必须选择统一供货商的商品进行结算", toast());
        row(cart, "富贵竹 转运竹").findViewById(R.id.ac_shopping_car_lv_item_select).performClick();
        // Clicking the bamboo tick again unticks it, which leaves 300.00.
        assertEquals("总计：￥300.00", text(cart, R.id.ac_shopping_car_money));
        click(cart, R.id.ac_shopping_car_pay);
        @SuppressWarnings("unchecked")
        ArrayList<ShoppingCarObj> lines = (ArrayList<ShoppingCarObj>) started(CommitOrderActivity.class)
                .getSerializableExtra("data");
        assertEquals(1, lines.size());
        assertEquals("30009", lines.get(0).getProductId());

        // a line's tap opens its goods
        ListView list = cart.findViewById(R.id.ac_shopping_car_lv);
        // Down and up at the row's centre, with no move between them, count as a tap that opens
        // the goods detail with its product id.
        touch(list, middle(row(cart, "洋桔梗 10枝/扎")), list.getWidth() / 2f);
        assertEquals("30009", started(PlentyGoodsDetailActivity.class).getStringExtra("data"));

        // slid open, a line shows its delete, which takes the line out
        bamboo = row(cart, "富贵竹 转运竹");
        float right = list.getWidth() - 10;
        // Five points slide 160 px to the left, starting 10 px from the right edge; the row must
        // end scrolled by exactly the width of its delete holder.
        touch(list, middle(bamboo), right, right - 40, right - 80, right - 120, right - 160);
        View delete = bamboo.findViewById(R.id.holder);
        assertEquals(delete.getWidth(), bamboo.getScrollX());
        // A tap at the same right-hand x now lands on the exposed delete holder, whose request
        // answered waits for.
        touch(list, middle(bamboo), right);
        answered();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("洋桔梗 10枝/扎", ((TextView) list.getChildAt(0).findViewById(R.id.ac_shopping_car_lv_item_name))
                .getText().toString());
        // The total stays 300.00 because the deleted bamboo line had been unticked.
        assertEquals("总计：￥300.00", text(cart, R.id.ac_shopping_car_money));
        // A new cart activity loads from the server, which shows the delete was stored and not
        // only dropped from the adapter.
        ShoppingCarActivity again = open(ShoppingCarActivity.class);
        row(again, "洋桔梗 10枝/扎");
        assertEquals(1, ((ListView) again.findViewById(R.id.ac_shopping_car_lv)).getAdapter().getCount());

        // a price with cents totals exactly, to the cent
        ShoppingCarActivity cents = addToCart(addGoods(supplier("13740000030"), "干花 散装", "price", "1.1"), "3");
        row(cents, "干花 散装").findViewById(R.id.ac_shopping_car_lv_item_select).performClick();
        assertEquals("总计：￥3.30", text(cents, R.id.ac_shopping_car_money));
    }
}
