/*
 * Recreates the state the splash screen leaves behind: it logs a seeded user in, then starts the
 * config and user-info requests and waits until both callbacks have stored their answers in
 * AppState. Screens built afterwards find both values already stored.
 */
package com.sd.huolient.homeui;

import android.app.Application;

import app.base.AppState;
import app.network.ApiCallback;
import app.network.Backend;
import app.network.VideoApi;

import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.UserInfoBean;

import org.robolectric.RuntimeEnvironment;

/** What the splash screen leaves behind: a seeded user logged in, the config and the user info stored. */
class SignedIn {
    /**
     * Both requests are started before any waiting, so they run side by side. The method returns
     * only after both onSuccess callbacks have run.
     */
    static void as(String username, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.logIn(username, password);
        // One flag per request, each set by its own callback, so the wait below ends only once
        // both answers are stored.
        boolean[] done = new boolean[2];
        VideoApi.requestConfig(app, new ApiCallback<ConfigBean>(app) {
            @Override
            public void onSuccess(ConfigBean config) {
                AppState.setConfig(app, config);
                done[0] = true;
            }
        });
        VideoApi.getUserInfo(app, new ApiCallback<UserInfoBean>(app) {
            @Override
            public void onSuccess(UserInfoBean info) {
                AppState.setUserInfo(app, info);
                done[1] = true;
            }
        });
        Backend.idleUntil(() -> done[0] && done[1]);
    }
}
