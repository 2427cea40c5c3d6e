/*
 * Drives the sign-up, login, password, phone-binding, profile, logout and account-deletion screens
 * under Robolectric against the BackendRule server. Each test checks both the app's cached User
 * and the server's stored records. Tests build activities directly, type into fields by id, click
 * buttons and poll with waitUntil, because the screens' requests finish later than the click.
 * Where one screen opens another, the test takes the started intent and builds the next activity
 * from it, as setPassword does for the SMS step. The @Before step loads the SQL schema first,
 * because other screens open the database after that.
 */
package com.elmetia.pp.activities;

import static com.elmetia.pp.activities.ScreenTestSupport.waitUntil;

import static com.elmetia.pp.activities.ScreenTestSupport.text;
import static com.elmetia.pp.activities.ScreenTestSupport.toastText;
import static com.elmetia.pp.activities.ScreenTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.BackendRule;
import com.elmetia.pp.R;
import com.elmetia.pp.models.User;
import com.elmetia.pp.prefs.PrefsProvider;

import common.hash.util.HashUtils;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The account screens driven against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * JUnit makes a new test instance per test, and with it a new BackendRule and server, so
     * reusing this number across tests does not carry accounts over.
     */
    private static final String MOBILE = "13800000015";
    private static final String PWD = "abc123";

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void readTheSchema() {
        // the start screen reads the database schema before any other screen opens the database
        Robolectric.buildActivity(WelcomeActivity.class).get().loadSqlStatements();
    }

    /**
     * The user is read from the cache on every call, because setUser can replace the cached object
     * during a test.
     */
    private static User user() {
        return AppApplication.getInstance().dataCacheManager.getUser();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static Intent nextIntent(Activity a) throws InterruptedException {
        // peekNextStartedActivity only looks at the queue. getNextStartedActivity then removes the
        // intent, so a later call sees the next start.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Types the SMS code the server sent and a password on the screen the phone step opened, and submits. */
    private SetPwdActivity setPassword(Intent intent, String mobile, String pwd) {
        // Fails early if the phone step opened some other screen.
        assertEquals(SetPwdActivity.class.getName(), intent.getComponent().getClassName());
        SetPwdActivity a = Robolectric.buildActivity(SetPwdActivity.class, intent).setup().get();
        // The SMS code is taken from the server's record of the last code sent to that number.
        type(a, R.id.edt_captcha, backend.server.lastSmsCode(mobile));
        type(a, R.id.edt_pwd, pwd);
        a.findViewById(R.id.btn_commit).performClick();
        return a;
    }

    private LoginActivity logIn(String mobile, String pwd) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.edt_mobile, mobile);
        type(a, R.id.edt_pwd, pwd);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    /**
     * Clicks btn_right of the most recently shown dialog. The tests use it to accept confirmation
     * prompts.
     */
    private static void confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
    }

    @Test
    public void registerANewPhoneSetsThePasswordAndLogsIn() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edt_mobile, MOBILE);
        register.findViewById(R.id.btn_next).performClick();
        setPassword(nextIntent(register), MOBILE, PWD);

        // Login happens only after the password request completes, hence the wait.
        waitUntil(() -> user().isLogin());
        assertEquals(MOBILE, user().getMobile());
        assertFalse(user().getToken().isEmpty());
        // The server stores a hash, so this holds only while the stored value equals
        // HashUtils.hash of the plain password.
        assertEquals(HashUtils.hash(PWD), backend.server.user(MOBILE).getString("password"));
    }

    @Test
    public void logInStoresTheTokenAndReturns() throws Exception {
        // This creates the account on the server only; the app stays signed out until the screen
        // logs in.
        backend.server.signIn(MOBILE, PWD);
        // Adds one car to the server's record, so the login answers for an account that already
        // has a car.
        JSONObject car = new JSONObject();
        car.put("plate", "粤B12345");
        backend.server.user(MOBILE).getJSONArray("car_list").add(car);

        LoginActivity login = logIn(MOBILE, PWD);
        waitUntil(login::isFinishing);
        assertEquals(1000, shadowOf(login).getResultCode());
        assertTrue(user().isLogin());
        // The cached token must be one the server issued and still lists.
        assertTrue(backend.server.data().getJSONObject("tokens").containsKey(user().getToken()));
        // A successful login saves the number under the "LastMobile" preference.
        assertEquals(MOBILE, PrefsProvider.getInstance().getString("LastMobile", ""));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        backend.server.signIn(MOBILE, PWD);
        LoginActivity login = logIn(MOBILE, "wrong1");
        // The toast carries the server's own wrong-password message.
        waitUntil(() -> "密码错误".equals(toastText()));
        assertFalse(login.isFinishing());
        assertFalse(user().isLogin());
    }

    @Test
    public void anEmptyOrMalformedPhoneIsRefusedBeforeAnyRequest() throws Exception {
        // An empty number is rejected on the screen itself.
        LoginActivity login = logIn("", PWD);
        assertEquals(login.getString(R.string.pp_um_tel_not_empty), toastText());
        // Seven digits is too short, so a format error is expected instead.
        type(login, R.id.edt_mobile, "1380000");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.pp_um_tel_not_error), toastText());
        // No dialog opens, and after a pause and a looper pass the toast is still the format
        // error, so nothing later replaced it.
        assertNull(ShadowDialog.getLatestDialog());
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.pp_um_tel_not_error), toastText());
    }

    @Test
    public void resetThePasswordAndLogInWithTheNewOne() throws Exception {
        backend.server.signIn(MOBILE, PWD);
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(find, R.id.edt_mobile, MOBILE);
        find.findViewById(R.id.btn_next).performClick();
        // The reset flow ends on the same SetPwdActivity as sign-up, reached from the
        // find-password screen.
        SetPwdActivity set = setPassword(nextIntent(find), MOBILE, "new456");
        waitUntil(set::isFinishing);
        assertEquals("密码重设成功", toastText());

        // Logging in with the new password proves the server stored it.
        logIn(MOBILE, "new456");
        waitUntil(() -> user().isLogin());
    }

    @Test
    public void changeThePassword() throws Exception {
        // The rule's signIn also puts the user into the app's cache, which this screen acts on;
        // server.signIn alone would not.
        backend.signIn(MOBILE, PWD);
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(modify, R.id.edt_oldPwd, PWD);
        type(modify, R.id.edt_newPwd, "new789");
        modify.findViewById(R.id.btn_commit).performClick();
        waitUntil(modify::isFinishing);
        assertEquals(HashUtils.hash("new789"), backend.server.user(MOBILE).getString("password"));
    }

    @Test
    public void bindAPhone() throws Exception {
        // The identity is kept to check later that the new number was bound to the same account.
        String identity = backend.signIn(MOBILE, PWD).getIdentity();
        // The number is removed both on the server and in the cache, so the account appears to
        // have no phone.
        backend.server.user(MOBILE).remove("mobile");
        user().setMobile("");
        String phone = "13900000015";

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(bind, R.id.edt_mobile, phone);
        bind.findViewById(R.id.btn_next).performClick();
        SetPwdActivity set = setPassword(nextIntent(bind), phone, PWD);
        waitUntil(set::isFinishing);
        assertEquals("手机号绑定成功", toastText());
        // The server record found by the new number must carry the original identity.
        assertEquals(identity, backend.server.user(phone).getString("identity"));
        assertEquals(phone, user().getMobile());
    }

    @Test
    public void changeNicknameAndGender() throws Exception {
        backend.signIn(MOBILE, PWD);
        ModifyNicknameActivity nick = Robolectric.buildActivity(ModifyNicknameActivity.class).setup().get();
        type(nick, R.id.edt_nickname, "停车达人");
        // The header's right-hand control submits the new nickname.
        nick.findViewById(R.id.head_txt_right).performClick();
        waitUntil(nick::isFinishing);
        assertEquals("停车达人", backend.server.user(MOBILE).getString("nickname"));

        MgrAccountActivity account = Robolectric.buildActivity(MgrAccountActivity.class).setup().get();
        assertEquals("停车达人", text(account.getWindow().getDecorView(), R.id.tv_nickname));
        account.findViewById(R.id.rl_modifySex).performClick();
        // Picks "女" from the gender popup; the server then stores gender 0 for it.
        withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "女").performClick();
        // the nickname screen's toast said 保存成功 already: wait for this screen's answer
        waitUntil(() -> "女".equals(text(account.getWindow().getDecorView(), R.id.tv_sex)));
        assertEquals(0, backend.server.user(MOBILE).getIntValue("gender"));
    }

    @Test
    public void logOutClearsTheSession() throws Exception {
        String token = backend.signIn(MOBILE, PWD).getToken();
        MgrAccountActivity account = Robolectric.buildActivity(MgrAccountActivity.class).setup().get();
        account.findViewById(R.id.btn_logout).performClick();
        // Logging out only goes ahead once the confirmation dialog is accepted.
        confirmLatestDialog();
        assertTrue(account.isFinishing());
        assertFalse(user().isLogin());
        // The local session is cleared at once. The server drops the token later, hence the wait
        // below.
        assertEquals("", user().getToken());
        waitUntil(() -> !backend.server.data().getJSONObject("tokens").containsKey(token));
    }

    @Test
    public void deleteTheAccount() throws Exception {
        backend.signIn(MOBILE, PWD);
        MgrAccountActivity account = Robolectric.buildActivity(MgrAccountActivity.class).setup().get();
        account.findViewById(R.id.tv_logoff).performClick();
        // The first confirmation starts the deletion. The wait ends once the server record is gone
        // and a second dialog shows, which is then confirmed to close the screen.
        confirmLatestDialog();
        waitUntil(() -> backend.server.user(MOBILE) == null && ShadowDialog.getLatestDialog().isShowing());
        confirmLatestDialog();
        assertTrue(account.isFinishing());
        assertFalse(user().isLogin());
    }
}
