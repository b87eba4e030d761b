/*
 * Covers the customer-service link shared by the register screen and the home screen's refund tab,
 * and the home screen's exit prompt. setUp starts the server and stores a user with id 10001 in
 * ProjectApplication before any screen opens, so screens that read the logged-in user find one.
 * The first test compares the browser intent from the register screen with the one from the refund
 * tab, so both entry points must open the same address.
 */
package com.pelvinia.shgqfsupply.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.UserObj;
import com.pelvinia.shgqfsupply.ui.personalcenter.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.pelvinia.shgqfsupply.TestSupport.click;
import static com.pelvinia.shgqfsupply.TestSupport.open;
import static com.pelvinia.shgqfsupply.TestSupport.started;
import static com.pelvinia.shgqfsupply.TestSupport.startServer;
import static com.pelvinia.shgqfsupply.TestSupport.text;
import static com.pelvinia.shgqfsupply.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        startServer();
        UserObj user = new UserObj();
        user.setUserid("10001");
        // Set before every test so HomeActivity and its fragments have a user id when they load.
        ProjectApplication.setUserData(user);
    }

    @Test
    public void customerServiceOpensTheServersAddressInABrowser() {
        RegisterActivity register = open(RegisterActivity.class);
        assertEquals("客服", text(register, R.id.tv_right));
        click(register, R.id.tv_right);
        Intent browser = started(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals("http://kefu.example.com/flowers/supplier", browser.getDataString());

        HomeActivity home = open(HomeActivity.class);
        click(home, R.id.ac_home_refund);
        // Index 1 assumes the refund tab's fragment is the second one in the manager after the
        // click; another creation order would pick the wrong fragment.
        Fragment refund = home.getSupportFragmentManager().getFragments().get(1);
        TextView service = refund.getView().findViewById(R.id.tv_right);
        assertEquals("客服", service.getText().toString());
        service.performClick();
        // Compared with the register screen's address rather than a literal, so the two screens
        // must agree.
        assertEquals(browser.getDataString(),
                started(intent -> Intent.ACTION_VIEW.equals(intent.getAction())).getDataString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        HomeActivity home = open(HomeActivity.class);
        home.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button dismisses the dialog and keeps the activity; waitFor lets the
        // dismissal run before the finishing check.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !ask.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // The latest dialog is fetched again because each back press shows a new one; its positive
        // button must end with the activity finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing);
    }
}
