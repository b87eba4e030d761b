/*
 * Drives TestActivity's hotel list through a failed load, a reload, paging and pull-to-refresh by
 * setting the JVM's HTTP proxy system properties. The first load goes through a port that has just
 * been closed, so it must fail and show the reload view. Pointing the proxy at
 * Config.COMMON_HEAD's port then lets the reload succeed. drag() swipes up to load the next page
 * and down from the top to refresh, and tearDown clears the proxy so later tests connect directly.
 */
package com.pelvinia.shgqfsupply.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.adapter.BaseHotelListAdapter;
import com.pelvinia.shgqfsupply.model.common.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;

import static com.pelvinia.shgqfsupply.TestSupport.click;
import static com.pelvinia.shgqfsupply.TestSupport.open;
import static com.pelvinia.shgqfsupply.TestSupport.startServer;
import static com.pelvinia.shgqfsupply.TestSupport.toast;
import static com.pelvinia.shgqfsupply.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** The hotel list, from api.hotel.example reached through the JVM's HTTP proxy set to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Before
    public void setUp() {
        startServer();
    }

    @After
    public void tearDown() {
        // Both properties are global to the JVM; leaving them set would send later tests' HTTP
        // traffic to the last port used.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** A finger's drag over the view, from one height to another. */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Ten moves 10 ms apart; from 400 to 50 each step covers 35 pixels, so the list sees a
        // continuous drag rather than a jump.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static String row(BaseHotelListAdapter adapter, int position) {
        // A fresh row with no recycled view and no parent reflects the adapter's data at that
        // position, whatever is on screen.
        View row = adapter.getView(position, null, null);
        return ((TextView) row.findViewById(R.id.list_hotel_item_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.list_hotel_item_price)).getText();
    }

    @Test
    public void pagesOnScrollingReloadsOnPullDownAndFromTheReloadView() throws IOException {
        int closed;
        // Port 0 gets a free port, and the try block closes it again, so nothing should be
        // listening there when the first load runs.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        proxy(closed);
        TestActivity screen = open(TestActivity.class);
        View list = screen.findViewById(R.id.activity_baselist_lv);
        View reload = screen.findViewById(R.id.common_progressbar_reload);
        // A failed load must show the reload view and leave the list hidden.
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // From here requests go through the port of Config.COMMON_HEAD, so the reload can reach
        // what listens there.
        proxy(URI.create(Config.COMMON_HEAD).getPort());
        click(screen, R.id.common_progressbar_reload);
        BaseHotelListAdapter hotels = screen.baseHotelListAdapter;
        // Pages hold ten hotels. The reload gives 10, each upward drag adds a page, and the third
        // page brings only 5, for 25 in all.
        waitFor(() -> hotels.getCount() == 10);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("云南·昆明·滇池花园酒店 ￥328", row(hotels, 0));

        drag(list, 400, 50);
        waitFor(() -> hotels.getCount() == 20);
        assertEquals("广东·深圳·深圳湾茉莉酒店 ￥698", row(hotels, 10));
        drag(list, 400, 50);
        waitFor(() -> hotels.getCount() == 25);
        drag(list, 400, 50);
        // Once a short page has arrived, another pull only shows this toast and the count stays at
        // 25.
        assertEquals("已无数据", toast());
        assertEquals(25, hotels.getCount());

        ((PullToRefreshListView) list).getRefreshableView().setSelection(0);
        waitFor(() -> true);
        // Pull-down refresh needs the list at its top, which is why the selection was reset to 0
        // first.
        drag(list, 50, 450);
        // A refresh replaces the 25 hotels with the first page of 10 instead of appending to them.
        waitFor(() -> hotels.getCount() == 10);
        assertEquals("云南·昆明·滇池花园酒店 ￥328", row(hotels, 0));
    }
}
