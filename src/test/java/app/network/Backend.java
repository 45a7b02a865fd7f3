package app.network;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import app.base.AppState;
import backend.BackendServer;

import com.sd.huolient.beans.AlipayResultBean;
import com.sd.huolient.beans.UserBean;
import com.sd.huolient.beans.UserInfoBean;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * For Robolectric tests that talk to the backend stand-in (stubs/backend) on loopback:
 * - {@code Backend.start()} (in @Before): a freshly seeded server, VideoApi.baseUrl pointed at it,
 *   nobody logged in; {@code Backend.stop()} (in @After).
 * - {@code Backend.logIn("小雨", "123456")}: logs a seeded user in through VideoApi.login and
 *   AppState.setUser, as the register screen does.
 * - {@code Backend.idleUntil(() -> ...)}: runs the main looper until the condition holds (10 s).
 * - {@code Backend.payMembership("198")}: the logged-in user orders that price tile through VideoApi
 *   as MemberActivity does, the test marks the order paid, and the user info is stored anew.
 */
public class Backend {
    public static BackendServer server;

    public static BackendServer start() throws Exception {
        server = BackendServer.start();
        VideoApi.baseUrl = server.url();
        Application app = RuntimeEnvironment.getApplication();
        if (AppState.application == null) AppState.application = app;
        AppState.logout(app);
        return server;
    }

    public static void stop() {
        server.stop();
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static UserBean logIn(String username, String password) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<UserBean> user = new AtomicReference<>();
        VideoApi.login(app, username, password, new ApiCallback<UserBean>(app) {
            @Override
            public void onSuccess(UserBean u) {
                user.set(u);
            }

            @Override
            public void onError(Throwable e, String msg) {
                throw new AssertionError(msg);
            }
        });
        idleUntil(() -> user.get() != null);
        AppState.setUser(app, user.get());
        return user.get();
    }

    public static void payMembership(String price) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<String> page = new AtomicReference<>();
        VideoApi.createAlipayOrder(app, price, "0", new ApiCallback<AlipayResultBean>(app) {
            @Override
            public void onSuccess(AlipayResultBean result) {
                page.set(result.getUrl());
            }
        });
        idleUntil(() -> page.get() != null);
        server.markPaid(page.get().substring(page.get().indexOf("order=") + 6));
        AtomicReference<UserInfoBean> info = new AtomicReference<>();
        VideoApi.getUserInfo(app, new ApiCallback<UserInfoBean>(app) {
            @Override
            public void onSuccess(UserInfoBean bean) {
                info.set(bean);
            }
        });
        idleUntil(() -> info.get() != null);
        AppState.setUserInfo(app, info.get());
    }
}
