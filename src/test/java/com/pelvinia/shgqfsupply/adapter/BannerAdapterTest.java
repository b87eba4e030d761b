/*
 * Checks the banner pager built on BannerAdapter under Robolectric. banner() puts a pager holding
 * the given number of plain views into a live activity and waits for layout. touch() then feeds it
 * synthetic taps and leftward swipes. With three pictures the adapter reports 10000 pages, and a
 * tap reports the picture's index rather than the page number. With one picture a swipe leaves the
 * pager where it is, and a tap still reports index 0.
 */
package com.pelvinia.shgqfsupply.adapter;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelvinia.shgqfsupply.widget.BannerPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.pelvinia.shgqfsupply.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The banner's pages: endless with two or more pictures, a single page with one. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdapterTest {

    /** A banner of that many pictures on a screen; taps report into the list. */
    private static BannerPager banner(int pictures, List<Integer> tapped) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < pictures; i++) {
            views.add(new View(activity));
        }
        BannerAdapter adapter = new BannerAdapter(views, activity);
        adapter.setListener((view, position) -> tapped.add(position));
        BannerPager pager = new BannerPager(activity);
        pager.setAdapter(adapter);
        activity.setContentView(pager);
        // Layout has to finish first, because touch() places its events by the width; a width of 0
        // would put every event at x 0.
        waitFor(() -> pager.getWidth() > 0);
        return pager;
    }

    /** A finger's tap, or a swipe to the left by dx, across the middle of the settled pager. */
    private static void touch(View view, float dx) {
        // Idling the main looper for a second lets any running scroll settle, so each gesture
        // starts from a page at rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        // Starting at 80% of the width leaves room to swipe left; with dx = 0.6 × width the finger
        // ends at 20%.
        float x = view.getWidth() * 0.8f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A tap (dx 0) sends only down and up. A swipe sends five moves 20 ms apart, each a fifth
        // further on; with dx 600 the finger moves 120 per step.
        for (int i = 1; i <= 5 && dx != 0; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - dx * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - dx, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void manyPicturesPageWithoutEndAndReportTheirOwnIndex() {
        List<Integer> tapped = new ArrayList<>();
        BannerPager pager = banner(3, tapped);
        assertEquals(10000, pager.getAdapter().getCount());
        // Page 6 of three pictures shows picture 0, so the first tap reports 0; the swipe lands on
        // page 7, whose tap reports 1.
        pager.setCurrentItem(6, false);
        touch(pager, 0);
        touch(pager, pager.getWidth() * 0.6f);
        touch(pager, 0);
        assertEquals(7, pager.getCurrentItem());
        assertEquals(List.of(0, 1), tapped);

        List<Integer> single = new ArrayList<>();
        BannerPager one = banner(1, single);
        // One picture gives no second page, so the swipe leaves it on page 0 and the following tap
        // reports 0.
        touch(one, one.getWidth() * 0.6f);
        touch(one, 0);
        assertEquals(0, one.getCurrentItem());
        assertEquals(List.of(0), single);
    }
}
