/*
 * Sets up app-wide services when the process starts: video player settings, the downloader,
 * foreground and background tracking, the service manager, the statistics library and the X5 web
 * engine. It also hands out one shared video cache proxy per application object. onCreate stores
 * the object in the static instance field, and the foreground listener reads that field.
 * getCurrentActivity needs the lifecycle helper that onCreate creates, so it only works after
 * onCreate has run.
 */
package com.sd.huolient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.base.AppState;
import app.core.main.util.ActivityLifecycleHelper;
import app.core.service.ServiceManager;
import com.danikula.videocache.HttpProxyCacheServer;
import lib.downloader.Downloader;
import lib.downloader.DownloaderConfig;

import com.baidu.mobstat.StatService;
import com.dueeeke.videoplayer.player.AndroidMediaPlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.sd.wsmanager.WsService;
import com.tencent.smtt.sdk.QbSdk;

public class FireEntApplication extends Application {


    private HttpProxyCacheServer proxy;



    /**
     * Casts the application context, so this only works when this class is the manifest's
     * application. The proxy is built on the first call and the same object is returned on every
     * later call.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        FireEntApplication app = (FireEntApplication) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = app.newProxy();


        }
        return app.proxy;
    }


    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }

    private ActivityLifecycleHelper activityLifecycleHelper;

    /**
     * activityLifecycleHelper is assigned in onCreate, so calling this earlier throws a
     * NullPointerException.
     */
    public Activity getCurrentActivity() {
        return activityLifecycleHelper.getTopActivity();
    }

    /**
     * Null until onCreate runs, then points at the single application object.
     */
    public static FireEntApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the lifecycle listener is registered, because onForeground passes this
        // field to WsService.start.
        instance = this;

        //设置全局Application
        AppState.application = this;

        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                //调试的时候请打开日志，方便排错
                .setLogEnabled(false)
                //设置使用AndroidMediaPlayer解码
                .setPlayerFactory(AndroidMediaPlayerFactory.create(this))
                //是否启动并行播放
                .setEnableParallelPlay(true)
                .build());

        // Both timeouts are in milliseconds, so each is 30 seconds. The database option is
        // switched on.
        Downloader.initialize(this, DownloaderConfig.newBuilder().setDatabaseEnabled(true)
                .setReadTimeout(30000)
                .setConnectTimeout(30000)
                .build());

        activityLifecycleHelper = new ActivityLifecycleHelper();
        // The foreground callback starts WsService each time the app comes to the front. The
        // background callback only logs.
        activityLifecycleHelper.register(this, new ActivityLifecycleHelper.OnStateChangeListener() {
            @Override
            public void onForeground() {
                /* 应用切到前台处理 */
                Log.e("mamz", "应用切到前台处理");
                WsService.start(instance);
            }

            @Override
            public void onBackground() {
                /* 应用切到后台处理 */
                Log.e("mamz", "应用切到后台处理");

            }
        });
        ServiceManager.getInstance().start(this);

        StatService.setDebugOn(true);
        // Enables automatic tracing. The two boolean flags are passed exactly as the StatService
        // API defines them.
        StatService.autoTrace(this, true, false);

        // 初始化
        QbSdk.PreInitCallback myCallback = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };

        //x5内核初始化接口
        QbSdk.initX5Environment( getApplicationContext(),  myCallback);
    }
}
