/*
 * Drives registration, login and password reset through their screens. The server records the
 * verification code sent to each phone, and the tests read it back from there. register walks both
 * registration steps, raising each validation toast once, and ends on the login screen; login
 * fills and submits the login form. Screens with a resend countdown are opened through
 * openCounting, and tearDown destroys them after every test so their timers stop. Each test
 * registers its own phone number, because a number that is already registered is refused.
 */
package com.pelvinia.shgqfsupply.ui.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer;

import com.pelvinia.shgqfsupply.TestSupport.MediaScanner;

import static com.pelvinia.shgqfsupply.TestSupport.answerPicture;
import static com.pelvinia.shgqfsupply.TestSupport.answered;
import static com.pelvinia.shgqfsupply.TestSupport.click;
import static com.pelvinia.shgqfsupply.TestSupport.open;
import static com.pelvinia.shgqfsupply.TestSupport.started;
import static com.pelvinia.shgqfsupply.TestSupport.startServer;
import static com.pelvinia.shgqfsupply.TestSupport.text;
import static com.pelvinia.shgqfsupply.TestSupport.toast;
import static com.pelvinia.shgqfsupply.TestSupport.type;
import static com.pelvinia.shgqfsupply.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration, login and password reset through the screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Screens whose countdown timer would run on into later tests: closed after each test. */
    private static final List<ActivityController<?>> counting = new ArrayList<>();

    @Before
    public void setUp() {
        startServer();
        // Installed for every test before register takes its licence pictures.
        MediaScanner.install();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : counting) {
            // Walks each screen down its lifecycle in order: pause, stop, destroy.
            screen.pause().stop().destroy();
        }
        // Cleared so a later test does not destroy the same screens a second time.
        counting.clear();
    }

    private static <T extends Activity> T openCounting(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume. Keeping the controller is
        // what lets tearDown destroy it later.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        counting.add(screen);
        return screen.get();
    }

    /** Registers a supplier through both steps and returns to the login screen. */
    static void register(String phone, String pwd) throws Exception {
        RegisterActivity one = openCounting(RegisterActivity.class, null);
        // Each press of next reports only the first problem: the user name first, and later a
        // password of five characters, under the 6-16 range.
        click(one, R.id.btn_next);
        assertEquals("请输入用户名", toast());
        type(one, R.id.et_account, "花农");
        type(one, R.id.et_phone, phone);
        click(one, R.id.btn_code);
        // The countdown label shows that the code was sent; only after that is the code read from
        // the server.
        waitFor(() -> text(one, R.id.btn_code).endsWith("s后重新发送"));
        type(one, R.id.et_code, PlatformServer.codeSentTo(phone));
        type(one, R.id.et_pwd, "12345");
        click(one, R.id.btn_next);
        assertEquals("密码长度应该为6-16位", toast());
        type(one, R.id.et_pwd, pwd);
        click(one, R.id.btn_next);

        RegisterTwoActivity two = open(started(RegisterTwoActivity.class));
        type(two, R.id.et_name, "张三");
        type(two, R.id.et_shop_name, "花语小店");
        click(two, R.id.btn_register);
        assertEquals("请填写供应商地址", toast());
        type(two, R.id.et_supply_address, "昆明市斗南花卉市场");
        click(two, R.id.btn_register);
        // The second step reports its missing parts in order: address, licence, then the
        // agreement.
        assertEquals("请上传经营许可证", toast());

        // The licence is taken by camera and the ID picture from the gallery, so both picture
        // paths run.
        takePicture(two, R.id.iv_permission, true);
        takePicture(two, R.id.iv_iden, false);
        click(two, R.id.btn_register);
        assertEquals("只有同意协议才可以注册", toast());
        // Opening the contract shows its screen, but the box must still be ticked before
        // registering works.
        click(two, R.id.tv_contract);
        started(ContractActivity.class);
        click(two, R.id.cb_is_read);
        click(two, R.id.btn_register);
        // Registration ends by starting the login screen.
        started(LoginActivity.class);
    }

    /** Takes a licence picture by camera or from the gallery, then crops it; it shows. */
    private static void takePicture(RegisterTwoActivity screen, int id, boolean camera) throws Exception {
        ImageView picture = screen.findViewById(id);
        Object before = picture.getDrawable();
        click(screen, id);
        // The chooser lists the camera at item 0 and the gallery at item 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(camera ? 0 : 1);
        answerPicture(screen, camera);
        // Comparing with the earlier drawable makes the wait end only once the cropped picture has
        // replaced the old one.
        waitFor(() -> picture.getDrawable() != before);
    }

    static void login(String phone, String pwd) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_account, phone);
        type(login, R.id.et_pwd, pwd);
        click(login, R.id.btn_login);
    }

    @Test
    public void registersAndTheNewAccountLogsIn() throws Exception {
        register("13900000001", "secret1");
        login("13900000001", "secret1");
        started(HomeActivity.class);
        // A successful login leaves a user with an id in the application.
        assertNotNull(ProjectApplication.getUserData().getUserid());

        RegisterActivity again = open(RegisterActivity.class);
        type(again, R.id.et_phone, "13900000001");
        click(again, R.id.btn_code);
        // Asking for a code for a number that is already registered is refused.
        assertEquals("该手机号已注册", toast());
    }

    @Test
    public void loginChecksItsFieldsAndRemembersTheAccountWhenTicked() throws Exception {
        register("13900000002", "secret2");
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btn_login);
        assertEquals("请输入手机号", toast());
        // Seven digits are refused as a phone number. The checks run in order: empty phone, bad
        // phone, empty password, wrong password.
        type(login, R.id.et_account, "1390000");
        click(login, R.id.btn_login);
        assertEquals("输入的手机号不正确", toast());
        type(login, R.id.et_account, "13900000002");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", toast());
        type(login, R.id.et_pwd, "wrong-password");
        click(login, R.id.btn_login);
        assertEquals("手机号或密码错误", toast());
        // A failed login leaves no user data set.
        assertNull(ProjectApplication.getUserData());

        type(login, R.id.et_pwd, "secret2");
        click(login, R.id.btn_login);
        started(HomeActivity.class);
        // A good login starts home and finishes the login screen.
        assertTrue(login.isFinishing());
        LoginActivity next = open(LoginActivity.class);
        // While remembering is on, the next login screen comes back filled with the account and
        // password.
        assertEquals("13900000002", text(next, R.id.et_account));
        assertEquals("secret2", text(next, R.id.et_pwd));

        // Toggling remember off and logging in leaves the next login screen empty.
        click(next, R.id.tv_remember);
        click(next, R.id.btn_login);
        started(HomeActivity.class);
        assertEquals("", text(open(LoginActivity.class), R.id.et_account));
    }

    @Test
    public void resetPasswordReplacesTheOldOne() throws Exception {
        register("13900000003", "secret3");
        ForgetPwdActivity one = open(ForgetPwdActivity.class);
        // An unregistered number stops at step one.
        type(one, R.id.et_phone, "13900000009");
        click(one, R.id.btn_next);
        assertEquals("该手机号未注册", toast());
        type(one, R.id.et_phone, "13900000003");
        click(one, R.id.btn_next);

        // Step two is opened from the intent step one started, through openCounting because its
        // code button counts down.
        ForgetPwdTwoActivity two = openCounting(ForgetPwdTwoActivity.class, started(ForgetPwdTwoActivity.class));
        click(two, R.id.btn_next);
        // With no code typed, next is refused.
        assertEquals("验证码不正确", toast());
        click(two, R.id.btn_code);
        answered();
        // the code is checked by the server, which alone knows it
        type(two, R.id.et_code, "000000".equals(PlatformServer.codeSentTo("13900000003")) ? "111111" : "000000");
        click(two, R.id.btn_next);
        ForgetPwdThreeActivity wrong = open(started(ForgetPwdThreeActivity.class));
        type(wrong, R.id.et_pwd, "newpass3");
        type(wrong, R.id.et_sure_pwd, "newpass3");
        click(wrong, R.id.btn_complete);
        assertEquals("验证码错误", toast());
        // Back on step two, the real code is typed and next is pressed again, which opens a fresh
        // step three.
        type(two, R.id.et_code, PlatformServer.codeSentTo("13900000003"));
        click(two, R.id.btn_next);

        ForgetPwdThreeActivity three = open(started(ForgetPwdThreeActivity.class));
        type(three, R.id.et_pwd, "newpass3");
        type(three, R.id.et_sure_pwd, "newpass4");
        click(three, R.id.btn_complete);
        // Two different passwords are refused.
        assertEquals("两次密码输入不一致", toast());
        type(three, R.id.et_sure_pwd, "newpass3");
        click(three, R.id.btn_complete);
        started(LoginActivity.class);

        // After the reset, the old password no longer logs in and the new one does.
        login("13900000003", "secret3");
        assertEquals("手机号或密码错误", toast());
        login("13900000003", "newpass3");
        started(HomeActivity.class);
    }
}
