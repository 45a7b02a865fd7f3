package com.sd.huolient.interact;

import android.app.Application;

import app.base.AppState;
import app.network.ApiCallback;
import app.network.Backend;
import app.network.VideoApi;

import com.sd.huolient.beans.UserInfoBean;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** Logs a seeded user in and loads the user info into AppState, as the splash screen does. */
public class UserTests {
    public static void logIn(String username, String password) throws InterruptedException {
        Backend.logIn(username, password);
        loadUserInfo();
    }

    /** The logged-in user's info, fetched anew and stored in AppState. */
    public static void loadUserInfo() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<UserInfoBean> info = new AtomicReference<>();
        VideoApi.getUserInfo(app, new ApiCallback<UserInfoBean>(app) {
            @Override
            public void onSuccess(UserInfoBean bean) {
                info.set(bean);
            }
        });
        Backend.idleUntil(() -> info.get() != null);
        AppState.setUserInfo(app, info.get());
    }
}
