/*
 * Checks the guaranteed-trade screen opened from the home screen's menu. setUp starts the server
 * and sets a user whose isDBJY field is "0", so the screen starts with its open button shown and
 * the close link hidden. The test reads the agreement, is refused opening until the agreement is
 * ticked, then opens and closes the service. After each server answer it checks the toast, which
 * of button and link is visible, and the flag on ProjectApplication's user.
 */
package com.pelvinia.shgqfsupply.ui.guaranteedeal;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.UserObj;
import com.pelvinia.shgqfsupply.ui.HomeActivity;
import com.pelvinia.shgqfsupply.ui.common.ReadDealActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.pelvinia.shgqfsupply.TestSupport.answered;
import static com.pelvinia.shgqfsupply.TestSupport.click;
import static com.pelvinia.shgqfsupply.TestSupport.open;
import static com.pelvinia.shgqfsupply.TestSupport.started;
import static com.pelvinia.shgqfsupply.TestSupport.startServer;
import static com.pelvinia.shgqfsupply.TestSupport.text;
import static com.pelvinia.shgqfsupply.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Guaranteed trade: opened only with the agreement ticked, closed by its link. */
@RunWith(RobolectricTestRunner.class)
public class GuaranteeDealTest {

    @Before
    public void setUp() {
        startServer();
        UserObj user = new UserObj();
        user.setUserid("20005");
        user.setIsDBJY("0");
        // The screens read this user, so it must be set before the home screen opens.
        ProjectApplication.setUserData(user);
    }

    @Test
    public void opensWithTheAgreementTickedAndClosesByTheLink() {
        HomeActivity home = open(HomeActivity.class);
        click(home, R.id.ac_home_guarantee_deal);
        // The guarantee screen is the home screen's second fragment, after goods management.
        View screen = home.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("担保交易", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        View openButton = screen.findViewById(R.id.fr_guarantee_deal_btn);
        View closeLink = screen.findViewById(R.id.fr_guarantee_deal_open);
        assertEquals(View.GONE, closeLink.getVisibility());

        screen.findViewById(R.id.fr_guarantee_deal_tv).performClick();
        // The agreement text opens ReadDealActivity with the agreement's title.
        Intent deal = started(ReadDealActivity.class);
        assertEquals("担保交易服务约定", text(open(deal), R.id.tv_title));

        openButton.performClick();
        // Without the agreement ticked, opening only shows a toast and changes nothing.
        assertEquals("请先同意约定", toast());
        screen.findViewById(R.id.fr_guarantee_deal_agree).performClick();
        openButton.performClick();
        answered();
        assertEquals("交易开通成功", toast());
        assertEquals(View.GONE, openButton.getVisibility());
        assertEquals(View.VISIBLE, closeLink.getVisibility());
        // Opening updates the app-wide user as well as the screen, so other screens see the new
        // state.
        assertTrue(ProjectApplication.getUserData().isDBJY());

        closeLink.performClick();
        answered();
        assertEquals("交易关闭成功", toast());
        assertEquals(View.VISIBLE, openButton.getVisibility());
        // Closing swaps the button and link back and clears the flag on the app-wide user.
        assertFalse(ProjectApplication.getUserData().isDBJY());
    }
}
