package com.elmetia.pp;

import com.alibaba.fastjson.JSON;
import com.elmetia.pp.models.UniformBalance;
import com.elmetia.pp.models.User;
import com.elmetia.pp.server.BackendServer;

import com.elmetia.pp.util.DatabaseManager;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

import app.file.FileUtils;

/** Runs the backend replacement for one test and points the app at it: `@Rule public BackendRule backend = new BackendRule();`. */
public class BackendRule extends ExternalResource {
    public final BackendServer server = new BackendServer();

    @Override
    protected void before() throws Throwable {
        AppConfig.apiBaseUrl = server.start();
        // as WelcomeActivity does at a real start: the schema and plate rows for the app's database, which
        // opens anew for this test's app (the store keeps one open database per process otherwise)
        AppApplication app = AppApplication.getInstance();
        app.dataCacheManager.sqlStatements.addAll(FileUtils.readAssetLines(app, "sqls"));
        for (String row : FileUtils.readAssetLines(app, "plate_no")) {
            app.dataCacheManager.sqlStatements.add("insert into [main].[_plate_map] values(" + row + ");");
        }
        Field store = DatabaseManager.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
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
