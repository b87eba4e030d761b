/*
 * Checks the cash-on-delivery switch end to end. Each logInAndOpen() call logs in through the
 * login form, opens the HomeActivity it started and switches to the delivery-pay tab. The state
 * seen after a new call therefore comes from a fresh login, not from the earlier screen.
 * answered() runs after each toggle so the label and toast are read only once the reply is in.
 */
package com.pelvinia.shgqfsupply.ui.deliverypay;

import android.view.View;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.ui.HomeActivity;
import com.pelvinia.shgqfsupply.ui.personalcenter.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

/** Cash on delivery: the switch sets it at the server, and the next login brings it back. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryPayTest {

    @Before
    public void setUp() {
        startServer();
    }

    /** Logs in as the seeded supplier 20004 and opens the cash-on-delivery screen. */
    private static View logInAndOpen() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_account, "13800000004");
        type(login, R.id.et_pwd, "123456");
        click(login, R.id.btn_login);
        // started() picks out the HomeActivity intent that the login screen launched, so the home
        // screen only opens if the login went through.
        HomeActivity home = open(started(HomeActivity.class));
        click(home, R.id.ac_home_deliver_pay);
        // Index 1 relies on the delivery-pay fragment being the second fragment after the click.
        return home.getSupportFragmentManager().getFragments().get(1).getView();
    }

    private static String text(View screen) {
        return ((TextView) screen.findViewById(R.id.fr_deliver_pay_text)).getText().toString();
    }

    @Test
    public void switchTurnsItOnAndOffAndItHoldsAfterLoggingInAgain() {
        View screen = logInAndOpen();
        View toggle = screen.findViewById(R.id.fr_deliver_pay_iv_switch);
        // This supplier starts with the feature off, so the switch is not selected.
        assertEquals("货到付款未开通，点击开通", text(screen));
        assertFalse(toggle.isSelected());
        toggle.performClick();
        answered();
        assertEquals("操作成功", toast());
        assertEquals("货到付款已开通，点击关闭", text(screen));

        // Logging in again reloads the setting, so the selection and label below show what was
        // kept, not what the old screen displayed.
        screen = logInAndOpen();
        toggle = screen.findViewById(R.id.fr_deliver_pay_iv_switch);
        assertTrue(toggle.isSelected());
        assertEquals("货到付款已开通，点击关闭", text(screen));
        toggle.performClick();
        answered();
        assertEquals("货到付款未开通，点击开通", text(screen));
        // A third login checks that turning the feature off was kept as well.
        assertFalse(logInAndOpen().findViewById(R.id.fr_deliver_pay_iv_switch).isSelected());
    }
}
