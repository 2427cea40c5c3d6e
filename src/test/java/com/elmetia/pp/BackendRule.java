package com.elmetia.pp;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.models.UniformBalance;
import com.elmetia.pp.models.User;
import com.elmetia.pp.server.BackendServer;

import org.junit.rules.ExternalResource;

/** Runs the backend replacement for one test and points the app at it: `@Rule public BackendRule backend = new BackendRule();`. */
public class BackendRule extends ExternalResource {
    public final BackendServer server = new BackendServer();

    @Override
    protected void before() throws Throwable {
        AppConfig.apiBaseUrl = server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Signs the account in (created on the server if new) and keeps it in the app as a login would. */
    public User signIn(String mobile, String password) {
        User user = JSON.parseObject(server.signIn(mobile, password).toJSONString(), User.class);
        user.setLogin(true);
        if (user.getUniformBalance() == null) {
            user.setUniformBalance(new UniformBalance());
        }
        AppApplication.getInstance().dataCacheManager.setUser(user);
        return user;
    }
}
