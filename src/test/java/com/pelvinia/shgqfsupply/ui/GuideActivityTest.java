/*
 * Launches GuideActivity as the launcher would, from the package's launch intent, and checks its
 * five-page pager and its two buttons. launch() first asserts that the launcher entry is the guide
 * screen, so a manifest that points elsewhere fails here instead of quietly testing another
 * screen. startServer() must run before the first launch, because the test then waits for
 * ProjectApplication.serviceUrl to be filled once the guide has opened.
 */
package com.pelvinia.shgqfsupply.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.ui.personalcenter.LoginActivity;
import com.pelvinia.shgqfsupply.ui.personalcenter.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.pelvinia.shgqfsupply.TestSupport.startServer;
import static com.pelvinia.shgqfsupply.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private GuideActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest's launcher entry; if none existed, the
        // next line would fail on a null intent.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
    }

    @Test
    public void opensOnFiveGuidePagesAndFetchesTheServiceAddressAndItsButtonsOpenRegisterAndLogin() {
        startServer();
        GuideActivity guide = launch();
        // Polls until the static serviceUrl holds the expected address.
        waitFor(() -> "http://kefu.example.com/flowers/supplier".equals(ProjectApplication.serviceUrl));
        assertEquals(5, ((ViewPager) guide.findViewById(R.id.activity_guide_vp)).getAdapter().getCount());

        guide.findViewById(R.id.ac_guide_register).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The guide finishes itself after starting registration, so the login button needs a
        // second launch.
        assertTrue(guide.isFinishing());

        guide = launch();
        guide.findViewById(R.id.ac_guide_login).performClick();
        Intent login = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The recorded login intent is built into a real LoginActivity to check that it opens with
        // its title set.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals("登录", ((android.widget.TextView) screen.findViewById(R.id.tv_title)).getText().toString());
    }
}
