/*
 * Drives the seven-day return guarantee screen end to end under Robolectric, with startServer run
 * before each test. logIn fills the login form and opens the HomeActivity that the login started.
 * show switches a drawer entry and takes the matching fragment's root view from the fragment
 * manager. confirm taps a button, reads and accepts the latest dialog, then waits for the
 * request's answer. The one test reads the detail and agreement pages, joins the guarantee and
 * sees guaranteed trade open, then leaves it, and finally logs in again to read the flags the
 * server kept.
 */
package com.pelvinia.shgqfsupply.ui.refund;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.ui.HomeActivity;
import com.pelvinia.shgqfsupply.ui.common.ReadDealActivity;
import com.pelvinia.shgqfsupply.ui.guaranteedeal.GuaranteeDealFragment;
import com.pelvinia.shgqfsupply.ui.personalcenter.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.pelvinia.shgqfsupply.TestSupport.answered;
import static com.pelvinia.shgqfsupply.TestSupport.click;
import static com.pelvinia.shgqfsupply.TestSupport.open;
import static com.pelvinia.shgqfsupply.TestSupport.started;
import static com.pelvinia.shgqfsupply.TestSupport.startServer;
import static com.pelvinia.shgqfsupply.TestSupport.toast;
import static com.pelvinia.shgqfsupply.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The seven-day return guarantee: joined and left through its dialog; joining opens guaranteed trade. */
@RunWith(RobolectricTestRunner.class)
public class RefundTest {

    @Before
    public void setUp() {
        startServer();
    }

    /** Logs in as the seeded supplier 20006. */
    private static HomeActivity logIn() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_account, "13800000006");
        type(login, R.id.et_pwd, "123456");
        click(login, R.id.btn_login);
        // The login click only starts HomeActivity: started reads the Intent it fired and open
        // builds that activity, so callers get the home screen the login launched.
        return open(started(HomeActivity.class));
    }

    /** The screen of the drawer entry, once shown. */
    private static View show(HomeActivity home, int entry, Class<? extends Fragment> cls) {
        click(home, entry);
        // Only fragments already in the manager are searched, so the click must have switched the
        // entry first; if none is an instance of cls, the test fails with the class as its
        // message.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                // The test keeps this view and reads it again after switching entries back, so it
                // relies on the same fragment instance being shown again.
                return f.getView();
            }
        }
        throw new AssertionError(cls);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the view and answers the confirmation dialog it opens, showing its message. */
    private static String confirm(View button) {
        button.performClick();
        // getLatestDialog returns the dialog shown most recently, so it must be read straight
        // after the click; the message is taken before yes closes the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.titleTv)).getText().toString();
        dialog.findViewById(R.id.yesBtn).performClick();
        // Waits for the request that accepting sends, so assertions after confirm see the updated
        // screen.
        answered();
        return message;
    }

    @Test
    public void joiningOpensGuaranteedTradeAndLeavingKeepsIt() {
        HomeActivity home = logIn();
        View deal = show(home, R.id.ac_home_guarantee_deal, GuaranteeDealFragment.class);
        assertEquals(View.GONE, deal.findViewById(R.id.fr_guarantee_deal_open).getVisibility());
        View refund = show(home, R.id.ac_home_refund, RefundFragment.class);
        assertEquals("七天无理由退货保障", text(refund, R.id.tv_title));
        assertEquals(View.GONE, refund.findViewById(R.id.fr_refund_opened).getVisibility());

        refund.findViewById(R.id.fr_refund_look_detail).performClick();
        // Its title and content are read from the decor view of the activity that the detail tap
        // started.
        ReadDealActivity detail = open(started(ReadDealActivity.class));
        assertEquals("七天无理由退货细则", text(detail.getWindow().getDecorView(), R.id.tv_title));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.ac_read_deal_content).startsWith("加入七天退换保障后"));
        refund.findViewById(R.id.fr_refund_look_deal).performClick();
        // The agreement tap is checked only through the Intent's deal_title extra; that activity
        // is never opened.
        Intent agreement = started(ReadDealActivity.class);
        assertEquals("担保交易服务约定", agreement.getStringExtra("deal_title"));

        // Joining shows the rules dialog first; accepting gives the success toast, shows the
        // opened view and turns the same button into the leave action.
        assertTrue(confirm(refund.findViewById(R.id.fr_refund_join_refund)).startsWith("在加入七天无理由退货保障前"));
        assertEquals("操作成功", toast());
        assertEquals(View.VISIBLE, refund.findViewById(R.id.fr_refund_opened).getVisibility());
        assertEquals("退出七天无理由退货保障", text(refund, R.id.fr_refund_join_refund));
        // The deal view kept from before now has its open view VISIBLE: joining the guarantee also
        // opened guaranteed trade.
        show(home, R.id.ac_home_guarantee_deal, GuaranteeDealFragment.class);
        assertEquals(View.VISIBLE, deal.findViewById(R.id.fr_guarantee_deal_open).getVisibility());

        show(home, R.id.ac_home_refund, RefundFragment.class);
        // While joined, the same button's dialog message equals the leave label; after leaving,
        // the agreement link is hidden as well.
        assertEquals("退出七天无理由退货保障", confirm(refund.findViewById(R.id.fr_refund_join_refund)));
        assertEquals("加入七天无理由退货保障", text(refund, R.id.fr_refund_join_refund));
        assertEquals(View.GONE, refund.findViewById(R.id.fr_refund_look_deal).getVisibility());

        // the server holds both flags: the guarantee left, guaranteed trade still open; then closed again
        home = logIn();
        // isTHBZ and isDBJY are read from ProjectApplication's user data, which this fresh login
        // replaces.
        assertFalse(ProjectApplication.getUserData().isTHBZ());
        assertTrue(ProjectApplication.getUserData().isDBJY());
        deal = show(home, R.id.ac_home_guarantee_deal, GuaranteeDealFragment.class);
        // No dialog is answered here: the tap alone, once its request is answered, turns the DBJY
        // flag off.
        deal.findViewById(R.id.fr_guarantee_deal_open).performClick();
        answered();
        assertFalse(ProjectApplication.getUserData().isDBJY());
    }
}
