/*
 * Holds the splash screen until startup work is done, then opens MainActivity and finishes. Four
 * flags gate the normal launch in tryLaunchMain: the permission answer, config loading, user info
 * loading and a 1.5 second minimum delay. Each completion sets its flag and tries the launch
 * again. Config loading makes up to three attempts, through loadConfig, loadConfigRetry and
 * loadConfigFinal, and a third failure still counts as done, so a failed config does not block
 * user info. An 8 second timeout sets forceFinish, which launches as soon as the permission has
 * been answered, whatever is still loading.
 */
package com.sd.huolient.homeui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import app.base.AppState;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.update.DailyRequestState;
import app.update.DomainStatusChecker;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.soli.permissions.Permission;

import com.baidu.mobstat.StatService;
import com.sd.huolient.R;
import com.sd.huolient.beans.ConfigBean;
import com.sd.huolient.beans.UserInfoBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.wsmanager.WsService;
import com.soli.permissions.RxPermissions;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashActivity extends BaseActivity {
    /**
     * Set once the permission dialog has answered, granted or not; only a grant starts the
     * WebSocket service.
     */
    private boolean permissionGranted = false;
    private boolean videoListLoaded = false;
    private boolean userInfoLoaded = false;
    private boolean delayElapsed = false;
    /**
     * Set by the 8 second timeout. Together with permissionGranted, it lets launchMainIfForced
     * skip the loading flags.
     */
    private boolean forceFinish = false;
    /**
     * Runs the delay and the timeout on the main thread; onDestroy removes both so that neither
     * fires after the activity is gone.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();

        // Both timers start before any request, so the timeout counts from creation.
        scheduleDelay();
        // 设置强制跳转超时
        scheduleForceTimeout();

        loadConfig(this);

        // 检查并请求权限
        requestPermissions();

        // Uses whatever config AppState holds at this moment. A config stored by loadConfig's
        // callback is seen only if that callback has already run.
        reportImageStatus(this);
        Log.d("BaiduMobStat", "Test DeviceId : " + StatService.getTestDeviceId(this));
    }

    @Override
    public void onDestroy() {
        // Cancels the 1.5 and 8 second callbacks so they cannot start MainActivity after this
        // screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Back is swallowed so the user cannot leave before the launch logic runs.
     */
    @Override
    public void onBackPressed() {
        // 禁止返回
    }

    private void scheduleDelay() {
        handler.postDelayed(() -> onDelayElapsed(), 1500);
    }

    private void scheduleForceTimeout() {
        handler.postDelayed(() -> onForceTimeout(), 8000);
    }

    /**
     * First of up to three config attempts. When DailyRequestState is pending, it asks for the
     * daily config keyed by today's date as eight digits (year, month, day) and clears the pending
     * flag on success; otherwise it asks for the plain config. Either success stores the bean in
     * AppState, marks config loaded and moves on to user info. A failure hands over to
     * loadConfigRetry.
     */
    public void loadConfig(Context context) {
        if (DailyRequestState.isPending(context)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String formattedDate = dateFormat.format(new Date());
            VideoApi.requestDailyConfig(context, formattedDate, new ApiCallback<ConfigBean>(context) {
                @Override
                public void onSuccess(ConfigBean bean) {
                    DailyRequestState.setPending(getApplicationContext(), false);
                    AppState.setConfig(context, bean);
                    onVideoListLoaded(SplashActivity.this);
                    // 配置加载成功后，加载用户信息
                    loadUserInfoIfNeeded(SplashActivity.this);
                }

                @Override
                public void onFailure(Throwable e, String msg) {
                    Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    // 失败时重试
                    loadConfigRetry(context);
                }
            });
        } else {
            VideoApi.requestConfig(context, new ApiCallback<ConfigBean>(context) {
                @Override
                public void onSuccess(ConfigBean bean) {
                    AppState.setConfig(context, bean);
                    onVideoListLoaded(SplashActivity.this);
                    // 配置加载成功后，加载用户信息
                    loadUserInfoIfNeeded(SplashActivity.this);
                }

                @Override
                public void onFailure(Throwable e, String msg) {
                    Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    // 失败时重试
                    loadConfigRetry(context);
                }
            });
        }
    }

    // 配置请求失败后的重试
    public void loadConfigRetry(Context context) {
        // Second attempt, with the same two branches as loadConfig. DailyRequestState is read
        // again, so the choice follows its current value, and failures go to loadConfigFinal.
        if (DailyRequestState.isPending(context)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String formattedDate = dateFormat.format(new Date());
            VideoApi.requestDailyConfig(context, formattedDate, new ApiCallback<ConfigBean>(context) {
                @Override
                public void onSuccess(ConfigBean bean) {
                    DailyRequestState.setPending(getApplicationContext(), false);
                    AppState.setConfig(context, bean);
                    onVideoListLoaded(SplashActivity.this);
                    // 配置加载成功后，加载用户信息
                    loadUserInfoIfNeeded(SplashActivity.this);
                }

                @Override
                public void onFailure(Throwable e, String msg) {
                    Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    // 最后一次尝试
                    loadConfigFinal(context);
                }
            });
        } else {
            VideoApi.requestConfig(context, new ApiCallback<ConfigBean>(context) {
                @Override
                public void onSuccess(ConfigBean bean) {
                    AppState.setConfig(context, bean);
                    onVideoListLoaded(SplashActivity.this);
                    // 配置加载成功后，加载用户信息
                    loadUserInfoIfNeeded(SplashActivity.this);
                }

                @Override
                public void onFailure(Throwable e, String msg) {
                    Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    // 最后一次尝试
                    loadConfigFinal(context);
                }
            });
        }
    }

    // 最后一次配置请求
    public void loadConfigFinal(Context context) {
        // Third attempt. Unlike the earlier two, a failure here still marks config loaded and
        // moves on to user info, so a lasting config error does not hold the splash until the
        // timeout.
        if (DailyRequestState.isPending(context)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String formattedDate = dateFormat.format(new Date());
            VideoApi.requestDailyConfig(context, formattedDate, new ApiCallback<ConfigBean>(context) {
                @Override
                public void onSuccess(ConfigBean bean) {
                    DailyRequestState.setPending(getApplicationContext(), false);
                    AppState.setConfig(context, bean);
                    onVideoListLoaded(SplashActivity.this);
                    // 配置加载成功后，加载用户信息
                    loadUserInfoIfNeeded(SplashActivity.this);
                }

                @Override
                public void onFailure(Throwable e, String msg) {
                    // AppState keeps whatever config it held before, because nothing is stored on
                    // this path.
                    Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    // 最终失败，标记视频列表已加载并加载用户信息
                    onVideoListLoaded(SplashActivity.this);
                    loadUserInfoIfNeeded(SplashActivity.this);
                }
            });
        } else {
            VideoApi.requestConfig(context, new ApiCallback<ConfigBean>(context) {
                @Override
                public void onSuccess(ConfigBean bean) {
                    AppState.setConfig(context, bean);
                    onVideoListLoaded(SplashActivity.this);
                    // 配置加载成功后，加载用户信息
                    loadUserInfoIfNeeded(SplashActivity.this);
                }

                @Override
                public void onFailure(Throwable e, String msg) {
                    Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                    // 最终失败，标记视频列表已加载并加载用户信息
                    onVideoListLoaded(SplashActivity.this);
                    loadUserInfoIfNeeded(SplashActivity.this);
                }
            });
        }
    }

    /**
     * The minimum display time has passed; the launch happens only if everything else is done too.
     */
    private void onDelayElapsed() {
        delayElapsed = true;
        tryLaunchMain();
    }

    /**
     * Timeout path. It launches only if the permission has been answered; otherwise
     * onPermissionResult launches on the answer, because forceFinish is then already set.
     */
    private void onForceTimeout() {
        forceFinish = true;
        launchMainIfForced();
    }

    /**
     * These static entry points let the anonymous callbacks reach the instance methods through
     * SplashActivity.this.
     */
    public static void onVideoListLoaded(SplashActivity activity) {
        activity.markVideoListLoaded();
    }

    public static void loadUserInfoIfNeeded(SplashActivity activity) {
        activity.loadUserInfoIfNeeded();
    }

    /**
     * Returns whether this call started MainActivity.
     */
    public static boolean onUserInfoLoaded(SplashActivity activity) {
        return activity.tryLaunchMain();
    }

    private void markVideoListLoaded() {
        videoListLoaded = true;
    }

    private void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(result -> onPermissionResult(result));
    }

    /**
     * Sets permissionGranted even on denial, since the flag only tracks that the dialog answered.
     * If the normal gate is not yet met, the forced path is tried, and it launches when the
     * timeout has already fired.
     */
    private void onPermissionResult(Permission result) throws Exception{
        if (result.granted) {
            startWsService();
        }
        permissionGranted = true;
        if (!tryLaunchMain()) {
            // 如果还没加载完成，检查是否需要强制跳转
            launchMainIfForced();
        }
    }

    /**
     * Unlike tryLaunchMain, this ignores the loading flags and isFinishing.
     */
    private void launchMainIfForced() {
        Log.e("mamz", "permissionReturned=" + permissionGranted + " forceFinish=" + forceFinish);
        if (permissionGranted && forceFinish) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Logged-out users skip the request and count user info as loaded at once. Otherwise both
     * outcomes set userInfoLoaded and retry the launch, but only success stores the bean.
     */
    private void loadUserInfoIfNeeded() {
        if (!AppState.isLoggedIn(getApplicationContext())) {
            userInfoLoaded = true;
            tryLaunchMain();
            return;
        }

        VideoApi.getUserInfo(this, new ApiCallback<UserInfoBean>(getApplicationContext()) {
            @Override
            public void onSuccess(UserInfoBean bean) {
                userInfoLoaded = true;
                AppState.setUserInfo(getApplicationContext(), bean);
                SplashActivity.onUserInfoLoaded(SplashActivity.this);
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                Log.e("mamz","onFailure: ");
                userInfoLoaded = true;
                SplashActivity.onUserInfoLoaded(SplashActivity.this);
            }
        });
    }

    // 检查是否全部完成，完成后启动主页
    private boolean tryLaunchMain() {
        Log.e("mamz", "permissionReturned=" + permissionGranted + " videoListReturned=" + videoListLoaded+ " delayReturned=" + delayElapsed);
        // isFinishing stops a second start once the launch has happened, for example from a
        // callback that arrives after finish.
        if (permissionGranted && videoListLoaded && userInfoLoaded && delayElapsed && !isFinishing()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return false;
    }

    private void startWsService() {
        // 启动 WebSocket 服务
        WsService.start(this);
    }

    public void reportImageStatus(Context context) {
        try {
            // If AppState.getConfig returns null, the call here throws a NullPointerException,
            // which the catch block turns into a log line.
            String checkUrl = AppState.getConfig(context).getImg_check_url();
            String reportUrl = AppState.getConfig(context).getImg_report_url();

            // Both URLs are required; a missing or empty one skips the check.
            if (checkUrl == null || reportUrl == null || checkUrl.length() == 0 || reportUrl.length() == 0) {
                return;
            }

            DomainStatusChecker checker = new DomainStatusChecker();
            // The callbacks only log. onStatus treats HTTP 200 as reachable and any other code as
            // failure, while onSuccess and onFailure log the outcome of the report.
            checker.checkUrl(checkUrl, reportUrl, new DomainStatusChecker.StatusCallback() {
                @Override
                public void onSuccess() {
                    Log.d("StatusReport", "结果已成功上报");
                }

                @Override
                public void onFailure(final String message) {
                    Log.e("StatusReport", "上报失败: " + message);
                }

                @Override
                public void onStatus(final int statusCode, final String message) {
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        Log.d("StatusCheck", "访问成功");
                    } else {
                        Log.e("StatusCheck", "访问失败: " + message);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("StatusReport", "上报出错");
        }
    }
}
