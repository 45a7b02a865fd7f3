/*
 * Registers or signs in a user by name and password. Both buttons send the same inputs and report
 * to a UserCallback. On success the user is stored in AppState, its info is fetched and stored,
 * and the push service is started. The screen then closes with RESULT_OK.
 */
package com.sd.huolient.user;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.base.AppState;
import app.network.ApiCallback;
import app.network.VideoApi;

import com.sd.huolient.R;
import com.sd.huolient.beans.UserBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.wsmanager.WsService;

/**
 * Register or log in with a user name and a password. The user is kept in AppState with its
 * info, and the screen closes with RESULT_OK.
 */
public class UserRegisterActivity extends BaseActivity {
    private EditText usernameView;
    private EditText passwordView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register_activity);
        initStatusBarDefault();
        setToolbarTitle("注册/登录");
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(R.mipmap.personal_back);
        setToolbarBackClick();
        usernameView = findViewById(R.id.username);
        passwordView = findViewById(R.id.password);
        findViewById(R.id.register).setOnClickListener(v -> VideoApi.register(this, name(), password(), new UserCallback()));
        findViewById(R.id.login).setOnClickListener(v -> VideoApi.login(this, name(), password(), new UserCallback()));
    }

    /**
     * The name is trimmed; the password below is sent exactly as typed.
     */
    private String name() {
        return usernameView.getText().toString().trim();
    }

    private String password() {
        return passwordView.getText().toString();
    }

    /**
     * A new instance is made for each button press; its onSuccess chains the info request.
     */
    private class UserCallback extends ApiCallback<UserBean> {
        UserCallback() {
            super(UserRegisterActivity.this);
        }

        @Override
        public void onSuccess(UserBean user) {
            // The user is stored before getUserInfo is sent.
            AppState.setUser(getApplicationContext(), user);
            VideoApi.getUserInfo(UserRegisterActivity.this, new ApiCallback<UserInfoBean>(UserRegisterActivity.this) {
                @Override
                public void onSuccess(UserInfoBean info) {
                    AppState.setUserInfo(getApplicationContext(), info);
                    WsService.start(getApplicationContext()); // the push follows the new user
                    // Reached only after both requests succeed; otherwise the screen stays open
                    // with no result set.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }

        @Override
        public void onError(Throwable e, String msg) {
            // A message is shown only when the error carries a throwable; errors with a null
            // throwable stay silent.
            if (e != null) showToast(msg);
        }
    }
}
