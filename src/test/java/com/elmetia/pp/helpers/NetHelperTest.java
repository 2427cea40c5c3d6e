/*
 * Exercises the network helper against the backend replacement: captcha, registration, salted
 * sign-in, a balance call made as the cached user, parameter encoding and model decoding. It also
 * covers the local message and plate store. Each request goes through call, which passes a
 * listener that stores the result and then polls, idling the main looper, until the result is set.
 * Sign-in always first requests a secret and passes its salt, the password and the current time.
 * Outcomes are checked through the result code, and a failed code assertion reports the server's
 * message.
 */
package com.elmetia.pp.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.AppApplication;
import com.elmetia.pp.AppConfig;
import com.elmetia.pp.BackendRule;
import com.elmetia.pp.callbacks.NetResultListener;
import com.elmetia.pp.models.BeanResult;
import com.elmetia.pp.models.Message;
import com.elmetia.pp.models.NetResult;
import com.elmetia.pp.models.Plate;
import com.elmetia.pp.models.UniformBalance;
import com.elmetia.pp.models.User;
import com.elmetia.pp.util.JsonUtil;
import com.elmetia.pp.util.XorCipher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The network layer against the backend replacement, and the local store. */
@RunWith(RobolectricTestRunner.class)
public class NetHelperTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The application singleton; its data cache holds the signed-in user between calls.
     */
    private final AppApplication app = AppApplication.getInstance();

    @Test
    public void registerThenSignInKeepsTheTokenForLaterCalls() throws Exception {
        String mobile = "13800000001";
        // The SMS code is read back from the server replacement with lastSmsCode, so registration
        // can complete inside the test.
        assertEquals(1001, call(l -> NetHelper.create(app).requestCaptcha(mobile, 1, l)).code);
        NetResult registered = call(l -> NetHelper.create(app).registerUser(mobile, backend.server.lastSmsCode(mobile), "secret1", l));
        assertEquals(registered.message, 1001, registered.code);
        User user = signIn(mobile, "secret1");
        // The user is cached before the balance call, so that call runs in the signed-in state.
        app.dataCacheManager.setUser(user);

        assertEquals(user.getToken(), app.dataCacheManager.getUser().getToken());
        NetResult balance = call(l -> NetHelper.create(app).getWalletBalance(user.getIdentity(), (short) 1, l));
        assertEquals(balance.message, 1001, balance.code);
    }

    @Test
    public void wrongPasswordReachesTheErrorBranch() throws Exception {
        // Creates the account with the password "right"; the sign-in below uses the real salt but
        // a wrong password and must come back with code 1003.
        backend.server.signIn("13800000002", "right");
        NetResult salt = call(l -> NetHelper.create(app).requestSecret("13800000002", l));
        String s = JSON.parseObject(salt.result).getString("salt");
        NetResult r = call(l -> NetHelper.create(app).signIn("13800000002", "wrong", s, System.currentTimeMillis(), l));
        assertEquals(1003, r.code);
        assertEquals("密码错误", r.message);
    }

    @Test
    public void parametersTravelEncodedAndAnswersDecodeIntoModels() throws Exception {
        Map<String, String> raw = new HashMap<>(), decoded = new HashMap<>();
        // The handler copies both the raw and the decoded parameters of the upload; the upload
        // takes no listener, so the test waits on the decoded map instead.
        backend.server.on("PUT", "user/uniform", r -> {
            raw.putAll(r.raw);
            decoded.putAll(r.p);
            return null;
        });
        NetHelper.create(app).uploadUniformReport("user:park:locate", "{\"lat\":22.5}");
        waitFor(() -> !decoded.isEmpty());
        // Parameter names travel encoded: the plain key is absent, the XorCipher.encrypt form of
        // it is present, and the server's decoded map gives the original value back.
        assertFalse(raw.containsKey("purpose"));
        assertTrue(raw.containsKey(XorCipher.encrypt("purpose")));
        assertEquals("user:park:locate", decoded.get("purpose"));

        backend.signIn("13800000003", "pw");
        // 2345 cents decoded into UniformBalance must format as 23.45.
        backend.server.user("13800000003").put("balance", 2345);
        AtomicReference<BeanResult> answer = new AtomicReference<>();
        NetHelper.create(app).getUniformBalance(answer::set);
        waitFor(() -> answer.get() != null);
        assertEquals(1001, answer.get().code);
        assertEquals("23.45", ((UniformBalance) answer.get().bean).getFormatBalance());
    }

    @Test
    public void storeReturnsTheMessagesAndPlatesWritten() {
        Message m = new Message();
        m.setMid("5");
        m.setIdentity("u1");
        m.setCategory((short) 0);
        m.setTitle("车辆已入场");
        m.setPublish_timestamp(1000L);
        AppDataStore.getInstance().saveMessages(Collections.singletonList(m));
        // The saved message is found for identity u1 only; the same page query for u2 is empty.
        assertEquals("车辆已入场", AppDataStore.getInstance().getMessagePage(0, 0, 0, "u1").get(0).getTitle());
        assertEquals(1000L, AppDataStore.getInstance().getPublishTimestamp("u1", -1, true));
        assertTrue(AppDataStore.getInstance().getMessagePage(0, 0, 0, "u2").isEmpty());

        // Plate history is matched on province and number together, so a different number is not
        // found.
        AppDataStore.getInstance().savePlateHistory("13800000001", new Plate("粤", "B12345"));
        assertTrue(AppDataStore.getInstance().hasPlateHistory("粤", "B12345"));
        assertFalse(AppDataStore.getInstance().hasPlateHistory("粤", "B54321"));
    }

    /**
     * Follows the app's sign-in order: request the secret, take its salt, then sign in; the result
     * JSON must decode into a User that has a token.
     */
    private User signIn(String mobile, String password) throws Exception {
        NetResult secret = call(l -> NetHelper.create(app).requestSecret(mobile, l));
        String salt = JSON.parseObject(secret.result).getString("salt");
        NetResult r = call(l -> NetHelper.create(app).signIn(mobile, password, salt, System.currentTimeMillis(), l));
        assertEquals(r.message, 1001, r.code);
        User user = JsonUtil.fromJson(r.result, User.class);
        assertNotNull(user.getToken());
        return user;
    }

    /**
     * Wraps one asynchronous request so that call can supply the listener.
     */
    private interface Request {
        void send(NetResultListener listener);
    }

    /**
     * The listener only stores the result; once polling sees it set, whatever is stored at that
     * moment is returned.
     */
    private static NetResult call(Request request) throws Exception {
        AtomicReference<NetResult> box = new AtomicReference<>();
        request.send(box::set);
        waitFor(() -> box.get() != null);
        return box.get();
    }

    /**
     * Polls up to 1000 times, sleeping 20 ms and running queued main-looper tasks each round,
     * about 20 s in all, then fails with a message if the condition still does not hold.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }
}
