/*
 * Checks that the login state and several preference values can be read back by newly built
 * objects, as they would be after a restart. A new DataCacheManager followed by initConfig
 * rebuilds the session from what was stored, both after setUser and after logout. The preference
 * values are written, PrefsProvider is initialised again, and they are read back.
 */
package com.elmetia.pp.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elmetia.pp.AppApplication;
import com.elmetia.pp.models.UniformBalance;
import com.elmetia.pp.models.User;
import com.elmetia.pp.prefs.PrefsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login state and settings that survive a restart of the app. */
@RunWith(RobolectricTestRunner.class)
public class SessionStateTest {

    @Test
    public void savedUserReloadsLoggedInAndLogoutClearsTheSession() {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        User user = new User();
        user.setLogin(true);
        user.setToken("token-1");
        user.setIdentity("id-1");
        user.setUniformBalance(new UniformBalance());
        // The second manager is built from the app alone yet still finds token-1 and the logged-in
        // flag, so setUser must store them.
        app.dataCacheManager.setUser(user);

        DataCacheManager restarted = new DataCacheManager(app);
        restarted.initConfig();
        assertTrue(restarted.getUser().isLogin());
        assertEquals("token-1", restarted.getUser().getToken());

        // After logout, a reload yields a user that is logged out and has an empty token.
        app.dataCacheManager.logout();
        DataCacheManager afterLogout = new DataCacheManager(app);
        afterLogout.initConfig();
        assertFalse(afterLogout.getUser().isLogin());
        assertEquals("", afterLogout.getUser().getToken());
    }

    @Test
    public void settingsSurviveARestart() {
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        // Values written before init runs again must still be readable afterwards, while a key
        // never written returns the default it is given.
        PrefsProvider.getInstance().putString("ClientID", "c-42");
        PrefsProvider.getInstance().putBoolean(PrefsProvider.buildKey("guide"), true);
        PrefsProvider.getInstance().putInt("FindCarType", 2);
        PrefsProvider.init(app);
        // The value stored under ClientID is read back through the data cache manager.
        assertEquals("c-42", app.dataCacheManager.getClientId());
        assertTrue(PrefsProvider.getInstance().getBoolean(PrefsProvider.buildKey("guide"), false));
        assertEquals(2, PrefsProvider.getInstance().getInt("FindCarType", 0));
        assertEquals(0, PrefsProvider.getInstance().getInt("LaunchCount", 0));
    }
}
